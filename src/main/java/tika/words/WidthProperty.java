/*
 * Declares width with AUTO as default, validates non-negative lengths, and applies a width to a
 * cell or a shape through NodeUtils.toPreferredWidth; allowAuto is passed on to isLengthValue.
 */
package tika.words;

final class WidthProperty extends Property2
{

    WidthProperty(boolean allowAuto)
    {
        super("width", false, ItemSink.AUTO);

        this.allowAuto = allowAuto;
    }

    @Override
    protected final boolean isValidValue(ItemSink term)
    {
        if (term.matchesSingle(ItemSink.AUTO))
            return true;

        boolean isLength;

        // A type-5 or length term passes only with a number of at least 0, so -1 is rejected.
        if ((isLength = (term.getValueType() == 5) || term.isLengthValue(allowAuto)) && (term.getNumber() >= 0.0))
            return true;

        return false;
    }


    @Override
    final void applyToCell(PropertyValue value, CellFormat cellFormat)
    {
        value.getCount();

        PreferredWidth preferredWidth;

        // A null conversion leaves the cell's preferred width as it was.
        if ((preferredWidth = NodeUtils.toPreferredWidth(value)) != null)
            cellFormat.setPreferredWidth(preferredWidth);
    }


    @Override
    final void applyToShape(PropertyValue value, Shape shape)
    {
        value.getCount();

        PreferredWidth width = NodeUtils.toPreferredWidth(value);
        if (width == null)
            return;

        switch (width.getType())
        {
            case 1:
                break;

            // The ancestor Section is fetched before the sign check; a percent of 25 on a client
            // width of 400 stores 25 and sets the raw width to 100, reading the percent back from
            // the shape.
            case 2:
                Section clientSection = (Section)shape.getAncestor(2);

                if (width.getValue() >= 0.0)
                {
                    Shape sameShape1 = shape;

                    shape.getShapeProps().getRelativeSize().setWidthPercent(width.getValue());

                    double clientWidth = clientSection.getPageSetup().getClientWidth();

                    Shape sameShape = shape;

                    shape.setWidthRaw(clientWidth * shape.getShapeProps().getRelativeSize().getWidthPercent() / 100.0);
                }
                break;

            // A non-negative absolute width becomes the raw width and the relative width is reset
            // to 0; type 1 and negative values change nothing.
            case 3:
                if (width.getValue() >= 0.0)
                {
                    shape.setWidthRaw(width.getValue());

                    Shape sameShape = shape;

                    shape.getShapeProps().getRelativeSize().setRelativeWidth(0.0);
                }
                break;
        }
    }


    private boolean allowAuto;
}
