/*
 * Encodes a key, decodes a key from bytes, or generates a new one from a SecureRandom.
 */
package tika.words.internal;

import java.security.SecureRandom;

public interface KeyCodec<T extends KeyAccessor> extends KeyAccessor {
    byte[] getEncoded();

    T decode(byte[] encoded);

    T generate(SecureRandom random);
}
