/*
 * An IOException that keeps its cause in its own field and returns it from getCause, since only
 * the message is passed to the superclass.
 */
package tika.words.internal;

import java.io.IOException;

public class WrappedIOException extends IOException {
    private final Throwable cause;

    public WrappedIOException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
