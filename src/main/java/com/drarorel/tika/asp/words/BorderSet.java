package com.drarorel.tika.asp.words;

/**
 * A DrawingML list style (a:lstStyle): the paragraph properties, with their run properties, of
 * the nine outline levels.
 */
final class BorderSet implements Cloneable
{
    BorderSet()
    {
        for (int i = 0; i < levels.length; i++)
            levels[i] = new ParagraphProperties();
    }

    /**
     * The levels are copied deeply, so the copy can be changed on its own.
     */
    final BorderSet copy()
    {
        BorderSet clone = (BorderSet) memberwiseClone();
        clone.levels = new ParagraphProperties[levels.length];
        for (int i = 0; i < levels.length; i++)
            clone.levels[i] = levels[i].copy();
        return clone;
    }

    /**
     * The properties of one level. The index must be 0 to 8; other values throw
     * ArrayIndexOutOfBoundsException.
     */
    final ParagraphProperties getEdge(int level)
    {
        return levels[level];
    }

    /**
     * True when no level sets anything.
     */
    final boolean isEmpty()
    {
        for (ParagraphProperties level : levels)
            if (level != null && !level.isEmpty())
                return false;
        return true;
    }

    private ParagraphProperties[] levels = new ParagraphProperties[9];

    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException exception)
        {
            throw new IllegalStateException(exception);
        }
    }
}
