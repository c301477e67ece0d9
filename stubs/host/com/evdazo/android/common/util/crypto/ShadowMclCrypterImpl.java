/*
 * Stand-in for the code logger's key (a host tool of the maker, not part of this app): the app's own
 * MclCrypterImpl accepts no code logger answer, since the key shared with that tool is absent. A test
 * that plays the code logger applies this shadow (@Config(shadows = ...)); it accepts the HMAC-SHA1 of
 * the challenge under a key of this stand-in, which the test's code logger computes with answer().
 * It is not listed in robolectric.properties: everywhere else no answer passes.
 */
package com.evdazo.android.common.util.crypto;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@Implements(MclCrypterImpl.class)
public class ShadowMclCrypterImpl {

    private static final byte[] STAND_IN_KEY = "stand-in code logger".getBytes(StandardCharsets.US_ASCII);

    /** The 20-byte answer the stand-in code logger gives to a challenge. */
    public static byte[] answer(byte[] challenge) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(STAND_IN_KEY, "HmacSHA1"));
        return mac.doFinal(challenge);
    }

    @Implementation
    protected static boolean authenticateCodeLogger(byte[] answer, byte[] challenge) throws GeneralSecurityException {
        return MessageDigest.isEqual(answer(challenge), answer);
    }
}
