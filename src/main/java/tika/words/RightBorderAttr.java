/*
 * Defines the "border-right" shorthand by naming the right width, style and color longhands from
 * borders for ThreeSideShorthand to fill.
 */
package tika.words;

final class RightBorderAttr extends ThreeSideShorthand
{
    private CssPropertySet borders;

    RightBorderAttr(CssPropertySet borders)
    {
        super("border-right");
        this.borders = borders;
    }

    @Override
    protected final FamilyRule getWidthProperty()
    {
        return borders.getBorderRightWidth();
    }

    @Override
    protected final FamilyRule getStyleProperty()
    {
        return borders.getBorderRightStyle();
    }

    @Override
    protected final FamilyRule getColorProperty()
    {
        return borders.getBorderRightColor();
    }

}
