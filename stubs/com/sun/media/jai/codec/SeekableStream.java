/*
 * Stand-in for the JAI imaging API, which no registry serves: a small working replacement with only
 * the members that the engine calls, handing the real work on to javax.imageio and jai-imageio-core.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

/** An InputStream whose bytes can all be read again by the decoder it is handed to. */
public abstract class SeekableStream extends InputStream {
    /**
     * Reads the stream to its end, so that every position can be reached again; with
     * canSeekBackwards false the bytes are still held, which costs only memory.
     */
    public static SeekableStream wrapInputStream(InputStream stream, boolean canSeekBackwards) throws IOException {
        // JAI wraps the stream and reads it only as needed; this stub reads it to the end here,
        // before any decoding.
        return new ByteArraySeekableStream(stream.readAllBytes());
    }
}
