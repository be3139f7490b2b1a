/*
 * Builds either a node filter or a key engine from a byte source and a key.
 */
package tika.words.internal;

public interface EngineFactory<T extends KeyAccessor> {
    NodeFilter<T> createFilter(KeyBytesSource source, T key);

    KeyEngine<T> createEngine(KeyBytesSource source, T key);
}
