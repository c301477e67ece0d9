/*
 * Offers a random challenge generator. Decryption always throws, and code logger answers are
 * always rejected.
 */
package com.evdazo.android.common.util.crypto;

import java.security.SecureRandom;

/**
 * Cryptography of the device's service exchanges. Only the public side is part of this app: the
 * challenge sent to a code logger. The keys shared with the makers' tools are not, so no code
 * logger answer is ever accepted and nothing is decrypted.
 */
public class MclCrypterImpl {

    /**
     * 16 bytes, giving 128 random bits per challenge.
     */
    private static final int CHALLENGE_LENGTH = 16;

    public MclCrypterImpl() {
    }

    /**
     * @throws UnsupportedOperationException always: the cipher keys are not part of this app
     */
    public String decrypt(String key, String cipherText) {
        throw new UnsupportedOperationException("Decryption is not supported on this device");
    }

    /**
     * @return random bytes the code logger has to answer
     */
    public static byte[] generateChallenge() {
        byte[] challenge = new byte[CHALLENGE_LENGTH];
        // SecureRandom draws from a cryptographically strong source, so a challenge cannot be
        // predicted from earlier ones.
        new SecureRandom().nextBytes(challenge);
        return challenge;
    }

    /**
     * @return false: without the code logger's key no answer can be checked, so none is accepted
     */
    public static boolean authenticateCodeLogger(byte[] answer, byte[] challenge) {
        // Both arguments are ignored.
        return false;
    }
}
