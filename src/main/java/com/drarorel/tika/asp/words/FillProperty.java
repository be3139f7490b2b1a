package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

/// <summary>
/// Fill property value
/// </summary>

final class FillProperty extends PropertyDescriptor
{
    ///Creates fill property
    ///@remark Accepts item types 0, 2 and 6 and the none and inherit keywords
    FillProperty()
    {
        // The default fill is black.
        super("fill", true, CssValueReader.fromColor(Color2.BLACK));
    }

    //Whether the item is an accepted fill value
    @Override
    protected final boolean accepts(CssValue localItemSink)
    {
        // Types 2, 0 and 6 match by type alone. None and inherit are also accepted by keyword.
        boolean pc = localItemSink.getValueType() == 2 ||
                localItemSink.getValueType() == 0 ||
                localItemSink.getValueType() == 6 ||
                localItemSink.matches(CssValue.NONE)
                || localItemSink.matches(CssValue.INHERIT);

        return pc;
    }

}
