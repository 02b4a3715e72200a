/*
 * Checks that GRVerify.parseAuthResult turns the auth server's JSON reply into a GRToken. A reply
 * with ret 1 fills the user fields from its data object. Null, empty, non-JSON and ret-0 replies
 * all give a non-null token with suc false, a non-null message and user ID 0.
 */
package com.solsavio.game.sdk.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GRVerifyParseTest {

    @Test
    public void successCarriesTheUser() {
        // Each field of the data object (userID 7, sdkUserID "s7", username "u7", verified_pop 1)
        // is read back through its own getter.
        GRToken t = GRVerify.parseAuthResult("{\"ret\":1,\"msg\":\"\",\"data\":{\"userID\":7,\"sdkUserID\":\"s7\","
                + "\"username\":\"u7\",\"token\":\"tk\",\"verified_pop\":1}}");
        assertTrue(t.isSuc());
        assertEquals(7, t.getUserID());
        assertEquals("s7", t.getSdkUserID());
        assertEquals("u7", t.getUsername());
        assertEquals(1, t.getVerified_pop());
    }

    /** GRSDK dereferences the result at once: failures are suc=false with a message, never null. */
    @Test
    public void failuresAreNeverNull() {
        // Each input fails at a different point: null and "" carry no text, "<html>" is not JSON,
        // and the last is valid JSON with ret 0.
        for (String answer : new String[]{null, "", "<html>", "{\"ret\":0,\"msg\":\"token expired\"}"}) {
            GRToken t = GRVerify.parseAuthResult(answer);
            assertFalse(t.isSuc());
            assertNotNull(t.getMsg());
            assertEquals(0, t.getUserID());
        }
        // The msg of a ret-0 reply reaches the token unchanged.
        assertEquals("token expired", GRVerify.parseAuthResult("{\"ret\":0,\"msg\":\"token expired\"}").getMsg());
    }
}
