package tika.words;

import tika.words.internal.ColorValue;

/// <summary>
/// Fill property value
/// </summary>

final class FillProperty extends Property2
{
    ///Creates fill property
    ///@remark Accepts item types 0, 2 and 6 and the none and inherit keywords
    FillProperty()
    {
        // The default fill is black.
        super("fill", true, new ColorValue3(ColorValue.BLACK));
    }

    //Whether the item is an accepted fill value
    @Override
    protected final boolean matches(ItemSink nb)
    {
        // Types 2, 0 and 6 match by type alone. None and inherit are also accepted by keyword.
        boolean pc = nb.getType() == 2 ||
                nb.getType() == 0 ||
                nb.getType() == 6 ||
                nb.matchesValue(ItemSink.NONE)
                || nb.matchesValue(ItemSink.INHERIT);

        return pc;
    }

}
