/*
 * Base for rewriting the run formatting of a new node from an existing one: when both are inlines,
 * the new run properties are cleared and the subclass's applyStyle fills or strips them using the
 * old inline. For structured document tags that are not inlines, both subtrees are walked side by
 * side and inline pairs are processed in step. Subclasses decide per attribute key, through
 * shouldStrip, whether a value is redundant against the style.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

abstract class InlineStyleFilter {

    /* main methods */

    protected InlineStyleFilter(int styleIdx, StyleCollection styles) {
        // The style is resolved once here and may be null, in which case matchesStyleValue reports
        // no match.
        style = styles.getByIdentifier(styleIdx, true);
    }

    protected abstract void applyStyle(Inline source, Inline target) throws Exception;

    protected final Node processRange(Node existingRange, Node newRange)
            throws Exception {
        if (!copyInlineStyle(existingRange, newRange)) {
            // Non-inline nodes other than structured document tags are returned unchanged.
            if (existingRange.getNodeType() != NodeType.STRUCTURED_DOCUMENT_TAG) return newRange;
            RangeNodeIterator oldWalker = (RangeNodeIterator) new CursorRange(existingRange, existingRange).iterator();
            RangeNodeIterator newWalker = (RangeNodeIterator) new CursorRange(newRange, newRange).iterator();
            // Both iterators advance together and pair nodes by position; the walk stops when
            // either side runs out, and pairs that are not both inline are skipped.
            while (oldWalker.search(true, true)) {
                if (!newWalker.search(true, true)) break;
                copyInlineStyle(oldWalker.getCurrentNode(), newWalker.getCurrentNode());
            }
        }
        return newRange;
    }
    /**
     * If both oldNode and newNode are Inline, applies new formatting derived
     * from oldNode to newNode
     */
    private boolean copyInlineStyle(Node oldNode, Node newNode) throws Exception {
        Inline oldInline = NodeUtils.castTo(oldNode, Inline.class);
        Inline newInline = NodeUtils.castTo(newNode, Inline.class);
        if (oldInline == null || newInline == null) return false;
        resetRunProps(newInline);
        applyStyle(oldInline, newInline);
        return true;
    }

    private static void resetRunProps(Inline inline) {
        inline.getRunProperties().clearAttributes();
        inline.getRunProperties().remove(14);
    }
    
    
    protected final void stripMatching(Inline oldNode, Inline newNode) {
        // Keys are chosen from the old inline's own properties and then removed from the new
        // inline's properties; a -1 slot means keep.
        int[] keysToRemove = collectMatching(oldNode);
        removeKeys(newNode.getRunProperties(), keysToRemove);
    }

    /**
     * Collects the keys of the run props defined on {@code oldInline} that
     * should be stripped; other positions hold -1
     */
    private int[] collectMatching(Inline oldInline) {
        RunAttrCollection oldProps = oldInline.getRunProperties();
        int[] result = new int[oldProps.getCount()];
        for (int i = 0; i < oldProps.getCount(); i++) {
            int key = oldProps.keyAt(i);
            result[i] = shouldStrip(key, oldProps.getOwn(key), oldInline) ? key : -1;
        }
        return result;
    }

    /**
     * An attribute is stripped when its key is exempt, when its value equals what the inline's
     * font style resolves, or when it is a BoolEx matched against a style; otherwise it stays.
     */
    protected boolean shouldStrip(int key, Object value, Inline inline) {
        if (!isExemptKey(key) && !matchesNodeValue(key, value, inline)
                && !matchesBoolStyle(key, value, inline)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for keys 230 and 240 when the value is a theme font
     * reference with id 131076
     */
    protected static boolean isAutoFontValue(int key, Object value) {
        switch (key) {
        case 230:
        case 240: return isAutoThemeFont(value);
        case 235:
        case 270:
            return false;
        default: return false;
        }
    }
    private static boolean isAutoThemeFont(Object value) {
        FontRef fontRef = NodeUtils.castTo(value, FontRef.class);
        if (fontRef == null) return false;
        if (!fontRef.isThemeFont()) return false;
        return fontRef.getThemeFontId() == 131076;
    }

    /**
     * Returns true for attributes that are skipped unconditionally
     */
    protected static boolean isExemptKey(int key) {
        return key == 190 || key == 350
                || key == 50;
    }

    private static boolean matchesNodeValue(int key, Object value, Inline node) {
        return NodeUtils.valuesEqual(value, node.getFont().getStyle().resolveAttr(key, true));
    }

    private boolean matchesBoolStyle(int key, Object value, Inline inline) {
        // Only BoolEx values qualify: one passes when the inline's font style resolves the key to
        // BoolEx.TRUE, or else when the filter's own style gives the inline's run value.
        if (!(value instanceof BoolEx)) return false;
        BoolEx styleValue = (BoolEx) inline.getFont().getStyle().resolveAttr(key, false);
        if (styleValue != BoolEx.TRUE && !matchesStyleValue(key, inline)) return false;
        return true;
    }

    protected final boolean matchesStyleValue(int key, Inline node) {
        if (style == null) return false;
        Object styleValue = style.resolveAttr(key, true);
        Object nodeValue = node.getFont().getRunAttr(key);
        return nodeValue.equals(styleValue);
    }


    private static void removeKeys(AttrCollection props, int[] keys) {
        for (int key : keys) {
            if (key != -1) props.remove(key);
        }
    }
    protected final Style getStyle() { return style; }

    private Style style;
}
