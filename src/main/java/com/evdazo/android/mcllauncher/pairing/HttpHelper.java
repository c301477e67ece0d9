/*
 * Helpers for account pairing that store account credentials in the engine's key chain and post a
 * legacy device-registration request over HTTP. registerAccountCredentials reads the REGISTRATION
 * section of an MclProperties source, resolves the account code and passes it to
 * doRegisterAccountCredentials. That method checks its input and calls
 * doCredentialStorageInKeychainService, which uses extractRealHost to turn the domain into a bare
 * host name. doLegacyDevReg returns its outcome as a string map with a responseCode and optional
 * errorMessage, responseHeaders and responseBody keys. handleCNHException fills that map when the
 * request throws.
 */
package com.evdazo.android.mcllauncher.pairing;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclReleasableVariant;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.android.common.util.InstructionException;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.util.DebugUtil;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateNotYetValidException;
import java.util.HashMap;
import java.util.Map;

public class HttpHelper {

	/**
	 * Maps a connection failure onto the given result map and returns that same map. The checks
	 * run in order. An UnknownHostException gives 444 with an account-code message. An
	 * InstructionException, thrown directly or as the cause, with a status above -1 gives that
	 * status and no message. Anything else gives 456: with a date hint if the root cause is
	 * CertificateNotYetValidException, otherwise with the root cause's message, the exception's
	 * own message or "no connection", tried in that order.
	 */
	private static Map<String, String> handleCNHException(Map<String, String> result, Exception e) {
		InstructionException instrException = null;
		if ( e instanceof InstructionException ) {
            instrException = (InstructionException) e;
        } else if ( e.getCause() instanceof InstructionException ) {
            instrException = (InstructionException) e.getCause();
        }
        if ( e instanceof UnknownHostException) {
            // Unknown host : "444"
            result.put("responseCode", "444");
            result.put("errorMessage", "Account code is not valid");
        } else if ( instrException != null && instrException.getHttpStatusCode() > -1 ) {
            result.put("responseCode", String.valueOf(instrException.getHttpStatusCode()));
        }  else {
            // Default: "456"
            Throwable rootCause = DebugUtil.getRootCause(e);
            if(rootCause instanceof CertificateNotYetValidException) {
                result.put("responseCode", "456");
                result.put("errorMessage", "The current date on your device may be wrong. "
                        + "Please check it and retry.");
            } else {
                result.put("responseCode", "456");
                String errorMessage = "no connection";
                if (rootCause!=null && rootCause.getMessage()!=null) {
                    errorMessage = rootCause.getMessage();
                } else if (e.getMessage() != null) {
                    errorMessage = e.getMessage();
                }
                result.put("errorMessage", errorMessage);
            }
        }
        Log.e("MclDroidJava", "DevRef connection error", e);
		return result;
	}

    /**
     * Credentials are stored only when Authentication starts with Y in any case, such as "yes" or
     * "Y". When it is missing or anything else, nothing is stored and true is returned, so the
     * caller carries on as if registration had succeeded.
     */
    public static boolean registerAccountCredentials(MclProperties mclProperties) {
        boolean registered = true;
        String authString = mclProperties.get("REGISTRATION", "Authentication");
        if ((authString != null) && (authString.toUpperCase().startsWith("Y"))) {
            String domain = mclProperties.get("REGISTRATION", "Address");
            String accountCode = readAccountCodeFromLoaderIni(mclProperties);
            String accountPassword = mclProperties.get("REGISTRATION", "AuthenticationPW");

            registered = doRegisterAccountCredentials(domain, accountCode, accountPassword);
        }
        return registered;
    }

    /**
     * Returns false for an empty account code or password, or when the engine is not initialized
     * or has no key chain service. An empty domain falls back to the default account domain
     * instead of failing.
     */
    public static boolean doRegisterAccountCredentials(String accountDomain, String accountCode, String accountPassword) {
        if (StringUtil.isEmpty(accountDomain)) {
            accountDomain = CloudUtils.DEFAULT_ACCOUNT_DOMAIN;
        }
        if (StringUtil.isEmpty(accountCode)) {
            return false;
        }
        if (StringUtil.isEmpty(accountPassword)) {
            return false;
        }

        if (MclEngineProxy.isInitialized() && MclEngineProxy.GetKeyChainService() != null) {
            if (!doCredentialStorageInKeychainService(accountCode, accountPassword, accountDomain)) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    public static boolean doCredentialStorageInKeychainService(String accountCode, String accountPassword, String accountDomain) {
        // The variant holding the secret is released in the finally block on every exit path,
        // including the early returns.
        MclReleasableVariant passwordVar = MclReleasableVariant.Create();
        try {
            String realHost = extractRealHost(accountDomain);

            // The stored value has the form digest:<account>:<password> and is keyed by the "HTTP"
            // scheme and the host.
            passwordVar.Set("digest:" + accountCode + ":" + accountPassword);

            // Store the given credentials for connection to the given domain
            boolean passwordSaved = MclEngineProxy.GetKeyChainService().SetKey("HTTP", realHost, passwordVar);
            if (!passwordSaved) {
                return false;
            }

            // Also store the credentials for the account's default host, if it differs
            if (!realHost.equalsIgnoreCase(accountCode + ".vendor.example")) {
                // Reached only when the domain's host differs, ignoring case, from the account's
                // default host. A second variant is created for this copy and released on its own.
                MclReleasableVariant passwordVarReal = MclReleasableVariant.Create();
                try {
                    realHost = accountCode + ".vendor.example";
                    passwordVarReal.Set("digest:" + accountCode + ":" + accountPassword);

                    passwordSaved = MclEngineProxy.GetKeyChainService().SetKey("HTTP", realHost, passwordVarReal);
                    if (!passwordSaved) {
                        return false;
                    }
                } finally {
                    passwordVarReal.Release();
                }
            }

            return true;
        } catch (IllegalArgumentException e) {
            // A malformed or slash-leading domain rejected by extractRealHost ends here, before
            // any key is stored.
            return false;
        } finally {
            passwordVar.Release();
        }
    }

    /**
     * A value containing :// is parsed as a URL and only its host is kept. Otherwise everything
     * before the first slash is kept, so "myhost/reg" gives "myhost", and a value with no slash is
     * returned unchanged. A leading slash, or a URL the URL class rejects, throws
     * IllegalArgumentException.
     */
    private static String extractRealHost(String accountDomain) throws IllegalArgumentException {
        String realHost;
        if (accountDomain.indexOf("://") != -1) {
            // account domain is full uri
            try {
                URL accountURL = new URL(accountDomain);
                realHost = accountURL.getHost();
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Invalid account domain:" + accountDomain, e);
            }
        } else if (accountDomain.indexOf("/") != -1) {
            // account domain is host name with path
            // extract host name
            if (accountDomain.indexOf("/") == 0) {
                throw new IllegalArgumentException("Invalid account domain:" + accountDomain);
            }

            realHost = accountDomain.substring(0, accountDomain.indexOf("/"));
        } else {
            // account domain is host name without any slash
            realHost = accountDomain;
        }
        return realHost;
    }

    /**
     * AuthenticationID wins when it is non-empty; otherwise Account is used, which may itself be
     * null.
     */
    private static String readAccountCodeFromLoaderIni(MclProperties mclProperties) {
        String accountCode;
        String authID = mclProperties.get("REGISTRATION", "AuthenticationID");
        if (StringUtil.isEmpty(authID)) {
            accountCode=mclProperties.get("REGISTRATION", "Account");
        } else {
            accountCode = authID;
        }
        return accountCode;
    }

    /**
     * Process device registration in legacy mode (HTTP POST to DevReg)
     *
     */
    public static Map<String, String> doLegacyDevReg(String loaderMode, String protocol, String domain,
                                               String accountCode, String devRegGuid, String groupName) {
        CloseableHttpClient client = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());

        // An empty loader mode becomes "1". It only goes into ADM_REG_MODE, while the posted
        // reg.mode is always "1".
        if (StringUtil.isEmpty(loaderMode)) loaderMode = "1";
        Map<String, Object> optionalParams = new HashMap<>();
        optionalParams.put("reg.mode", "1");
        optionalParams.put("dev.label", NamedVariableProvider.buildSYS_ESN(MclAndroidApplication.getAppContext()));
        optionalParams.put("dev.name", "");
        optionalParams.put("dev.type", NamedVariableProvider.buildMCL_PLATFORM(MclAndroidApplication.getAppContext()));
        optionalParams.put("dev.ssn", "");

        // grp.name is sent only for a non-null group name; an empty string is still sent.
        if (groupName != null) {
            optionalParams.put("grp.name", groupName);
        }
        String jsonOptParams=null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            jsonOptParams = mapper.writeValueAsString(optionalParams);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        if (StringUtil.isEmpty(protocol)) protocol = "https";
        if (StringUtil.isEmpty(domain)) domain = "api.vendor.example";
        HttpPost post = new HttpPost(protocol + "://" + domain +
                "/rest/1/DevReg/" + NamedVariableProvider.buildSYS_USN(MclAndroidApplication.getAppContext()) + "/" + devRegGuid);

        StringEntity entity = new StringEntity(jsonOptParams, "UTF-8");
        post.setEntity(entity);
        post.addHeader("Accept", "application/json");
        post.addHeader("Content-Type", "application/json");

        Map<String, String> result = new HashMap<>();
        // These keys are filled before the request, so they come back on success and on every
        // failure path alike.
        if (! StringUtil.isEmpty(accountCode)) result.put("ADM_ACCOUNT", accountCode);
        result.put("ADM_DOMAIN", protocol + "://" + domain);
        result.put("ADM_REG_MODE", loaderMode);
        try {
            CloseableHttpResponse resp = client.execute(post);
            // A null response is reported as the generic 456 code with no errorMessage.
            if(resp == null) {
                result.put("responseCode", "456");
                return result;
            }

            // add headers
            result.put("responseCode", "" + resp.getStatusLine().getStatusCode());
            StringBuilder responseHeaders = new StringBuilder("");
            // Headers are joined as "Name: value" pairs with no separator between one header and
            // the next.
            for (Header h : resp.getAllHeaders()) {
                responseHeaders.append(h.getName());
                responseHeaders.append(": ");
                responseHeaders.append(h.getValue());
            }
            result.put("responseHeaders", responseHeaders.toString());

            // add response content
            if (resp.getEntity() != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                resp.getEntity().writeTo(baos);
                // The body is always decoded as UTF-8, whatever charset the response declares.
                result.put("responseBody", baos.toString("UTF-8"));
            }
            return result;
        } catch (IOException ioe) {
            // Exception thrown by client.execute or while reading the response
            return handleCNHException(result, ioe);
        }
    }

    public static String guessHostAndProtocol(String accounCode, String domain, String protocol) {
        if(StringUtil.isEmpty(protocol)) {
            protocol = "https";
        }
        if(StringUtil.isEmpty(domain)) {
            domain = "vendor.example";
        }
        return protocol + "://" + accounCode + "." + domain;
    }
}
