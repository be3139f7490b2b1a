/*
 * A ModeFactory subtype that declares no further methods.
 */
package tika.words.internal;

public interface TypedFactory<T extends KeyAccessor> extends ModeFactory<T> {
}
