/*
 * A lazily created singleton that holds a device id string and an RSA private key built from text.
 * Fields are public and written directly, and privateKey stays null until constructPrivateKey
 * succeeds.
 */
package com.solsavio.sdk.net.context;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/** The device id and the server's private key (do=getprivkey, pri_k2) shared by the services. */
public class ApplicationContext {

    private static ApplicationContext instance;

    public String UDID;
    public PrivateKey privateKey;

    private ApplicationContext() {
    }

    /**
     * synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized ApplicationContext shareContext() {
        if (instance == null) {
            instance = new ApplicationContext();
        }
        return instance;
    }

    /** pri_k2: a Base64 PKCS#8 RSA private key. */
    public void constructPrivateKey(String key) throws Exception {
        byte[] der = Base64.decode(key, Base64.DEFAULT);
        // Throws if the bytes are not a valid PKCS#8 RSA key, and in that case privateKey keeps
        // its old value.
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }
}
