/*
 * Sorts nodes into six levels, numbered 1 to 6, and records a width for each node along with a
 * running sum of every width added. getTotal sums the stored widths of one level's nodes, and
 * getTotalWeight returns the overall sum.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IndexedList;

import java.util.ArrayList;

final class LevelCollector
{
    /**
     * len must be in 1..6 because it indexes lists[len - 1]; a level's list is created on first
     * use. A node added twice is listed twice and counted twice in totalWeight.
     */
    final void add3(DocumentNode node, int len,
        int width) {
        Object trup_obj = lists[len - 1];

        if (trup_obj == null)
            trup_obj = lists[len - 1] = new ArrayList<DocumentNode>();

        ((ArrayList<DocumentNode>)trup_obj).add(node);
        weights.set(node, width);
        totalWeight += width;
    }

    final int getWeight(DocumentNode v) {
        if (weights.containsKey(v))
            return weights.get(v);
        return 0;
    }

    /**
     * Returns null rather than an empty list for a level that nothing was added to; getTotal turns
     * that case into 0.
     */
    final ArrayList<DocumentNode> getList(int len) {
        ArrayList<DocumentNode> lv_weights = (ArrayList<DocumentNode>)lists[len - 1];

        if (lv_weights == null)
            lv_weights = null;
        else
            lv_weights = (ArrayList<DocumentNode>)lists[len - 1];

        return lv_weights;
    }

    final int getTotal(int len) {
        ArrayList<DocumentNode> lv_weights = getList(len);

        if (lv_weights == null)
            return 0;

        int i = 0;

        for (DocumentNode v : lv_weights)
            i += getWeight(v);

        return i;
    }

    final int getTotalWeight() {
        return totalWeight;
    }

    /**
     * Each slot holds an ArrayList<DocumentNode> typed as Object, hence the unchecked casts in
     * add3 and getList.
     */
    private Object[] lists = new Object[6];
    private IndexedList<DocumentNode> weights = new IndexedList<DocumentNode>();
    private int totalWeight = 0;

    LevelCollector() { }
}
