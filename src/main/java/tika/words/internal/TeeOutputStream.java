/*
 * Sends every byte written to two streams in turn, first then second, and does the same for each
 * flush and close.
 */
package tika.words.internal;

import java.io.IOException;
import java.io.OutputStream;

public final class TeeOutputStream
        extends OutputStream {
    private OutputStream first;
    private OutputStream second;

    public TeeOutputStream(
            OutputStream out1,
            OutputStream out2) {
        this.first = out1;
        this.second = out2;
    }

    @Override
    public final void write(byte[] buffer)
            throws IOException {
        // The first stream is always written before the second, so if it throws, the second gets
        // nothing.
        this.first.write(buffer);
        this.second.write(buffer);
    }

    @Override
    public final void write(byte[] buffer, int offset, int count)
            throws IOException {
        this.first.write(buffer, offset, count);
        this.second.write(buffer, offset, count);
    }

    @Override
    public final void write(int ch)
            throws IOException {
        this.first.write(ch);
        this.second.write(ch);
    }

    @Override
    public final void flush()
            throws IOException {
        // Flushes follow the same order as writes, first then second.
        this.first.flush();
        this.second.flush();
    }

    @Override
    public final void close()
            throws IOException {
        // If closing the first stream throws, the second stays open.
        this.first.close();
        this.second.close();
    }

}
