package tika.words;

/// <summary>
/// Float property
/// </summary>

final class FloatRule extends Property2
{

    ///Creates float rule
    FloatRule()
    {
        super("float", false, ItemSink.NONE);
    }

    ///<summary>
    ///Apply property to table
    ///</summary>
    ///@param value Value to apply
    ///@param tb Target table
    @Override
    final void applyTable(PropertyValue value, Table tb) throws Exception

    {
        int count = value.getCount();
        ItemSink nb = value.getFirstTerm();
        // Right sets alignment 2 and left sets 0. None leaves alignment alone, but text wrapping
        // is set to 1 for every value.
        if (nb.matchesValue(ItemSink.RIGHT))
            tb.setAlignment(2);
        else if (nb.matchesValue(ItemSink.LEFT))
            tb.setAlignment(0);
        tb.setTextWrapping(1);
    }

    ///<summary>
    ///Whether the nb matches criteria
    ///</summary>
    ///@param nb Item to format
    ///<returns>True if matches criteria</returns>
    @Override
    protected final boolean matches(ItemSink nb)
    {
        return (nb.matchesValue(ItemSink.LEFT)) ||
                nb.matchesValue(ItemSink.RIGHT) ||
                nb.matchesValue(ItemSink.NONE);
    }

    ///<summary>
    ///Apply property to shape
    ///</summary>
    ///@param value Value
    ///@param shape Target Shape
    @Override
    final void applyShape(PropertyValue value, Shape shape)
    {
        // Horizontal rules keep their placement.
        if (shape.isHorizontalRule())
            return;
        // Left and right differ only in attribute 911 (1 versus 3). None leaves the shape
        // untouched.
        if (value.matchesSingle(ItemSink.LEFT))
        {
            shape.setWrapType(2);
            shape.setShapeAttr(911, 1);
            shape.setRelativeVerticalPosition(3);
            shape.setAllowOverlap(false);
        }
        else if (value.matchesSingle(ItemSink.RIGHT))
        {
            shape.setWrapType(2);
            shape.setShapeAttr(911, 3);
            shape.setRelativeVerticalPosition(3);
            shape.setAllowOverlap(false);
        }
    }

}
