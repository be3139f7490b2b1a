/*
 * The list-style shorthand, built over the three list-style longhand rules that the StyleSheet
 * holds. buildValue looks up each longhand declaration by its rule name and packs the first term
 * of each one found into a ListStyleValue.
 */
package tika.words;

final class ListStyleRule extends RepeatingValueParser
{
    ListStyleRule(StyleSheet style) {
        super("list-style", true);
        styleSheet = style;
    }

    @Override
    protected final PropertyValue buildValue(CssDeclarations declarations)
    {
    	Declaration subtype;
    	Declaration image;
    	Declaration position;
    	
    	ListStyleTypeRule types = styleSheet.getListStyleType();
        subtype = declarations.getDeclaration((types).getName());
        
    	ListStyleImageRule images = styleSheet.getListStyleImage();
    	image = declarations.getDeclaration((images).getName());

    	ListStylePositionRule positions = styleSheet.getListStylePosition();
        position = declarations.getDeclaration((positions).getName());

        // Terms go in the order type, image, position. A longhand with no declaration is passed as
        // null and left out.
        return new ListStyleValue(
            (subtype != null) ? subtype.getValue().getFirstTerm() : null,
            (image != null) ? image.getValue().getFirstTerm(): null,
            (position != null) ? position.getValue().getFirstTerm(): null
        );
    }

    @Override
    protected final SymbolHandle[] getHandles()
    {
        // The array is built on the first call and cached, so every later call returns the same
        // array object.
        if (symbolHandles != null)
            return symbolHandles;

        symbolHandles = new SymbolHandle[]
        {
        	new SymbolHandle(styleSheet.getListStyleType(), false),
        	new SymbolHandle(styleSheet.getListStyleImage(), false),
        	new SymbolHandle(styleSheet.getListStylePosition(), false)
        };

        return symbolHandles;
    }

    private StyleSheet styleSheet;
    private SymbolHandle[] symbolHandles;
}
