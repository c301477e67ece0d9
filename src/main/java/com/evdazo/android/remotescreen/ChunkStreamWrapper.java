/*
 * Frames each write as one chunk of HTTP chunked transfer coding: a hex length line, then the
 * parts back to back, then CRLF.
 */
package com.evdazo.android.remotescreen;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each piece as one HTTP chunk (Transfer-Encoding: chunked).
 */
public class ChunkStreamWrapper implements IChunkStreamWrapper {

    private final OutputStream outputStream;

    public ChunkStreamWrapper(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public void write(byte[]... parts) throws IOException {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        // The length covers all parts together, so parts of 3 and 10 bytes give the line 'd'
        // followed by 13 bytes. A write whose parts total zero bytes emits '0', the marker that
        // ends a chunked body.
        outputStream.write((Integer.toHexString(length) + "\r\n").getBytes());
        for (byte[] part : parts) {
            outputStream.write(part);
        }
        outputStream.write("\r\n".getBytes());
    }

    @Override
    public void flush() throws IOException {
        outputStream.flush();
    }
}
