/*
 * Buckets shapes by z-order and flattens them back into a single list for
 * SmartArtRenderer.toGroup.
 */
package tika.words;

import java.util.ArrayList;

final class ShapeCollector {
    /**
     * Creates the bucket the first time a z-order is used; the same shape added twice appears
     * twice.
     */
    public final void addShape(tika.words.DmlTypedShape shape, int zOrder) {
        if (!shapesByIndex.containsKey(zOrder))
            shapesByIndex.put(zOrder, new ArrayList<tika.words.DmlTypedShape>());

        tika.words.internal.CollectionUtil.addItem(shapesByIndex.get(zOrder), shape);
    }

    /**
     * Builds a new list on every call: buckets come in the order keyAt walks them, and shapes
     * within a bucket come in insertion order.
     */
    public final Iterable<tika.words.DmlTypedShape> getShapes() {
        ArrayList<tika.words.DmlTypedShape> result;
        int key;

        result = new ArrayList<tika.words.DmlTypedShape>();
        for (int i = 0; i < this.shapesByIndex.getCount(); i++) {
            key = this.shapesByIndex.keyAt(i);
            for (tika.words.DmlTypedShape shape : this.shapesByIndex.get(key)) {
                tika.words.internal.CollectionUtil.addItem(result, shape);
            }
        }

        return result;
    }

    private tika.words.internal.SparseArray<ArrayList<tika.words.DmlTypedShape>> shapesByIndex = new tika.words.internal.SparseArray<ArrayList<tika.words.DmlTypedShape>>();
}
