/*
 * Declares a sized cipher that transforms a byte range, reporting failures as CipherException.
 */
package tika.words.internal;

public interface BlockTransform<T extends KeyAccessor> extends SizedCipher<T> {
    byte[] transform(byte[] bytes, int offset, int length) throws CipherException;
}
