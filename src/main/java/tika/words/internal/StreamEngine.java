/*
 * Pairs a stream transform with a fill delegate typed on the engine.
 */
package tika.words.internal;

public interface StreamEngine<T extends KeyAccessor> extends StreamTransform<T>, FillDelegate<StreamEngine<T>> {
}
