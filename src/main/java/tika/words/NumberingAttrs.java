/*
 * Holds numbering attributes made of two flags, three parallel 9-slot arrays of bytes, ids and
 * values, and a number-format string. hashCode folds every field into one hash with the multiplier
 * 397. deepCloneComplexAttr gives the copy its own arrays. The getters return the live arrays, so
 * callers edit the entries in place.
 */
package tika.words;

/** NumberingAttrs class. */
final class NumberingAttrs extends RevisionContainer implements ComplexAttribute, Cloneable
{
    NumberingAttrs()
    {
        super("", tika.words.internal.DateTimeValue.DEFAULT);
    }

    @Override
    public final int hashCode()
    {
        // Each flag is hashed first, then every array element in the order bytes, ids, values, so
        // swapping two entries changes the hash.
        int h = tika.words.internal.BoolHash.hash(fromParent) * 397 ^ tika.words.internal.BoolHash.hash(hasOverride);
        for (byte v : bytes)
            h = h * 397 ^ v;
        for (int v : ids)
            h = h * 397 ^ v;
        for (int v : values)
            h = h * 397 ^ v;
        // A null numberFormat is skipped rather than hashed.
        if (numberFormat != null)
            h = h * 397 ^ numberFormat.hashCode();
        return h;
    }

    final boolean isDefault()
    {
        // The result is true when fromParent is set, or when hasNonDefaultId finds an override id
        // other than 23.
        return fromParent || hasNonDefaultId();
    }

    final boolean hasNonDefaultId()
    {
        // Ids are checked only when hasOverride is set. Example: ids all 23 with hasOverride set
        // gives false, and a single 5 gives true.
        if (hasOverride)
        {
            for (int id : ids)
                if (id != 23)
                    return true;
        }
        return false;
    }

    final boolean getFromParent()
    {
        return fromParent;
    }
    final void setFromParent(boolean value)
    {
        fromParent = value;
    }

    final boolean getHasOverride()
    {
        return hasOverride;
    }
    final void setHasOverride(boolean value)
    {
        hasOverride = value;
    }

    final byte[] getBytes()
    {
        // The live array is returned, so changes made through it alter this object and its hash.
        return bytes;
    }

    final int[] getIds()
    {
        return ids;
    }

    final int[] getValues()
    {
        return values;
    }

    final String getNumberFormat()
    {
        return numberFormat;
    }
    final void setNumberFormat(String value)
    {
        numberFormat = value;
    }

    @Override
    @Deprecated
    @ReservedForInternalUse
    public final boolean isInheritedComplexAttr()
    {
        // Always false for this type.
        return false;
    }

    @Override
    public final ComplexAttribute deepCloneComplexAttr()
    {
        // Object.clone is shallow, so the bytes, ids and values arrays are copied separately.
        NumberingAttrs v = (NumberingAttrs)memberwiseClone();
        // numberFormat is a String and is shared by the copy.
        v.bytes = bytes.clone();
        v.ids = ids.clone();
        v.values = values.clone();
        return v;
    }

    private boolean fromParent;
    private boolean hasOverride;
    /**
     * The three arrays are allocated with 9 entries each, and the clone copies keep that length.
     */
    private byte[] bytes = new byte[9];
    private int[] ids = new int[9];
    private int[] values = new int[9];

    private String numberFormat = "";

    private Object memberwiseClone()
    {
        try
        {
            // The class implements Cloneable, so Object.clone does not throw here in practice.
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // The checked exception is wrapped so that callers need not declare it.
            throw new IllegalStateException(e);
        }
    }
}
