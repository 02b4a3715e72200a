/*
 * Gives service subclasses the device id from ApplicationContext as a query-ready token: RSA with
 * PKCS#1 padding, then Base64, then URL encoding.
 */
package com.solsavio.sdk.net.service;

import android.util.Base64;

import com.solsavio.sdk.net.context.ApplicationContext;

import java.net.URLEncoder;

import javax.crypto.Cipher;

public class BaseService {

    /**
     * The device id RSA-encrypted with the server's private key, Base64 and URL-encoded so it can
     * follow "&uuid=" as it is.
     */
    protected String encryptUDID() throws Exception {
        ApplicationContext context = ApplicationContext.shareContext();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, context.privateKey);
        byte[] encrypted = cipher.doFinal(context.UDID.getBytes("UTF-8"));
        // NO_WRAP keeps the Base64 on one line, and URL encoding is still needed because Base64
        // can contain '+', '/' and '='.
        return URLEncoder.encode(Base64.encodeToString(encrypted, Base64.NO_WRAP), "UTF-8");
    }
}
