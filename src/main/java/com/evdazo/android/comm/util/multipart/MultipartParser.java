package com.evdazo.android.comm.util.multipart;

import com.evdazo.android.comm.util.MiscHttpUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the parts of a multipart response body (Content-Type multipart/...; boundary=...) as a
 * stream: next() moves to the next part and reads its headers, readBodyData() copies its body.
 */
public class MultipartParser {

    private final HttpEntity entity;
    /** CRLF "--" boundary: what ends a part body (the stream is read as if it began with CRLF). */
    private final byte[] delimiter;
    private InputStream in;
    private final Map<String, String> partHeaders = new HashMap<String, String>();
    private boolean atDelimiter = false;
    private boolean bodyPending = false;
    private boolean finished = false;

    public MultipartParser(HttpResponse response) {
        entity = response.getEntity();
        Header contentType = entity != null && entity.getContentType() != null ? entity.getContentType() : response.getFirstHeader("Content-Type");
        String boundary = null;
        if (contentType != null) {
            MiscHttpUtils.HeaderContent content = new MiscHttpUtils.HeaderContent(contentType.getValue());
            if (content.getValue().toLowerCase(Locale.ENGLISH).startsWith("multipart/")) {
                boundary = content.getSubElements().get("boundary");
            }
        }
        delimiter = entity == null || boundary == null || boundary.isEmpty() ? null : ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    }

    public boolean isMultiPart() {
        return delimiter != null;
    }

    /**
     * Skips what is left of the current part (or the preamble) and reads the headers of the next
     * part.
     * @return false when there is no further part
     */
    public boolean next() {
        if (!isMultiPart() || finished) {
            return false;
        }
        partHeaders.clear();
        try {
            if (in == null) {
                in = new BufferedInputStream(new SequenceInputStream(
                        new ByteArrayInputStream(new byte[]{'\r', '\n'}), entity.getContent()));
            }
            if (!atDelimiter) {
                copyUntilDelimiter(null);
            }
            atDelimiter = false;
            bodyPending = false;
            if (finished) {
                return false;
            }
            int c1 = in.read();
            int c2 = in.read();
            if (c1 == '-' && c2 == '-') {
                finished = true;
                return false;
            }
            // the rest of the boundary line (transport padding) ends with LF
            while (c2 != '\n' && c2 != -1) {
                c2 = in.read();
            }
            if (c2 == -1) {
                finished = true;
                return false;
            }
            readHeaders();
            bodyPending = true;
            return true;
        } catch (IOException e) {
            finished = true;
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @param name a header name, any case
     * @return the header of the current part, null when the part has no such header
     */
    public MiscHttpUtils.HeaderContent getPartHeaderContent(String name) {
        String value = partHeaders.get(name.toLowerCase(Locale.ENGLISH));
        return value == null ? null : new MiscHttpUtils.HeaderContent(value);
    }

    /**
     * Copies the body of the current part to out; nothing when it was already read.
     */
    public void readBodyData(OutputStream out) throws IOException {
        if (!bodyPending) {
            return;
        }
        bodyPending = false;
        copyUntilDelimiter(out);
    }

    /**
     * Copies bytes to out (null drops them) up to the delimiter, which is consumed. The delimiter
     * holds CR only at its start, so a mismatch restarts the match at the current byte.
     */
    private void copyUntilDelimiter(OutputStream out) throws IOException {
        int matched = 0;
        int b;
        while ((b = in.read()) != -1) {
            if (b == (delimiter[matched] & 0xFF)) {
                if (++matched == delimiter.length) {
                    atDelimiter = true;
                    return;
                }
                continue;
            }
            if (matched > 0) {
                if (out != null) {
                    out.write(delimiter, 0, matched);
                }
                matched = b == (delimiter[0] & 0xFF) ? 1 : 0;
                if (matched == 1) {
                    continue;
                }
            }
            if (out != null) {
                out.write(b);
            }
        }
        // the body ended without a closing delimiter
        if (out != null && matched > 0) {
            out.write(delimiter, 0, matched);
        }
        finished = true;
    }

    private void readHeaders() throws IOException {
        String lastName = null;
        String line;
        while ((line = readLine()) != null && !line.isEmpty()) {
            if ((line.startsWith(" ") || line.startsWith("\t")) && lastName != null) {
                partHeaders.put(lastName, partHeaders.get(lastName) + " " + line.trim());
                continue;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                lastName = line.substring(0, colon).trim().toLowerCase(Locale.ENGLISH);
                partHeaders.put(lastName, line.substring(colon + 1).trim());
            }
        }
    }

    /** A header line without its CRLF (or LF), as UTF-8; null at the end of the stream. */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            finished = true;
            return null;
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }
}
