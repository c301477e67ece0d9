/*
 * Serves the remote screen over HTTP and checks authentication before any routing. Single images
 * and the stream both go through waitForImage, which starts acquisition and waits on the shared
 * IMAGE_NOTIFIER for the service's first frame. Frames are the service's last image,
 * post-processed with its default acquisition parameters. Each stream client runs in its own
 * StreamResponse.send, raising the shared session count on entry and lowering it on exit, and the
 * service is told when the count falls back to zero.
 */
package com.evdazo.android.remotescreen.httpserver;

import android.util.Log;

import com.evdazo.android.misc.utils.AcquisitionParameters;
import com.evdazo.android.misc.utils.AcquisitionUtils;
import com.evdazo.android.remotescreen.AbstractRemoteScreenService;
import com.evdazo.android.remotescreen.IChunkStreamWrapper;
import com.evdazo.android.remotescreen.RemoteScreenLANServerService;
import com.evdazo.android.remotescreen.RemoteScreenUtils;
import com.evdazo.remotescreen.ScreenshotUtils;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The remote screen over HTTP: the page (/), its scripts, one JPEG of the screen (/screen), the
 * MJPEG stream (/stream), the device metadata (/metadata) and the control events (/control,
 * parameter "event", see EventInjector). When the service requires authentication, every request
 * carries the PIN ("pin") or, with an account code, the account user name ("username"); the page hands its query string
 * on to the stream.
 */
public class RemoteScreenHttpServer extends NanoHTTPD {

    private static final String TAG = "MclRmt-HttpServer";
    /**
     * Separator between the parts of the multipart stream; the stream headers and every frame must
     * use the same value.
     */
    private static final String BOUNDARY = "MclRemoteScreenFrame";
    /**
     * Upper bound, in milliseconds, on how long a request waits for the first captured frame.
     */
    private static final long FIRST_IMAGE_TIMEOUT_MS = 5000;

    private final RemoteScreenLANServerService service;
    private final boolean useMjpegStream;
    /**
     * Number of stream clients currently connected; it is atomic because each stream is sent on
     * its own connection thread.
     */
    private final AtomicInteger sessionCount = new AtomicInteger();

    public RemoteScreenHttpServer(int port, RemoteScreenLANServerService service, boolean useMjpegStream) {
        super(port);
        this.service = service;
        this.useMjpegStream = useMjpegStream;
    }

    public int getSessionCount() {
        return sessionCount.get();
    }

    public long getLastImageTimestamp() {
        AbstractRemoteScreenService.ImageWithId image = service.getLastImageWithId();
        // Returns 0 until the service holds a first image.
        return image == null ? 0 : image.getTimestamp();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        // Authentication comes first, so a request without credentials gets the login page with
        // status 401 on every path, unknown ones included.
        if (!isAuthenticated(session)) {
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_HTML, loginPage());
        }
        try {
            if ("/".equals(uri) || "/index.html".equals(uri)) {
                return newFixedLengthResponse(Response.Status.OK, MIME_HTML, page(session));
            } else if ("/script.js".equals(uri) || "/scriptview.js".equals(uri)) {
                // Strips the leading slash to get the asset name: "/script.js" is read from
                // "remotescreen/script.js".
                return newFixedLengthResponse(Response.Status.OK, "application/javascript", asset(uri.substring(1)));
            } else if ("/screen".equals(uri)) {
                AbstractRemoteScreenService.ImageWithId image = waitForImage();
                if (image == null) {
                    // waitForImage gives null when no frame arrived before the timeout or when the
                    // wait was interrupted.
                    return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, MIME_PLAINTEXT, "No image");
                }
                byte[] data = AcquisitionUtils.postProcess(image.getImage(), service.getDefaultAcquisitionParameters(), service);
                return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(data), data.length);
            } else if ("/stream".equals(uri)) {
                return new StreamResponse();
            } else if ("/metadata".equals(uri)) {
                // Builds the JSON by hand. A comma goes before every entry but the first, because
                // by then the builder holds more than the opening brace. Backslashes and quotes in
                // values are escaped, so key model with value a"b gives {"model":"a\"b"}, and a
                // null value becomes an empty string.
                StringBuilder json = new StringBuilder("{");
                for (Map.Entry<String, String> entry : service.getMetadata().entrySet()) {
                    json.append(json.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":\"")
                            .append(entry.getValue() == null ? "" : entry.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
                return newFixedLengthResponse(Response.Status.OK, "application/json", json.append('}').toString());
            } else if ("/control".equals(uri)) {
                if (!service.isControlEnabled()) {
                    return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Control disabled");
                }
                // A POST body must be parsed so that its form fields join the parameters read by
                // parameter().
                if (Method.POST.equals(session.getMethod())) {
                    session.parseBody(new java.util.HashMap<String, String>());
                }
                String event = parameter(session, "event");
                if (event == null) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "No event");
                }
                ScreenshotUtils.handleEvent(event);
                return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "OK");
            }
        } catch (IOException | ResponseException e) {
            Log.e(TAG, "Fail to serve " + uri, e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Error");
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    private boolean isAuthenticated(IHTTPSession session) {
        if (!service.isAuthenticationRequired()) {
            return true;
        }
        String pin = parameter(session, "pin");
        String username = parameter(session, "username");
        boolean account = service.getAccountCode() != null && service.getAccountCode().length() > 0;
        // A valid PIN is always accepted; a user name counts only when the service has a non-empty
        // account code.
        return (pin != null && service.isPinValid(pin)) || (account && username != null && service.isUsernameValid(username));
    }

    private static String parameter(IHTTPSession session, String name) {
        // Takes the first value when a parameter appears several times, and returns null when it
        // is absent.
        return session.getParameters().containsKey(name) ? session.getParameters().get(name).get(0) : null;
    }

    private String loginPage() {
        // Uses the same account test as isAuthenticated, so the form asks for the field that the
        // request check will accept.
        boolean account = service.getAccountCode() != null && service.getAccountCode().length() > 0;
        String field = account ? "username" : "pin";
        return "<html><body><form method=\"get\" action=\"/\">" + (account ? "User" : "PIN")
                + " <input type=\"password\" name=\"" + field + "\"/><input type=\"submit\"/></form></body></html>";
    }

    private String page(IHTTPSession session) throws IOException {
        String page = asset("index.html");
        // Replaces every placeholder key the service returns for this session with its value
        // throughout the page, in the map's iteration order.
        for (Map.Entry<String, String> substitution : service.getSubstitutions(session, service.getDefaultAcquisitionParameters()).entrySet()) {
            page = page.replace(substitution.getKey(), substitution.getValue());
        }
        return page;
    }

    private String asset(String name) throws IOException {
        // Reads from the app assets under remotescreen/ as UTF-8 text; the finally block closes
        // the stream even when reading fails.
        InputStream in = service.getAssets().open("remotescreen/" + name);
        try {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private AbstractRemoteScreenService.ImageWithId waitForImage() {
        // Acquisition is started before waiting, so that a frame can arrive while this thread
        // waits.
        service.startAcquisition();
        long end = System.currentTimeMillis() + FIRST_IMAGE_TIMEOUT_MS;
        synchronized (AbstractRemoteScreenService.IMAGE_NOTIFIER) {
            // Loops because wait can return early; the loop stops once an image exists or the
            // deadline has passed.
            while (service.getLastImageWithId() == null && System.currentTimeMillis() < end) {
                try {
                    // The deadline can be reached between the loop test and this line, which would
                    // give 0, and wait(0) would block with no limit; the floor of 1 ms avoids
                    // that.
                    AbstractRemoteScreenService.IMAGE_NOTIFIER.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        // Re-read after the wait, so it is null only if no frame came in time.
        return service.getLastImageWithId();
    }

    /**
     * The MJPEG stream: multipart images written straight on the socket until the client leaves.
     * Each client counts as an observer.
     */
    private class StreamResponse extends Response {

        StreamResponse() {
            // There is no fixed body or length here; send writes the data directly on the socket.
            super(Status.OK, "multipart/x-mixed-replace", null, -1);
        }

        @Override
        protected void send(OutputStream outputStream) {
            // Waits for the first frame before counting this client; the image may still be null
            // after the timeout.
            AbstractRemoteScreenService.ImageWithId image = waitForImage();
            RemoteScreenUtils.notifyObserverConnected(service, sessionCount.incrementAndGet());
            try {
                IChunkStreamWrapper stream = RemoteScreenUtils.writeStreamHeaders(outputStream, BOUNDARY, "MclRemoteScreen", useMjpegStream, false, true);
                // Each pass writes one frame, waits for the next, and then takes the service's
                // latest image; the loop ends when the thread is interrupted or a write throws.
                while (!Thread.currentThread().isInterrupted()) {
                    RemoteScreenUtils.writeImageAndWaitForNextDirectMode(stream, image == null ? null : image.getImage(), BOUNDARY, true,
                            service.getDefaultAcquisitionParameters(), service, false);
                    image = service.getLastImageWithId();
                }
            } catch (IOException | InterruptedException e) {
                Log.i(TAG, "Stream client left: " + e.getMessage());
            } finally {
                // Decrements in the finally block, so a client that leaves with an error is still
                // uncounted; the last client to leave triggers onAllDisconnected.
                int left = sessionCount.decrementAndGet();
                RemoteScreenUtils.notifyObserverConnected(service, left);
                if (left == 0) {
                    service.onAllDisconnected();
                }
            }
        }
    }
}
