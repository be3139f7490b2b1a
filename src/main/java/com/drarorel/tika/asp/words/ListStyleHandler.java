/*
 * Presentational rule for list elements. It declares block display, chooses a list-style-type from
 * how many list ancestors the element has, and sets a start padding. A disc, circle or square type
 * attribute adds its own list-style-type declaration.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class ListStyleHandler extends PresentationalRule {

    @Override
    protected final void applyRule(StyledElement holder, PropertyMapBuilder decls) {
        decls.add(new StyleProperty("display", CssValue.BLOCK));
        int nestingDepth = 0;
        XmlNode node = holder.getParent();
        // Counts ol, ul, dir and menu ancestors starting at the parent and stops at two, since any
        // depth of two or more gives square; a list inside one other list gets circle.
        for (; (node != null) && (nestingDepth < 2); node = node.getParent()) {
            if ("ol".equals(node.getTagName()) || "ul".equals(node.getTagName()) || "dir".equals(node.getTagName()) || "menu".equals(node.getTagName())) {
                nestingDepth++;
            }
        }
        CssValue listStyle = CssValue.DISC;
        switch (nestingDepth) {
            case 0:
                listStyle = CssValue.DISC;
                break;

            case 1:
                listStyle = CssValue.CIRCLE;
                break;

            default:
                listStyle = CssValue.SQUARE;
        }

        decls.add(new StyleProperty("list-style-type", listStyle));

        decls.add(new StyleProperty("-aw-padding-start", new CssLength(36.0D, 4)));

        // An explicit type adds a second list-style-type declaration after the computed one; any
        // other value, including a missing attribute, adds nothing.
        String type = holder.getAttributeValue("type", "");
        switch (listKeywords.indexOf(MessageFormatter.normalize(type))) {
            case 0:
                decls.add(new StyleProperty("list-style-type", CssValue.DISC));
                break;

            case 1:
                decls.add(new StyleProperty("list-style-type", CssValue.CIRCLE));
                break;

            case 2:
                decls.add(new StyleProperty("list-style-type", CssValue.SQUARE));
        }
    }

    private static final KeywordTable listKeywords = new KeywordTable(new String[]{"disc", "circle", "square"});


}
