package com.evdazo.android.comm.util;

import com.evdazo.MclEnvironment;

import cz.msebera.android.httpclient.client.config.RequestConfig;

/**
 * The timeouts of an HTTP request of a script instruction.
 */
public class RequestConfigurer {

    /**
     * The connect, socket and pool timeouts are the script's PIN timeout (ms); 0 means none.
     */
    public static RequestConfig configure(MclEnvironment env) {
        int timeout = env.getNonNegPINTimeout();
        return RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setSocketTimeout(timeout)
                .setConnectionRequestTimeout(timeout)
                .build();
    }
}
