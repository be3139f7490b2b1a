/*
 * The right-side border shorthand: it takes the right width and right style longhands from the
 * shared StyleSheet and hands them to BorderSideProperty.
 */
package tika.words;

final class BorderRightProperty extends BorderSideProperty
{
    private StyleSheet borders;

    BorderRightProperty(StyleSheet borders)
    {
        super("-aw-border-right");
        this.borders = borders;
    }

    @Override
    protected final FamilyRule getFirstSide()
    {
        return borders.getAwBorderRightWidth();
    }

    @Override
    protected final FamilyRule getSecondSide()
    {
        return borders.getAwBorderRightStyle();
    }
}
