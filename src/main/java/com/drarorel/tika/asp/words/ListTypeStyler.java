/*
 * Makes the element a block and picks its list-style-type from how many ol, ul, dir or menu
 * elements enclose it: none gives disc, one gives circle, and two or more give square. It also
 * sets -aw-padding-start to a fixed length of 40.
 */
package com.drarorel.tika.asp.words;

final class ListTypeStyler extends PresentationalRule
{
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
    {
        properties.replace(new StyleProperty("display", CssValue.BLOCK));
        // Count enclosing list elements, up to two.
        int level = 0;
        // The loop stops after two matches, because deeper nesting still gives square. Example: a
        // ul whose parent is an ol inside a ul counts 2 and gets square.
        for (XmlNode i = element.getParent(); (i != null) && (level < 2); i = i.getParent()) {
            if (("ol".equals(i.getTagName())) || ("ul".equals(i.getTagName())) ||
                ("dir".equals(i.getTagName())) || ("menu".equals(i.getTagName()))) {
                level++;
            }
        }
        CssValue value;
        switch (level)
        {
        case 0:
            value = CssValue.DISC;
            break;
        case 1:
            value = CssValue.CIRCLE;
            break;
        default:
            value = CssValue.SQUARE;
            break;
        }
        properties.replace(new StyleProperty("list-style-type", value));
        properties.replace(new StyleProperty("-aw-padding-start", new CssLength(40.0D, 6)));
    }
}
