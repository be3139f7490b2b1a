/*
 * Creates a key stream source bound to the given key.
 */
package tika.words.internal;

public interface CipherFactory<T extends KeyAccessor> {
    KeyStreamSource<T> create(T key);
}
