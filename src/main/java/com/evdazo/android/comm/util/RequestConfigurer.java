/*
 * Builds the per-request timeout settings from the script environment, using one value for all
 * three waits.
 */
package com.evdazo.android.comm.util;

import com.evdazo.MclEnvironment;

import cz.msebera.android.httpclient.client.config.RequestConfig;

/**
 * Timeouts of an HTTP request: the script's PIN timeout (0: none) for connecting, waiting for a
 * connection and reading.
 */
public class RequestConfigurer {

    public static RequestConfig configure(MclEnvironment env) {
        // With no environment the timeout is 0, which the HTTP client reads as no limit on any of
        // the three waits.
        int timeout = env == null ? 0 : env.getNonNegPINTimeout();
        return RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();
    }
}
