/*
 * Passes each write's parts straight to the stream with no framing, for responses whose body is
 * not chunk-encoded; flush forwards to the stream.
 */
package com.evdazo.android.remotescreen;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the pieces as they are, for a response sent without chunked encoding.
 */
public class FakeChunkStreamWrapper implements IChunkStreamWrapper {

    private final OutputStream outputStream;

    public FakeChunkStreamWrapper(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public void write(byte[]... parts) throws IOException {
        // Parts are written in the order given, with nothing between them.
        for (byte[] part : parts) {
            outputStream.write(part);
        }
    }

    @Override
    public void flush() throws IOException {
        outputStream.flush();
    }
}
