/*
 * Adds no behaviour to UsernamePasswordCredentials; the separate type lets code recognise default
 * credentials with instanceof.
 */
package com.evdazo.android.common.util.crypto;

import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;

/**
 * User name and password given as a default: used when nothing better is known, never written
 * to the engine's key chain.
 */
public class DefaultUsernamePasswordCredentials extends UsernamePasswordCredentials {

    public DefaultUsernamePasswordCredentials(String userName, String password) {
        super(userName, password);
    }
}
