/*
 * Base for single-side border shorthands: a subclass names two longhands, and the computed value
 * is a LinearGradient that pairs the first term of each one's specified value.
 */
package tika.words;

abstract class BorderSideProperty extends RepeatingValueParser
{
    protected BorderSideProperty(String name)
    {
        super(name, false);
    }

    @Override
    protected final PropertyValue computeValue(CssDeclarations specifiedStyle)
    {
        Declaration style;
        Declaration width;
        // A longhand absent from the specified style gives null, which the pair builder leaves
        // out, so the value holds two, one or no terms.
        LinearGradient value = new LinearGradient(
            (style = specifiedStyle.getDeclaration(
                getFirstSide().getName())) != null
                ? style.getValue().getFirstTerm()
                : null,
            (width = specifiedStyle.getDeclaration(
                getSecondSide().getName())) != null
                ? width.getValue().getFirstTerm()
                : null);
        return value;
    }

    protected abstract FamilyRule getFirstSide();

    protected abstract FamilyRule getSecondSide();

    private SymbolHandle[] subProperties;

    @Override
    protected final SymbolHandle[] getLonghands()
    {
        if (subProperties != null)
            return subProperties;
        // Built on the first call and then reused, in first-then-second order, each with the flag
        // false.
        subProperties = new SymbolHandle[]{
            new SymbolHandle(getFirstSide(), false), 
            new SymbolHandle(getSecondSide(), false)};
        return subProperties;
    }
}
