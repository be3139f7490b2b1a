/*
 * A final checked IO exception that carries a message and its cause.
 */
package tika.words.internal;

public final class CipherException extends WrappedIOException {
    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
