package com.evdazo.android.comm.util;

import cz.msebera.android.httpclient.client.CredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

/**
 * Builds the HTTP clients of the agent.
 */
public class MclHttpClientFactory {

    /**
     * @return a new client, with its own connection pool, answering authentication challenges
     * from credentialsProvider; the caller closes it
     */
    public static CloseableHttpClient makeFreshClient(CredentialsProvider credentialsProvider) {
        return HttpClientBuilder.create()
                .setDefaultCredentialsProvider(credentialsProvider)
                .build();
    }
}
