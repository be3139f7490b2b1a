/*
 * Orders package part names so that the content types part, the root relationships part and the
 * main document part come first, in that order. Every other name follows, sorted by name
 * comparison.
 */
package com.drarorel.tika.asp.words;

import java.util.Comparator;
import java.util.HashMap;

final class PartNameComparator implements Comparator
{
    // Known parts come first in a fixed order; all others sort by name.
    private static int comparePartOrder(final String name1, final String name2) {
        if (name1 == null || name2 == null) {
            return com.drarorel.tika.asp.words.internal.MessageFormatter.compare(name1, name2);
        }
        // Unlisted names get rank 3, after the listed ranks 0 to 2. For /word/styles.xml against
        // /_rels/.rels the ranks are 3 and 1, so the relationships part sorts first.
        final int order1 = com.drarorel.tika.asp.words.internal.NodeUtils.getValueOrDefault(PartNameComparator.partOrder, name1, 3);
        final int order2 = com.drarorel.tika.asp.words.internal.NodeUtils.getValueOrDefault(PartNameComparator.partOrder, name2, 3);
        if (order1 == order2) {
            return com.drarorel.tika.asp.words.internal.MessageFormatter.compare(name1, name2);
        }
        return com.drarorel.tika.asp.words.internal.NodeUtils.compareInts(order1, order2);
    }
    
    private static HashMap<String, Integer> buildPartOrder() {
        final HashMap<String, Integer> order = new HashMap<String, Integer>();
        order.put("/[Content_Types].xml", 0);
        order.put("/_rels/.rels", 1);
        order.put("/word/document.xml", 2);
        return order;
    }
    
    @Override
    public final int compare(final Object x, final Object y) {
        // Both arguments are cast to String, so any other type throws ClassCastException.
        return comparePartOrder((String)x, (String)y);
    }
    
    private static HashMap<String, Integer> partOrder;
    
    static {
        PartNameComparator.partOrder = buildPartOrder();
    }
}
