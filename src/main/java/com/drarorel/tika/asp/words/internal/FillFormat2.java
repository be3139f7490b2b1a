package com.drarorel.tika.asp.words.internal;

/**
 * The paint that fills a shape. The fill type tells the kinds apart: 0 a solid colour
 * (ValueNode3), 1 a two-colour pattern (ColorPairEffect), 2 an image, 3 a linear gradient and 4 a
 * path gradient.
 */
public abstract class FillFormat2 implements Cloneable
{
    protected FillFormat2(int fillType)
    {
        this.fillType = fillType;
    }

    /**
     * A fill that paints nothing: the solid fill of the empty colour.
     */
    public static FillFormat2 createEmpty()
    {
        return new ValueNode3(Color2.EMPTY);
    }

    public final int getFillType()
    {
        return fillType;
    }

    /**
     * Whether the fill paints nothing. Only a solid fill can be empty, and it tells so itself;
     * every other kind paints.
     */
    public boolean isEmpty()
    {
        return false;
    }

    /**
     * A copy that can be changed without changing this fill; kinds that hold mutable parts copy
     * them too.
     */
    public FillFormat2 copy()
    {
        try
        {
            return (FillFormat2) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // FillFormat2 implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces the colours of the fill with what the transformer makes of them.
     */
    public abstract void applyTransform(Transformer transformer);

    private final int fillType;
}
