/*
 * mapNode passes each source and target to the inherited processRange. This class supplies
 * applyStyle, which strips matching formatting from the target run and then sets the linked style,
 * and shouldStrip, which widens what gets stripped.
 */
package com.drarorel.tika.asp.words;

/**
 * Formats the runs of a TOC entry that is a hyperlink: they take the character style linked to
 * the entry's level style, and keep only the direct formatting that style does not give (see
 * InlineStyleMapper, which copies the formatting inline instead).
 */
final class CharStyleApplier extends InlineStyleFilter implements NodeMapper {

    CharStyleApplier(int styleIdx, StyleCollection styles) {
        super(styleIdx, styles);
    }

    @Override
    public final Node mapNode(Node source, Node target, boolean forceCopy,
            NodePairListener listener) throws Exception {
        return processRange(source, target);
    }

    @Override
    protected final void applyStyle(Inline source, Inline target) throws Exception {
        stripMatching(source, target);
        // With no level style, or one without a linked style, the target keeps its font style and
        // only the stripping applies.
        Style linked = getStyle() == null ? null : getStyle().getLinkedStyle();
        if (linked != null)
            target.getFont().setStyle(linked);
    }

    @Override
    protected final boolean shouldStrip(int attrId, Object value, Inline node) {
        // Also strips automatic font values, on top of whatever the base class strips.
        return super.shouldStrip(attrId, value, node) || isAutoFontValue(attrId, value);
    }
}
