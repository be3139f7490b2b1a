/*
 * Exposes the KeyBytesSource subtype that supplies parameter bytes.
 */
package tika.words.internal;

public interface ParamsProvider<T extends KeyBytesSource> {
    T getSource();
}
