/*
 * Fits a bearer token into the HttpClient Credentials interface by storing it as the user
 * principal's name.
 */
package com.evdazo.android.common.util.crypto;

import java.security.Principal;

import cz.msebera.android.httpclient.auth.BasicUserPrincipal;
import cz.msebera.android.httpclient.auth.Credentials;

/**
 * Bearer token credentials: the principal's name is the token; there is no password.
 */
public class TokenCred implements Credentials {

    private final BasicUserPrincipal principal;

    public TokenCred(String token) {
        this.principal = new BasicUserPrincipal(token);
    }

    @Override
    public Principal getUserPrincipal() {
        return principal;
    }

    @Override
    public String getPassword() {
        // Null, not empty: the token is available only through the principal's name.
        return null;
    }
}
