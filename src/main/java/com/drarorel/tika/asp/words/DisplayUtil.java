/*
 * Decides whether an element is laid out as a block, and maps a display value to a small integer
 * code. isDisplayBlock reads the display declaration of a style that is already computed and falls
 * back to the fixed tag list in BLOCK_TAGS. matches first computes that style by replaying the
 * element's ancestor chain through a style context from the owning factory. getDisplayType and
 * isBlockTag are static lookups into two tables filled once in the static initializer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import java.util.Collection;
import java.util.HashMap;

final class DisplayUtil
{
    DisplayUtil(final StylesheetFactory owner) {
        super();
        this.owner = owner;
    }
    
    /**
     * Any declared value other than inherit that contains neither inline nor inline-block counts
     * as a block, so display:none or display:table-cell gives true. A style with display:inherit
     * is treated like one with no display declaration.
     */
    static boolean isDisplayBlock(final StyledElement element, final PropertySet style) {
        final CssDeclaration si;
        final boolean result;
        // without an explicit display value the tag's default decides
        return result = ((si = style.get("display")) != null && !si.getValue().contains(CssValue.INHERIT)) ? (!si.getValue().contains(CssValue.INLINE) && !si.getValue().contains(CssValue.INLINE_BLOCK)) : isBlockTag(element.getTagName());
    }
    
    /**
     * Only the first term of the display value is looked up. A missing declaration and an unlisted
     * keyword both give 0, the same code as inline, so callers cannot tell them apart.
     */
    static int getDisplayType(final PropertySet style) {
        final CssDeclaration si;
        if ((si = style.get("display")) == null) {
            return 0;
        }
        if (DisplayUtil.DISPLAY_TYPES.containsKey(si.getValue().getFirstTerm())) {
            return DisplayUtil.DISPLAY_TYPES.get(si.getValue().getFirstTerm());
        }
        return 0;
    }
    
    final boolean matches(final StyledElement element, final Collection<RuleSet> rules) {
        // Ancestors are pushed from the element up to the root, so popping opens the root first
        // and the element last, each element inside its parents.
        final ObjectStack<XmlNode> ancestors = new ObjectStack<XmlNode>();
        XmlNode ancestor = element;
        while (ancestor != null) {
            ancestors.push(ancestor);
            ancestor = ancestor.getParent();
        }
        final CssStyleStack context = this.owner.createContext(rules);
        while (ancestors.size() > 0) {
            context.openElement(ancestors.pop());
        }
        // After the last openElement, currentStyle is the computed style of the element itself.
        return isDisplayBlock(element, context.currentStyle());
    }
    
    /**
     * Cases 0 to 35 cover every entry of BLOCK_TAGS, so a tag is a block exactly when it is in
     * that table. Any other index gives false, so a tag added to the table also needs a new case
     * label.
     */
    static boolean isBlockTag(final String tag) {
        switch (DisplayUtil.BLOCK_TAGS.indexOf(tag)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Supplies createContext for matches; the static helpers do not use it.
     */
    private StylesheetFactory owner;
    private static HashMap<CssValue, Integer> DISPLAY_TYPES;
    private static final KeywordTable BLOCK_TAGS;
    
    static {
        // These codes are the values getDisplayType returns, and the callers test them by number
        // (HtmlFlowConverter, HtmlTableModel, TableLayoutBuilder, LayoutStack): 5 and 6 open a table
        // next to the "table" tag, 7 goes with "caption", 8, 11 and 14 with "thead", "tbody" and
        // "tfoot", 9 with "colgroup", 10 with "col", 12 with "tr", 13 with "td", and 15 hides the
        // element. Renumbering an entry changes what every caller receives. inherit has no code.
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES = new HashMap<CssValue, Integer>(), CssValue.INLINE, 0);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.BLOCK, 1);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.INLINE_BLOCK, 2);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.LIST_ITEM, 3);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.RUN_IN, 4);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.TABLE, 5);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.INLINE_TABLE, 6);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.TABLE_CAPTION, 7);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.TABLE_HEADER_GROUP, 8);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.TABLE_COLUMN_GROUP, 9);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.TABLE_COLUMN, 10);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.TABLE_ROW_GROUP, 11);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.TABLE_ROW, 12);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.TABLE_CELL, 13);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.TABLE_FOOTER_GROUP, 14);
        NodeUtils.put(DisplayUtil.DISPLAY_TYPES, CssValue.NONE, 15);
        // Holds 36 tags at positions 0 to 35, the exact range isBlockTag accepts; a tag such as
        // span is absent and so gives false.
        BLOCK_TAGS = new KeywordTable("address", "article", "aside", "audio", "blockquote", "body", "canvas", "div", "dl", "dd", "fieldset", "figcaption", "figure", "footer", "form", "h1", "h2", "h3", "h4", "h5", "h6", "hr", "html", "header", "hgroup", "li", "noscript", "ol", "p", "pre", "table", "tfoot", "ul", "video", "xmp", "listing");
    }
}
