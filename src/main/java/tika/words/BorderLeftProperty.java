/*
 * The left-side border shorthand: it takes the left width and left style longhands from the shared
 * StyleSheet and hands them to BorderSideProperty.
 */
package tika.words;

final class BorderLeftProperty extends BorderSideProperty
{
    private StyleSheet borders;

    BorderLeftProperty(StyleSheet borders)
    {
        super("-aw-border-left");
        this.borders = borders;
    }

    @Override
    protected final FamilyRule getFirstSide()
    {
        return borders.getAwBorderLeftWidth();
    }

    @Override
    protected final FamilyRule getSecondSide()
    {
        return borders.getAwBorderLeftStyle();
    }
}
