/*
 * Reads an InputStream either to its end or into a given array, copying through a 4096-byte
 * buffer.
 */
package tika.words.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {


    private static int BUFFER_SIZE = 4096;

    public static byte[] readAll(InputStream in)
            throws IOException {
        ByteArrayOutputStream out;
        out = new ByteArrayOutputStream();
        // Copies until read returns a negative count, so the array holds every byte up to the end
        // of the stream.
        StreamUtils.copy(in, out);
        return out.toByteArray();
    }

    public static int readFully(InputStream in, byte[] data)
            throws IOException {
        return StreamUtils.readFully(in, data, 0, data.length);
    }

    // Reads until len bytes are read or the stream ends; returns the count read.
    private static int readFully(
            InputStream in,
            byte[] data,
            int offset,
            int len)
            throws IOException {
        int totalCount;
        totalCount = 0;
        // Loops because one read may return fewer bytes than asked; a 10-byte array over a 6-byte
        // stream returns 6.
        while (totalCount < len) {
            int readCount;
            readCount = in.read(data, offset + totalCount, len - totalCount);
            if (readCount < 0) {
                break;
            }
            totalCount += readCount;
        }
        return totalCount;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {

        byte[] buf;

        int len;

        buf = new byte[BUFFER_SIZE];
        // A read of zero bytes writes nothing and loops again; only a negative count stops the
        // copy.
        while ((len = in.read(buf, 0, buf.length)) >= 0) {
            out.write(buf, 0, len);
        }
    }
}
