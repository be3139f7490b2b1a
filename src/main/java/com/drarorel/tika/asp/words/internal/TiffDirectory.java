/*
 * Stores the fields in a TreeMap keyed by tag, so getTags comes out sorted. Arrays are cloned both
 * when set and when read, so callers never share the stored arrays.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.TreeMap;

/**
 * One image file directory of a TIFF file: its fields by tag number, each the list of values the
 * field holds (numbers widened to long), kept in ascending tag order as TIFF stores them.
 */
public final class TiffDirectory
{
    public TiffDirectory()
    {
    }

    /** Sets the values of the field with the given tag, replacing any it had. */
    public void setField(int tag, long[] values)
    {
        // Null is rejected instead of being stored, so a null from getField always means the tag
        // is absent.
        if (values == null)
            throw new NullPointerException("values");
        fields.put(tag, values.clone());
    }

    /** The values of the field with the given tag, or null when the directory has no such field. */
    public long[] getField(int tag)
    {
        long[] values = fields.get(tag);
        return values == null ? null : values.clone();
    }

    /** The first value of the field, or defaultValue when the field is missing or empty. */
    public long getValue(int tag, long defaultValue)
    {
        long[] values = fields.get(tag);
        // An empty array can be stored, and getValue treats it like a missing field: after
        // setField(5, new long[0]), getValue(5, 7) gives 7.
        return values == null || values.length == 0 ? defaultValue : values[0];
    }

    public boolean containsTag(int tag)
    {
        return fields.containsKey(tag);
    }

    /** The tags of the fields, in ascending order. */
    public int[] getTags()
    {
        int[] tags = new int[fields.size()];
        int i = 0;
        for (Integer tag : fields.keySet())
            tags[i++] = tag;
        return tags;
    }

    private final TreeMap<Integer, long[]> fields = new TreeMap<Integer, long[]>();
}
