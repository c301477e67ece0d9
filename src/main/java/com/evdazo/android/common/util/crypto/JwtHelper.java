/*
 * Looks up the account's password in the engine key chain, then signs a compact JWT with
 * HMAC-SHA256 using that password as the key. Header, payload and signature are each
 * base64url-encoded without padding and joined with dots.
 */
package com.evdazo.android.common.util.crypto;

import android.util.Base64;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclReleasableVariant;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the bearer tokens the device sends to its account's servers: a JWT (HS256) naming the
 * account, signed with the account password that pairing stored in the key chain
 * ("digest:code:password" for the host "code.vendor.example", see HttpHelper).
 */
public class JwtHelper {

    /**
     * @throws IllegalStateException when no password is stored for that account
     */
    public static String generateJwt(String account, long expiresAtMillis) {
        String password = null;
        // Released in the finally block whether or not the lookup succeeds.
        MclReleasableVariant stored = MclReleasableVariant.Create();
        try {
            if (MclEngineProxy.GetKeyChainService().GetKey("HTTP", account + ".vendor.example", stored)) {
                String value = stored.GetAsIMclString();
                // Only a value of the form "digest:<account>:<password>" is used. For account
                // "abc" and stored value "digest:abc:s3", the key becomes "s3".
                if (value != null && value.startsWith("digest:" + account + ":")) {
                    password = value.substring(("digest:" + account + ":").length());
                }
            }
        } finally {
            stored.Release();
        }
        if (password == null || password.isEmpty()) {
            throw new IllegalStateException("No credentials stored for account " + account);
        }
        String header = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        // Backslashes are escaped before quotes, so the backslash added for a quote is not
        // doubled. exp is in seconds; for example, 1700000000123 ms gives 1700000000.
        String payload = encode(("{\"sub\":\"" + account.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"exp\":"
                + (expiresAtMillis / 1000) + "}").getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The signature covers the already-encoded header and payload text joined by a dot,
            // which is the signing input JWT defines.
            byte[] signature = mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8));
            return header + "." + payload + "." + encode(signature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot sign token", e);
        }
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
