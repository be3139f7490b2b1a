/*
 * Defines the "border-top" shorthand by naming the top width, style and color longhands from
 * borders for ThreeSideShorthand to fill.
 */
package tika.words;

final class TopBorderAttr extends ThreeSideShorthand
{
    private CssPropertySet borders;

    TopBorderAttr(CssPropertySet borders)
    {
        super("border-top");
        this.borders = borders;
    }

    @Override
    protected final FamilyRule getWidthProperty()
    {
        return borders.getBorderTopWidth();
    }

    @Override
    protected final FamilyRule getStyleProperty()
    {
        return borders.getBorderTopStyle();
    }

    @Override
    protected final FamilyRule getColorProperty()
    {
        return borders.getBorderTopColor();
    }

}
