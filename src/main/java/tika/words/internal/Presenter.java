/*
 * Declares presenting one item at an array of packed points.
 */
package tika.words.internal;

public interface Presenter {
    void presentItem(Item item, PackedPoint[] points);
}
