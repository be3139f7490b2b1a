/*
 * Transforms a byte range and signals failures with FieldCursor rather than CipherException.
 */
package tika.words.internal;

public interface StreamTransform<T extends KeyAccessor> extends SizedCipher<T> {
    byte[] transform(byte[] bytes, int offset, int length) throws FieldCursor;
}
