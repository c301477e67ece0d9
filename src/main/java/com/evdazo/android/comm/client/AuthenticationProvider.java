/*
 * Reads the communication plugin's credentials once and maps them to FTP login strings: a missing
 * user gives "anonymous" and a missing password gives an empty string.
 */
package com.evdazo.android.comm.client;

import com.evdazo.android.comm.CommPlugin;

import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.Credentials;

/**
 * User and password of the FTP communications: the credentials known to the communication plugin
 * (key chain, then the ones set in the app); anonymous login when there are none.
 */
public class AuthenticationProvider {

    private final Credentials credentials;

    public AuthenticationProvider() {
        // The credentials are captured here, so later changes are seen only by a new provider.
        credentials = CommPlugin.getCredentialsProvider().getCredentials(AuthScope.ANY);
    }

    public String getUser() {
        return credentials == null || credentials.getUserPrincipal() == null ? "anonymous"
                : credentials.getUserPrincipal().getName();
    }

    public String getPassword() {
        return credentials == null || credentials.getPassword() == null ? "" : credentials.getPassword();
    }
}
