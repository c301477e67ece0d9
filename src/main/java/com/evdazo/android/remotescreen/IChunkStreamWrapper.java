/*
 * Lets a streaming response send its pieces with or without chunked framing behind one interface.
 */
package com.evdazo.android.remotescreen;

import java.io.IOException;

/**
 * The body of a streamed HTTP response: each write sends its parts as one piece.
 */
public interface IChunkStreamWrapper {

    void write(byte[]... parts) throws IOException;

    void flush() throws IOException;
}
