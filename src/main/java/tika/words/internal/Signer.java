/*
 * Produces signature bytes and exposes a WriterContext output stream.
 */
package tika.words.internal;

public interface Signer<T extends KeyAccessor> {
    byte[] getSignature() throws CipherException;

    WriterContext getWriter();
}
