/*
 * Presents a DataStream as a java.io.InputStream, turning its exceptions into IOException. mark
 * and reset map to getPosition and seekTo, and skip and available are computed from positions.
 */
package tika.words.internal;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamAdapter extends InputStream {
    
    private DataStream source;
    
    public InputStreamAdapter(DataStream source) {
        this.source = source;
    }

    public final int read() throws IOException {
        try {
            return source.readByte();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
    
    public final int read(byte[] buffer, int offset, int count) throws IOException {
        
        if (count == 0) {
            return 0;
        }
        
        try {
            int read;
            // A DataStream read reports end of data as 0, which becomes the -1 that InputStream
            // callers expect; a count of 0 is answered early so that it is not taken for end of
            // stream.
            if ((read = source.read(buffer, offset, count)) == 0) {
                return -1;
            } else {
                return read;
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        
    }

    public final long skip(long n) throws IOException {
        try {
            long position = source.getPosition();
            long newPosition;
            // 1: seek relative to the current position
            return (newPosition = source.seekFrom(n, 1)) - position;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public final int available() throws IOException {
        try {
            // Remaining bytes, computed as length minus position and narrowed to int.
            return (int) (source.getLength() - source.getPosition());
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public final void close() throws IOException {
        try {
            source.close();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public final boolean markSupported() {
        return true;
    }

    private long markedPosition = -1;

    /**
     * The read limit is ignored; if the position cannot be read, the failure is logged and the
     * previous mark is kept.
     */
    public final synchronized void mark(int readlimit) {
        try {
            markedPosition = source.getPosition();
        } catch (Exception e) {
            LogHelper.logWarningThrowable(e);    
        }
    }

    /**
     * Without a prior mark this does nothing; a failed seek is logged rather than thrown.
     */
    public final synchronized void reset() throws IOException {
        if (markedPosition > -1) {
            try {
                source.seekTo(markedPosition);
            } catch (Exception e) {
                LogHelper.logWarningThrowable(e);
            }   
        }
    }
    
}
