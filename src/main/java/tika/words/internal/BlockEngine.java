/*
 * Combines a block transform with a fill delegate typed on the engine itself.
 */
package tika.words.internal;

public interface BlockEngine<T extends KeyAccessor> extends BlockTransform<T>, FillDelegate<BlockEngine<T>> {
}
