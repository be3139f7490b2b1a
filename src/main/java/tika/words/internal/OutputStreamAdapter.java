/*
 * Presents a DataStream as a java.io.OutputStream, passing writes, flush and close straight
 * through and rewrapping any exception as an IOException that carries only its message.
 */
package tika.words.internal;

import java.io.IOException;
import java.io.OutputStream;

public final class OutputStreamAdapter extends OutputStream {
    
    private DataStream target;
    
    public OutputStreamAdapter(DataStream target) {
        this.target = target;
    }

    public final void write(final int data) throws IOException {
        try {
            // The cast keeps only the low 8 bits of the int, as OutputStream.write(int) requires.
            target.writeByte((byte) data);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
    
    public final void write(byte[] buffer, int offset, int count) throws IOException {
        try {
            target.write(buffer, offset, count);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
                
    public final void close() throws IOException {
        try {
            target.close();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public final void flush() throws IOException {
        try {
            target.flush();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

}
