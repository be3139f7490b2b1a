/*
 * The bottom-side border shorthand: it takes the bottom width and bottom style longhands from the
 * shared StyleSheet and hands them to BorderSideProperty.
 */
package tika.words;

final class BorderBottomProperty extends BorderSideProperty
{
    private StyleSheet borders;

    BorderBottomProperty(StyleSheet borders)
    {
        super("-aw-border-bottom");
        this.borders = borders;
    }

    @Override
    protected final FamilyRule getFirstSide()
    {
        return borders.getAwBorderBottomWidth();
    }

    @Override
    protected final FamilyRule getSecondSide()
    {
        return borders.getAwBorderBottomStyle();
    }
}
