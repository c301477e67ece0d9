/*
 * Parses a multipart HTTP response incrementally from one buffered stream, without loading it
 * whole. The boundary is taken from Content-Type at construction. next() opens the stream on first
 * use, skips the preamble and reads each part's headers. copyBody scans the body byte by byte for
 * the CRLF--boundary delimiter. The flags started, finished and bodyPending carry the position
 * between calls. next() discards any body the caller left unread, so readBodyData must be called
 * between one next() and the following one.
 */
package com.evdazo.android.comm.util.multipart;

import com.evdazo.android.comm.util.MiscHttpUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

/**
 * Reads a multipart HTTP response (Content-Type: multipart/...; boundary=...) part by part, as a
 * stream: next() moves to the next part and reads its headers, readBodyData() copies its body.
 */
public class MultipartParser {

    private final HttpResponse response;
    private final String boundary;
    private InputStream in;
    private byte[] delimiter;
    private final Map<String, String> partHeaders = new HashMap<String, String>();
    private boolean started = false;
    private boolean finished = false;
    private boolean bodyPending = false;

    public MultipartParser(HttpResponse response) {
        this.response = response;
        String found = null;
        Header contentType = response.getFirstHeader("Content-Type");
        if (contentType != null) {
            MiscHttpUtils.HeaderContent content = new MiscHttpUtils.HeaderContent(contentType.getValue());
            // Only multipart types yield a boundary. For any other type the boundary stays null,
            // so isMultiPart is false and next() returns false at once.
            if (content.getValue().toLowerCase(Locale.ENGLISH).startsWith("multipart/")) {
                found = content.getSubElements().get("boundary");
            }
        }
        boundary = found;
    }

    public boolean isMultiPart() {
        return boundary != null && response.getEntity() != null;
    }

    /**
     * Moves to the next part and reads its headers.
     *
     * @return false when there is no further part
     */
    public boolean next() {
        if (!isMultiPart() || finished) {
            return false;
        }
        try {
            if (!started) {
                started = true;
                in = new BufferedInputStream(response.getEntity().getContent());
                // Every delimiter after a body begins with the CRLF that ends that body, so the
                // CRLF is consumed with the delimiter and never copied into the part's data.
                delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
                String line;
                // skip the preamble, up to the first boundary line
                do {
                    line = readLine();
                    if (line == null) {
                        finished = true;
                        return false;
                    }
                } while (!line.startsWith("--" + boundary));
                // A closing boundary right after the preamble means a body with no parts.
                if (line.startsWith("--" + boundary + "--")) {
                    finished = true;
                    return false;
                }
            } else {
                if (bodyPending) {
                    // An unread body is skipped so the stream sits just past its delimiter.
                    copyBody(null);
                }
                // after the delimiter: "--" ends the body, anything else ends the boundary line
                String rest = readLine();
                // With boundary XYZ, the bytes after a body's delimiter are either "--\r\n" from
                // "--XYZ--", which readLine returns as "--" and so ends parsing, or the bare
                // "\r\n" ending "--XYZ", which returns "" and lets header parsing continue.
                if (rest == null || rest.startsWith("--")) {
                    finished = true;
                    return false;
                }
            }
            partHeaders.clear();
            String line;
            // Headers end at the first empty line. Names are lower-cased so lookups ignore case, a
            // repeated header keeps its last value, and lines without a colon are ignored.
            while ((line = readLine()) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    partHeaders.put(line.substring(0, colon).trim().toLowerCase(Locale.ENGLISH), line.substring(colon + 1).trim());
                }
            }
            bodyPending = true;
            return true;
        } catch (IOException e) {
            throw new RuntimeException("Cannot read multipart response", e);
        }
    }

    /**
     * @return the named header of the current part, or null when the part has none
     */
    public MiscHttpUtils.HeaderContent getPartHeaderContent(String name) {
        // The name is lower-cased to match the keys that next() stores.
        String value = partHeaders.get(name.toLowerCase(Locale.ENGLISH));
        return value == null ? null : new MiscHttpUtils.HeaderContent(value);
    }

    /**
     * Copies the body of the current part to out.
     */
    public void readBodyData(OutputStream out) throws IOException {
        // Calling this twice, or before next(), copies nothing, because the first copy clears
        // bodyPending.
        if (bodyPending) {
            copyBody(out);
        }
    }

    private void copyBody(OutputStream out) throws IOException {
        // bodyPending is cleared first so the body counts as consumed even if copying fails
        // partway.
        bodyPending = false;
        int matched = 0;
        int b;
        while ((b = in.read()) != -1) {
            // matched counts how many delimiter bytes in a row have been seen. These bytes are
            // held back from out until a mismatch shows they were data.
            if (b == (delimiter[matched] & 0xff)) {
                matched++;
                if (matched == delimiter.length) {
                    return;
                }
                continue;
            }
            // With boundary XYZ, body bytes "\r\n--XY\r\n--XYZ" write "\r\n--XY". The second CR
            // mismatches 'Z', flushes the six held bytes and restarts the match at 1, and the rest
            // completes the delimiter.
            if (matched > 0) {
                // the delimiter starts with the only CR it holds: the bytes matched so far are data
                if (out != null) {
                    out.write(delimiter, 0, matched);
                }
                matched = 0;
                if (b == (delimiter[0] & 0xff)) {
                    matched = 1;
                    continue;
                }
            }
            if (out != null) {
                out.write(b);
            }
        }
        // Reaching the end of the stream without a delimiter ends the whole response, so the next
        // call to next() returns false.
        finished = true;
    }

    /**
     * @return the next line without its CRLF, or null at the end of the stream
     */
    private String readLine() throws IOException {
        // Bytes up to LF are read and decoded as ISO-8859-1, so each byte maps to one char. A bare
        // LF without CR also ends a line.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            line.write(b);
        }
        // A final line without LF is still returned; null comes only from a read that hits the end
        // with nothing collected.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String s = line.toString("ISO-8859-1");
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }
}
