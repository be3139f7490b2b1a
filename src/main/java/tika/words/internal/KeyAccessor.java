/*
 * Exposes the AlgorithmInfo an implementation holds; it is the common bound for the keyed generic
 * types.
 */
package tika.words.internal;

public interface KeyAccessor {
    AlgorithmInfo getKey();
}
