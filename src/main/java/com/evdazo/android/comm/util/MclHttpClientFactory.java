/*
 * Builds each HTTP client from the given credentials provider plus the JVM's system properties,
 * returning a new instance on every call.
 */
package com.evdazo.android.comm.util;

import cz.msebera.android.httpclient.client.CredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

/**
 * Builds the HTTP clients of the app.
 */
public class MclHttpClientFactory {

    /**
     * @return a new client answering authentication challenges from the given credentials
     */
    public static CloseableHttpClient makeFreshClient(CredentialsProvider credentialsProvider) {
        // useSystemProperties makes the client read standard JVM networking properties, such as
        // proxy settings, alongside the credentials.
        return HttpClientBuilder.create()
                .setDefaultCredentialsProvider(credentialsProvider)
                .useSystemProperties()
                .build();
    }
}
