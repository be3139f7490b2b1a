/*
 * Verifies a signature and exposes a WriterContext output stream.
 */
package tika.words.internal;

public interface SignatureVerifier<T extends KeyAccessor> {
    boolean verify(byte[] signature) throws VerificationException;

    WriterContext getWriter();
}
