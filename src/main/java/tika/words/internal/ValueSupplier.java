/*
 * Declares a single getter that returns an untyped value.
 */
package tika.words.internal;

public interface ValueSupplier {
    Object getValue();
}
