package com.evdazo.android.comm.client;

import com.evdazo.android.comm.CommPlugin;

import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.Credentials;

/**
 * The user and password of the FTP client: the credentials the plugin's credentials provider holds
 * for the FTP port, else the anonymous FTP login.
 */
public class AuthenticationProvider {

	private static final int FTP_PORT = 21;

	private final Credentials credentials;

	public AuthenticationProvider() {
		credentials = CommPlugin.getCredentialsProvider().getCredentials(new AuthScope(AuthScope.ANY_HOST, FTP_PORT));
	}

	public String getUser() {
		return credentials != null && credentials.getUserPrincipal() != null ? credentials.getUserPrincipal().getName() : "anonymous";
	}

	public String getPassword() {
		return credentials != null && credentials.getPassword() != null ? credentials.getPassword() : "";
	}
}
