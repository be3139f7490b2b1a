/*
 * Decides whether an element renders as a block, first from its display declaration and otherwise
 * from its tag name. It also maps display keywords to small integer codes. isBlockInContext builds
 * a style tracker from the given rule groups, replays the node's getNext chain through it in
 * reverse, and then applies the same display test to the resulting style.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.ObjectStack;

import java.util.Collection;
import java.util.HashMap;

final class DisplayRules {
    DisplayRules(ParserFactory parser) {
        this.parser = parser;
    }
    /**
     * A display declaration other than inherit decides on its own: the result is block unless the
     * value is inline or none, so list-item or table count as block. With no declaration, or with
     * inherit, the tag name from getPrefix is checked instead; for example, display:inherit on a
     * div gives true.
     */
    static boolean isBlockDisplay(FlagHolder node, CssDeclarations style) {
        Declaration display;
        boolean block;
        return (block = ((display = style.getDeclaration("display")) != null && 
            !display.getValue().is(CssValue.INHERIT))) ? (
            !display.getValue().is(CssValue.INLINE) && 
            !display.getValue().is(CssValue.NONE)) : 
            isBlockTag(node.getPrefix());
    }
    /**
     * Returns 0 both when display is absent and when its keyword is not in displayCodes, so those
     * cases read the same as inline. For example, table-cell gives 13.
     */
    static int getDisplayCode(CssDeclarations style) {
        Declaration display;
        if ((display = style.getDeclaration("display")) == null)
            return 0; 
        if (displayCodes.containsKey(display.getValue().getKey()))
            return ((Integer)displayCodes.get(display.getValue().getKey()))
                .intValue(); 
        return 0;
    }
    /**
     * Nodes are pushed while following getNext, so popping renders the last node reached first.
     * For Element4, getNext is the parent, so ancestors are rendered from the root down and node
     * itself comes last, which leaves its style as the tracker's current style.
     */
    final boolean isBlockInContext(FlagHolder node, Collection<RuleGroup> rules) {
        ObjectStack path = new ObjectStack();
        for (XmlNode node1 = node; node1 != null; node1 = node1.getNext())
            path.push(node1); 
        StyleTracker tracker = this.parser.createStyleSheet(rules);
        while (path.size() != 0)
            tracker.renderElement((XmlNode)path.pop()); 
        return isBlockDisplay(node, tracker.currentStyle());
    }
    static boolean isBlockTag(String name) {
        // Every case from 0 to 35 returns true, matching the 36 names given to BLOCK_TAGS; any
        // other lookup result returns false.
        switch (BLOCK_TAGS.lookup(name)) {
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
        case 35:
            return true;
        } 
        return false;
    }
    
    private ParserFactory parser;
    /**
     * Filled once in the static initializer and only read afterwards; getDisplayCode looks up a
     * display value's key here.
     */
    private static HashMap<CssValue, Integer> displayCodes;
    
    static {
        displayCodes = new HashMap<CssValue, Integer>();
        CollectionUtil.put(displayCodes, CssValue.INLINE, Integer.valueOf(0));
        CollectionUtil.put(displayCodes, CssValue.BLOCK, Integer.valueOf(1));
        CollectionUtil.put(displayCodes, CssValue.NONE, Integer.valueOf(2));
        CollectionUtil.put(displayCodes, CssValue.LIST_ITEM, Integer.valueOf(3));
        CollectionUtil.put(displayCodes, CssValue.RUN_IN, Integer.valueOf(4));
        CollectionUtil.put(displayCodes, CssValue.COMPACT, Integer.valueOf(5));
        CollectionUtil.put(displayCodes, CssValue.MARKER, Integer.valueOf(6));
        CollectionUtil.put(displayCodes, CssValue.TABLE, Integer.valueOf(7));
        CollectionUtil.put(displayCodes, CssValue.INLINE_TABLE, Integer.valueOf(8));
        CollectionUtil.put(displayCodes, CssValue.TABLE_ROW_GROUP, Integer.valueOf(9));
        CollectionUtil.put(displayCodes, CssValue.TABLE_HEADER_GROUP, Integer.valueOf(10));
        CollectionUtil.put(displayCodes, CssValue.TABLE_FOOTER_GROUP, Integer.valueOf(11));
        CollectionUtil.put(displayCodes, CssValue.TABLE_ROW, Integer.valueOf(12));
        CollectionUtil.put(displayCodes, CssValue.TABLE_CELL, Integer.valueOf(13));
        CollectionUtil.put(displayCodes, CssValue.TABLE_CAPTION, Integer.valueOf(14));
        CollectionUtil.put(displayCodes, CssValue.INHERIT, Integer.valueOf(15));
    }
    private static final KeywordTable BLOCK_TAGS = new KeywordTable("address", "article", "aside", "audio", "blockquote", "body", 
            "canvas", "div", "dl", "dd", "fieldset", "figcaption", "figure", "footer", "form", "h1", "h2", "h3", 
            "h4", "h5", "h6", "hr", "html", "header", "hgroup", "li", "noscript", "ol", "p", "pre", "table", 
            "tfoot", "ul", "video", "xmp", "listing");
}
