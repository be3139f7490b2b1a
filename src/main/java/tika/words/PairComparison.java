/*
 * Version-like key of a main value and an optional sub-value, compared against another key with
 * one of five comparison codes. A sub-value below zero means none. The sub-values take part only
 * when both keys have one. Keys of any other type are never compatible.
 */
package tika.words;

class PairComparison extends VbaRefKey
{
    PairComparison(int value)
    {
        this.value = value;
        // -1 marks the sub-value as absent. Since hasSubValue tests >= 0, any negative value
        // passed to the second constructor is also treated as absent.
        this.subValue = -1;
    }
    PairComparison(int value, int subValue)
    {
        this.value = value;
        this.subValue = subValue;
    }

    private boolean hasSubValue()
    {
        return subValue >= 0;
    }

    @Override
    final boolean isCompatible(VbaRefKey other, int comparator)
    {
        // A key that is not a PairComparison gives false for every comparator.
        PairComparison v = tika.words.internal.CollectionUtil.safeCast(other, PairComparison.class);
        if (v == null)
            return false;

        int cmp = compare(v);
        switch (comparator)
        {
            default:
                throw new IllegalStateException();
            // cmp is this key compared with other, so code 1 means this key is greater. Codes 0 to
            // 4 stand for ==, >, >=, < and <=, and any other code throws.
            case 0:
                return cmp == 0;
            case 1:
                return cmp > 0;
            case 2:
                return cmp >= 0;
            case 3:
                return cmp < 0;
            case 4:
                return cmp <= 0;
        }
    }

    @Override
    public String toString()
    {
        String str = tika.words.internal.NumberParser.format(value);
        if (hasSubValue())
            str = tika.words.internal.MessageFormatter.concat(str, '.' + tika.words.internal.NumberParser.format(subValue));
        return str;
    }

    private int compare(PairComparison v)
    {
        int cmp = tika.words.internal.CollectionUtil.compare(value, v.value);
        // If either side lacks a sub-value, only the main values count. Example: 3 and 3.1 compare
        // as equal, while 3.1 and 3.2 do not.
        if (cmp == 0 && hasSubValue() && v.hasSubValue())
            cmp = tika.words.internal.CollectionUtil.compare(subValue, v.subValue);
        return cmp;
    }

    private int value;
    private int subValue;
}
