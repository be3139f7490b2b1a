/*
 * Wraps one vertical-align value, passed in directly or looked up in a set of CSS declarations.
 */
package tika.words;

// Holds the value of the "vertical-align" property.
final class VerticalAlignHolder
{

    VerticalAlignHolder(CssDeclarations declarations)
    {
        Declaration declaration;

        // Without that declaration cell stays null, which getCell then returns.
        if ((declaration = declarations.getDeclaration("vertical-align")) != null)
            cell = declaration.getValue();
    }


    VerticalAlignHolder(PropertyValue value)
    {
        cell = value;
    }


    final PropertyValue getCell()
    {
        return cell;
    }


    private PropertyValue cell;

}
