/*
 * Orders CellPosition objects by their stored position through NodeUtils.compare; because the
 * Comparator is raw and casts, any other object type throws ClassCastException.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.Comparator;

final class CellPositionComparator implements Comparator {
    @Override
    public final int compare(Object x, Object y) {
        return comparePositions((CellPosition)x, (CellPosition)y);
    }
    
    private static int comparePositions(CellPosition a, CellPosition b) {
        return NodeUtils.compare(a.getPosition(), b.getPosition());
    }
}
