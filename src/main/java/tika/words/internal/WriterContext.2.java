/*
 * Adds write helpers to an OutputStream that throw no checked exceptions, turning any IOException
 * into a DataProcessingException.
 */
package tika.words.internal;

import java.io.IOException;
import java.io.OutputStream;

public abstract class WriterContext extends OutputStream {
    public final void writeByte(byte b) {
        try {
            write(b);
        } catch (IOException e) {
            // With a cause present, the message names the IOException class and the inner cause is
            // wrapped directly; without one, the IOException itself becomes the cause.
            if (e.getCause() != null) {
                throw new DataProcessingException(e.getClass().getName() + ": " + e.getMessage(), e.getCause());
            }

            throw new DataProcessingException("Exception processing data: " + e.getMessage(), e);
        }
    }

    public final void writeBytes(byte[] bytes) {
        // Covers the whole array; a null array fails with NullPointerException before any write
        // happens.
        writeRange(bytes, 0, bytes.length);
    }

    public final void writeRange(byte[] bytes, int offset, int length) {
        try {
            write(bytes, offset, length);
        } catch (IOException e) {
            if (e.getCause() != null) {
                throw new DataProcessingException(e.getClass().getName() + ": " + e.getMessage(), e.getCause());
            }

            throw new DataProcessingException("Exception processing data: " + e.getMessage(), e);
        }
    }
}
