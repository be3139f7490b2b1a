/*
 * Base for chart points that hold a growable list of raw values and an optional owner cache that
 * is told when values change.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;

abstract class ValueListBase extends ChartValuePoint implements Cloneable {
    protected ValueListBase(int paramInt1, int paramInt2) {
        super(paramInt1, paramInt2);
    }

    @Override
    final ChartValuePoint clonePoint() {
        ValueListBase localValueListBase = (ValueListBase) memberwiseClone();
        // The clone gets a new list holding the same element objects, and its owner is cleared so
        // its edits do not mark the original's cache as modified.
        localValueListBase.values = new ArrayList<>();
        for (Object localObject : this.values) {
            NodeUtils.addToList(localValueListBase.values, localObject); }
        localValueListBase.owner = null;
        return localValueListBase;
    }

    final void setValueAt(Object paramObject, int paramInt) {
        if (paramInt >= 0) {
            // A non-negative index pads with nulls up to it, e.g. size 2 and index 4 adds nulls at
            // 2, 3 and 4 before setting 4; a negative index appends.
            while (this.values.size() <= paramInt) {
                NodeUtils.addToList(this.values, (Object) null); }
            this.values.set(paramInt, paramObject);
        } else {
            NodeUtils.addToList(this.values, paramObject);
        }
        // The owner, if any, is told after every write.
        if (this.owner != null) {
            this.owner.markModified();
        }
    }

    final void setOwner(ChartValueCache paramChartSeries2) {
        this.owner = paramChartSeries2;
    }

    /**
     * Returns the live list, so writes through it bypass the owner notification.
     */
    final ArrayList<Object> getValues() {
        return this.values;
    }

    @Override
    final int getSize() {
        return this.values.size();
    }

    private ArrayList<Object> values = new ArrayList<>();
    private ChartValueCache owner;

    @Override
    protected final Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
