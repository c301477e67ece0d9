package com.evdazo.android.common.util.crypto;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclReleasableVariant;

import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.Credentials;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.CredentialsProvider;

/**
 * Resolves HTTP credentials from the engine's key chain first and falls back to an in-memory
 * provider, writing fallback credentials back into the key chain when the engine is available.
 */
public class NativeCredentialProvider implements CredentialsProvider {

    private BasicCredentialsProviderMcl fallback;

    public NativeCredentialProvider() {
        this.fallback = new BasicCredentialsProviderMcl();
    }

    /**
     * Stores the {@link Credentials credentials} for the given authentication
     * scope in the fallback provider.
     *
     * @param authscope   the {@link AuthScope authentication scope}
     * @param credentials the authentication {@link Credentials credentials}
     *                    for the given scope.
     * @see #getCredentials(AuthScope)
     */
    @Override
    public void setCredentials(AuthScope authscope, Credentials credentials) {
        this.fallback.setCredentials(authscope, credentials);
    }

    /**
     * Get the {@link Credentials credentials} for the given authentication scope.
     *
     * @param authscope the {@link AuthScope authentication scope}
     * @return the set of credentials for the given authentication scope.
     * @see #setCredentials(AuthScope, Credentials)
     */
    @Override
    public Credentials getCredentials(AuthScope authscope) {
        String datastring = null;

        // Both checks are needed: the key chain is only consulted, and only written to, when the
        // engine is initialized and exposes a key chain service.
        boolean canInteractWithCredManager = MclEngineProxy.isInitialized() && MclEngineProxy.GetKeyChainService() != null;
        if (canInteractWithCredManager) {
            // First, look in the credential manager for a host:realm => credential
            MclReleasableVariant temp = MclReleasableVariant.Create();
            try {
                // The key is the host alone when the realm is null, otherwise "host:realm", so a
                // realm-specific entry wins over the host-wide one looked up next.
                if (MclEngineProxy.GetKeyChainService().GetKey("HTTP", authscope.getHost() + (authscope.getRealm() == null ? "" : ":" + authscope.getRealm()), temp)) {
                    datastring = temp.GetAsIMclString();
                }
            } finally {
                // Each variant is released in finally so a failing lookup does not leak it; temp
                // is then reassigned for the next lookup.
                temp.Release();
            }

            // If no host:realm is found, then look for a host => credential
            if (datastring == null) {
                temp = MclReleasableVariant.Create();
                try {
                    if (MclEngineProxy.GetKeyChainService().GetKey("HTTP", authscope.getHost(), temp)) {
                        datastring = temp.GetAsIMclString();
                    }
                } finally {
                    temp.Release();
                }
            }
        }

        Credentials cred = null;

        if (datastring == null) {
            // Nothing in the credential manager, search fallback for credentials
            cred = this.fallback.getCredentials(authscope);

            // DefaultUsernamePasswordCredentials are never copied into the key chain; other kinds
            // are copied only when the key chain can be reached.
            if (cred != null && !(cred instanceof DefaultUsernamePasswordCredentials) && canInteractWithCredManager) {
                String scheme = this.fallback.getOriginalScheme(cred);

                String schemePrefix = "";

                if (scheme != null && scheme.length() != 0) {
                    // The stored value is "scheme:payload", for example "basic:alice:secret" or
                    // "bearer:token", which the parsing below splits back apart.
                    schemePrefix = scheme + ":";
                }

                String credentialPayload = null;
                if (cred instanceof UsernamePasswordCredentials) {
                    UsernamePasswordCredentials basicCred = (UsernamePasswordCredentials)cred;
                    // Username and password are joined with ':'; when read back, everything after
                    // the user name is kept as the password, so it may itself contain ':'.
                    credentialPayload = basicCred.getUserName() + ":" + basicCred.getPassword();
                } else if (cred instanceof TokenCred) {
                    TokenCred bearerToken = (TokenCred)cred;
                    credentialPayload = bearerToken.getUserPrincipal().getName();
                }

                // Store the fallback credentials in the credential manager
                if (credentialPayload != null) {
                    MclReleasableVariant temp = MclReleasableVariant.Create();
                    try {
                        temp.Set(schemePrefix + credentialPayload);
                        // The write uses the same host or host:realm key as the first lookup, so
                        // the next call finds it without reaching the fallback.
                        MclEngineProxy.GetKeyChainService().SetKey("HTTP", authscope.getHost() + (authscope.getRealm() == null ? "" : ":" + authscope.getRealm()), temp);
                    } finally {
                        temp.Release();
                    }
                }
            }
        }



        if (cred == null && datastring != null) {
            // Examples: "basic:alice:secret" gives ["basic","alice","secret"]; "alice:secret"
            // gives ["alice","secret"]; a bare "token" gives one element and yields no
            // credentials.
            String grnData[] = datastring.split(":");
            // A non-empty input always yields at least one element; an empty string yields [""],
            // which is handled by the branches below.
            if (grnData.length == 0) {
                // Cannot do much
                return null;
            } else if (authscope.getScheme() != null && authscope.getScheme().length() > 0 && containsAScheme(grnData) && !grnData[0].equalsIgnoreCase(authscope.getScheme())) {
                // we have a scheme mismatch so we need to return no credential
                return null;
            } else if (containsAScheme(grnData)) {
                // A bearer entry uses only the second field; any later fields are ignored.
                if (grnData[0].equalsIgnoreCase("bearer")) {
                    // Bearer token
                    cred = new TokenCred(grnData[1]);
                } else if (grnData.length > 2) {
                    // A scheme with fewer than three fields, such as "basic:alice", leaves cred
                    // null.
                    cred = new UsernamePasswordCredentials(grnData[1], datastring.split(":", 3)[2]);
                }
            } else {
                if (grnData.length > 1) {
                    cred = new UsernamePasswordCredentials(grnData[0], datastring.split(":", 2)[1]);
                }
            }
        }


        return cred;
    }

    /**
     * Needs at least two fields so that a lone word equal to a scheme name is not taken as a
     * scheme prefix; the match ignores case.
     */
    private boolean containsAScheme(String grnData[]) {
        if (grnData.length < 2) {
            return false;
        }

        return grnData[0].equalsIgnoreCase("bearer") ||
                grnData[0].equalsIgnoreCase("digest") ||
                grnData[0].equalsIgnoreCase("basic") ||
                grnData[0].equalsIgnoreCase("ntlm");
    }

    /**
     * Does nothing; the credential manager is not cleared here.
     */
    @Override
    public void clear() {
    }

}
