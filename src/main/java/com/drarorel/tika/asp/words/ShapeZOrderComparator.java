/*
 * Sorts shapes by z-order in place; when two z-orders are equal, the shapes keep their relative
 * order. sortByZOrder first copies the list into a snapshot, then sorts with a comparator that
 * looks up tied shapes' positions in that snapshot, because the list itself is being reordered
 * during the sort.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 基于Z-order的形状比较器
 * 优先比较Z-order，相同时按原列表中的顺序比较
 *
 * @param <T> ZOrderable 的子类型
 */
final class ShapeZOrderComparator<T extends ZOrderable> implements Comparator
{
    private ArrayList<ZOrderable> zOrderList;

    private ShapeZOrderComparator(ArrayList<ZOrderable> list)
    {
        // The snapshot is kept by reference, and the sort must never change it, or the tie order
        // would shift.
        this.zOrderList = list;
    }

    /**
     * 比较两个形状的优先顺序
     */
    private int compareShapes(T v1, T v2)
    {
        try
        {
            // Checked exceptions from the z-order getter or from compare are wrapped into a
            // RuntimeException below, so the sort ends with an unchecked exception.
            int zOrderCompare = NodeUtils.compare(
                    v1.getZOrder_IShape(),
                    v2.getZOrder_IShape()
            );
            // For example, two shapes with z-order 5 at snapshot positions 3 and 1 compare by 3
            // against 1, so the one at position 1 sorts first.
            if (zOrderCompare == 0)
            {
                // indexOf is linear and uses equals, so equal duplicates share the first index.
                return NodeUtils.compare(
                        zOrderList.indexOf(v1),
                        zOrderList.indexOf(v2)
                );
            } else
            {
                return zOrderCompare;
            }
        } catch (Exception e)
        {
            // Comparator.compare cannot throw checked exceptions, so they are wrapped.
            throw new RuntimeException(e);
        }
    }

    /**
     * 静态方法，按Z-order对形状列表排序，Z-order相同时保持原有顺序
     */
    static <T extends ZOrderable> void sortByZOrder(ArrayList<T> shapes)
    {
        // Snapshot of the original order, taken before the sort reorders shapes in place; Z-order
        // ties compare positions here.
        ArrayList<ZOrderable> zOrderLis = new ArrayList<>();
        // The copy is taken in list order, so a shape's snapshot index is its position before
        // sorting.
        for (int pos = 0; pos < shapes.size(); ++pos)
        {
            T shape = shapes.get(pos);
            NodeUtils.addItem(zOrderLis, shape);
        }

        // Each tie comparison scans the snapshot linearly, so the cost of ties grows with the list
        // length.
        Collections.sort(shapes, new ShapeZOrderComparator<>(zOrderLis));
    }

    @Override
    public final int compare(Object x, Object y)
    {
        // The unchecked cast means every element must really be a T, or the sort fails with a
        // ClassCastException.
        return this.compareShapes((T) x, (T) y);
    }
}
