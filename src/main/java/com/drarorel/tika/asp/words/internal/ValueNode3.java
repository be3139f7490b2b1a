/*
 * Holds the single colour of a solid fill and keeps it non-null through both the constructor and
 * the setter, so isEmpty can ask the colour directly.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A solid fill (fill type 0): one colour over the whole shape.
 */
public class ValueNode3 extends FillFormat2
{
    /**
     * The colour passes through the setter so that a null colour throws here.
     */
    public ValueNode3(Color2 value)
    {
        super(0);
        setValue(value);
    }

    public final Color2 getValue()
    {
        return value;
    }

    public final void setValue(Color2 value)
    {
        if (value == null)
        {
            throw new NullPointerException("value");
        }
        this.value = value;
    }

    /**
     * The fill of the empty colour paints nothing.
     */
    @Override
    public final boolean isEmpty()
    {
        return value.isEmpty();
    }

    @Override
    public final void applyTransform(Transformer transformer)
    {
        // Replaces the colour with the transformer's result, while the fill object itself stays
        // the same instance.
        value = transformer.transform(value);
    }

    private Color2 value;
}
