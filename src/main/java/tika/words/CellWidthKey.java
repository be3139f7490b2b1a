/*
 * Hash key made of a cell index and a preferred width. Two keys are equal when their index, width
 * type and width value all match, with the values compared through MathUtil.areEqual, so the key
 * can be used in hashed collections.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

class CellWidthKey
{
    CellWidthKey(int index, PreferredWidth preferredSize)
    {
        this.index = index;
        this.preferredWidth = preferredSize;
    }

    private boolean equals(CellWidthKey other)
    {
        if (CollectionUtil.referenceEquals(null, other))
            return false;
        if (CollectionUtil.referenceEquals(this, other))
            return true;

        return this.index == other.index &&
            this.preferredWidth.getType() == other.preferredWidth.getType() &&
            MathUtil.areEqual(this.preferredWidth.getValue(), other.preferredWidth.getValue());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (CollectionUtil.referenceEquals(null, obj))
            return false;
        if (CollectionUtil.referenceEquals(this, obj))
            return true;
        // An exact class check rejects subclasses, which keeps equality symmetric.
        if (obj.getClass() != CellWidthKey.class)
            return false;

        return equals((CellWidthKey) obj);
    }

    @Override
    public int hashCode()
    {
        // The index is multiplied by 397 before the XOR so that keys differing only in index
        // spread apart; e.g. index 2 contributes 794.
        return index * 397 ^ preferredWidth.hashCode();
    }

    int index;
    PreferredWidth preferredWidth;
}
