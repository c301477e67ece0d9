/*
 * Keeps a side map from each stored credentials object to the scheme of its scope. The map is
 * updated under the same lock as the parent's store and cleared together with it.
 */
package com.evdazo.android.common.util.crypto;

import java.util.IdentityHashMap;
import java.util.Map;

import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.Credentials;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;

/**
 * In-memory credentials provider that also remembers the authentication scheme each credential
 * was stored for ("basic", "bearer", ...).
 */
public class BasicCredentialsProviderMcl extends BasicCredentialsProvider {

    /**
     * Identity map: lookups match only the exact Credentials instance stored, not an equal one, so
     * getOriginalScheme needs the same object that was passed to setCredentials.
     */
    private final Map<Credentials, String> schemes = new IdentityHashMap<Credentials, String>();

    @Override
    public synchronized void setCredentials(AuthScope authscope, Credentials credentials) {
        super.setCredentials(authscope, credentials);
        if (credentials != null) {
            schemes.put(credentials, authscope.getScheme());
        }
    }

    @Override
    public synchronized void clear() {
        super.clear();
        schemes.clear();
    }

    /**
     * @return the scheme of the scope the credentials were stored for, or null for any scheme
     */
    public synchronized String getOriginalScheme(Credentials credentials) {
        return schemes.get(credentials);
    }
}
