/*
 * Base of messaging clients bound to one engine object: the constructor stores its native pointer,
 * and Url, DefaultHeaders and DynamicHeaders each pass that pointer to a private native method,
 * while subclasses supply Release. The static helpers serve polling loops: slowDown pauses between
 * attempts, applyHeaders and safeGetHeader move headers into and out of HTTP messages, and the two
 * getMclRawData methods turn a response body or a Base64 string into a new engine byte buffer.
 */
package com.evdazo;

import android.util.Base64;
import android.util.Log;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the engine's messaging clients (built by the engine): the engine gives the server URL and
 * the request headers; the long-poll helpers are shared with com.evdazo.messaging.
 */
public abstract class MclEMPMessagingClient {

    protected static final String TAG = "MCLDJ-Messaging";

    /**
     * Native pointer of the engine object; it is set once by the constructor and passed to every
     * native call.
     */
    private long m_Peer;

    protected MclEMPMessagingClient(long peer) {
        m_Peer = peer;
    }

    protected abstract void Release();

    /**
     * @return the messaging server URL, ending with "/"
     */
    public String Url() {
        return Url(m_Peer);
    }

    /**
     * @return the fixed headers, "Name:value" lines each ended by '\r'
     */
    public String DefaultHeaders() {
        return DefaultHeaders(m_Peer);
    }

    /**
     * @return the headers computed for each request, "Name:value" lines each ended by '\r'
     */
    public String DynamicHeaders() {
        return DynamicHeaders(m_Peer);
    }

    /**
     * Waits on a monitor nothing notifies, so this is a plain timed sleep. Interrupts are swallowed.
     */
    public static void slowDown(long timeoutMs) {
        if (timeoutMs <= 0) {
            return;
        }
        Object sleep = new Object();
        synchronized (sleep) {
            try {
                sleep.wait(timeoutMs);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * As slowDown(long), but returns early once running is cleared and its monitor notified.
     */
    public static void slowDown(AtomicBoolean running, long timeoutMs) {
        if (timeoutMs <= 0) {
            return;
        }
        // The flag is read and the wait is started under the same monitor. A stopper that clears
        // running and then notifies needs this monitor to notify. So the stop is either seen here
        // at once or wakes the wait; it cannot slip in between and leave the full timeout to run.
        synchronized (running) {
            if (!running.get()) {
                return;
            }
            try {
                running.wait(timeoutMs);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public static String safeGetHeader(HttpResponse response, String name) {
        Header header = response.getFirstHeader(name);
        return header == null ? null : header.getValue();
    }

    public static HttpRequest applyHeaders(HttpRequest request, Map<String, String> headers) {
        // A null or empty map leaves the request as it is; setHeader replaces a header of the same
        // name instead of adding a second one.
        if (headers != null && headers.size() > 0) {
            for (String headerName : headers.keySet()) {
                request.setHeader(headerName, headers.get(headerName));
            }
        }
        return request;
    }

    /**
     * Reads the whole entity into memory. It must run before the response is closed.
     */
    public static MclRawDataMutable getMclRawDataForResponse(HttpResponse response) throws IOException {
        if (response.getEntity() != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // writeTo drains the whole body into memory; the log line decodes it with the platform
            // default charset.
            response.getEntity().writeTo(out);
            MclRawDataMutable m = MclRawDataMutable.Create();
            m.Append(out.toByteArray());
            Log.d(TAG, "Message data:" + new String(out.toByteArray()));
            return m;
        }
        return null;
    }

    public static MclRawDataMutable getMclRawDataForBase64String(String userTags) throws IOException {
        if (userTags != null) {
            // Input that is not valid Base64 makes decode throw an unchecked
            // IllegalArgumentException; a null string gives null rather than an empty buffer.
            byte[] data = Base64.decode(userTags, 0);
            MclRawDataMutable m = MclRawDataMutable.Create();
            m.Append(data);
            return m;
        }
        return null;
    }

    private native String Url(long peer);

    private native String DefaultHeaders(long peer);

    private native String DynamicHeaders(long peer);
}
