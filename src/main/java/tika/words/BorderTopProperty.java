/*
 * The top-side border shorthand: it takes the top width and top style longhands from the shared
 * StyleSheet and hands them to BorderSideProperty.
 */
package tika.words;

final class BorderTopProperty extends BorderSideProperty
{
    private StyleSheet borders;

    BorderTopProperty(StyleSheet borders)
    {
        super("-aw-border-top");
        this.borders = borders;
    }

    @Override
    protected final FamilyRule getFirstSide()
    {
        return borders.getAwBorderTopWidth();
    }

    @Override
    protected final FamilyRule getSecondSide()
    {
        return borders.getAwBorderTopStyle();
    }
}
