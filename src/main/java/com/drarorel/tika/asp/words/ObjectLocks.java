/*
 * Stores the fourteen three-state lock flags of one DrawingML locking element in a Boolean array
 * indexed by flag number, together with the element's extension list. Readers set flags with
 * setFlag or putValue. Callers test a flag with isSet, or read the raw value with getAttrValue to
 * tell unset from false. copy gives an independent set of flags but shares the extensions.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

/**
 * The locking attributes of a DrawingML shape, picture, group, connector or graphic frame
 * (spLocks, picLocks, grpSpLocks, cxnSpLocks, graphicFrameLocks) with the extension list of the
 * element. Each lock is three-state: unset (null), true or false. The flag numbers are:
 * 0 noGrp, 1 noSelect, 2 noRot, 3 noChangeAspect, 4 noMove, 5 noResize, 6 noEditPoints,
 * 7 noAdjustHandles, 8 noChangeArrowheads, 9 noChangeShapeType, 10 noDrilldown, 11 noUngrp,
 * 12 noCrop, 13 noTextEdit.
 */
final class ObjectLocks
{
    static final int FLAG_COUNT = 14;

    /**
     * Sets the lock with the given flag number.
     */
    final void setFlag(int flag, boolean value)
    {
        // A flag number outside 0 to 13 throws ArrayIndexOutOfBoundsException; the boolean is
        // boxed, so the slot is no longer null once set.
        values[flag] = value;
    }

    /**
     * Sets the lock with the given flag number; the same as setFlag.
     */
    final void putValue(int flag, boolean value)
    {
        setFlag(flag, value);
    }

    /**
     * The lock with the given flag number, or null when it was never set.
     */
    final Object getAttrValue(int flag)
    {
        return values[flag];
    }

    /**
     * True when the lock is set and true.
     */
    final boolean isSet(int flag)
    {
        // Comparing against Boolean.TRUE treats both null and false as not set, so here an absent
        // lock reads the same as an explicit false.
        return Boolean.TRUE.equals(values[flag]);
    }

    final EndMarkerMap<DrawingElement> getExtensions()
    {
        return extensions;
    }

    final void setExtensions(EndMarkerMap<DrawingElement> value)
    {
        extensions = value;
    }

    /**
     * A copy with its own lock values; the extension list is shared.
     */
    final ObjectLocks copy()
    {
        ObjectLocks copy = new ObjectLocks();
        System.arraycopy(values, 0, copy.values, 0, FLAG_COUNT);
        copy.extensions = extensions;
        return copy;
    }

    private final Boolean[] values = new Boolean[FLAG_COUNT];
    private EndMarkerMap<DrawingElement> extensions;
}
