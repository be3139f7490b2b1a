/*
 * Defines the "border-left" shorthand by naming the left width, style and color longhands from
 * borders for ThreeSideShorthand to fill.
 */
package tika.words;

final class LeftBorderAttr extends ThreeSideShorthand
{
    private CssPropertySet borders;

    LeftBorderAttr(CssPropertySet borders)
    {
        super("border-left");
        this.borders = borders;
    }

    @Override
    protected final FamilyRule getWidthProperty()
    {
        return borders.getBorderLeftWidth();
    }

    @Override
    protected final FamilyRule getStyleProperty()
    {
        return borders.getBorderLeftStyle();
    }

    @Override
    protected final FamilyRule getColorProperty()
    {
        return borders.getBorderLeftColor();
    }
}
