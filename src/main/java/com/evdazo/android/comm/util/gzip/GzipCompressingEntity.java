/*
 * Exposes the HTTP library's gzip-compressing entity under this app's package, adding nothing to
 * it.
 */
package com.evdazo.android.comm.util.gzip;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * An entity sent gzip-compressed (Content-Encoding: gzip).
 */
public class GzipCompressingEntity extends cz.msebera.android.httpclient.client.entity.GzipCompressingEntity {

    public GzipCompressingEntity(HttpEntity entity) {
        super(entity);
    }
}
