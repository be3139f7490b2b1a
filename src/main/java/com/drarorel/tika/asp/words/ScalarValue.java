/*
 * Abstract transform that carries one double value. Subclasses supply newInstance, which
 * getParentContext uses to make a copy of the same type with the value set. Equality adds the
 * value to the base check. writeValue emits a prefixed element whose val attribute holds the
 * formatted value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

abstract class ScalarValue extends TransformBase
{
    private double value;

    @Override
    public final ElementContext getParentContext()
    {
        // Only the value is copied onto the fresh subclass instance.
        ScalarValue obj = newInstance();
        obj.value = this.value;
        return  obj;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!super.equals(obj))
            return false;

        return DoubleUtil.areEqual(((ScalarValue)obj).value, this.value);
    }

    @Override
    public int hashCode()
    {
        // The hash combines getLevel with the value's hash rather than calling super.hashCode.
        return getLevel() ^ BooleanHasher.hash(this.value);
    }

    protected abstract ScalarValue newInstance();
    final double getValue()
    {
        return this.value;
    }

    final void setValue(double value)
    {
        this.value = value;
    }

    protected static void writeValue(String name, String prefix, double value, XmlWriter writer)
    {
        // Writer format 2 selects fixed-point formatting, and the val attribute is written only
        // when the formatted value is not empty.
        boolean isFixedPoint = writer.getFormat() == 2;
        String msg = MessageFormatter.format("{0}:{1}", prefix, name);
        writer.writeStartElement(msg);
        writer.writeAttributeIfNotEmpty(DrawingMlNamespaces.qualifyName(prefix, "val"), PercentConverter.formatScale(value, isFixedPoint));
        writer.closeElementNamed(msg);
    }
}
