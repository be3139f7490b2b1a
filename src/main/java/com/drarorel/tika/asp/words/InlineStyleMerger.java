/*
 * Adapts the inline style filter to node mapping: mapNode hands each target and source pair to
 * processRange, and applyStyle strips from the target whatever matches the source.
 */
package com.drarorel.tika.asp.words;

final class InlineStyleMerger extends InlineStyleFilter implements NodeMapper {
    public InlineStyleMerger(StyleCollection styles, boolean allStyles) {
        super(44, styles);
        this.preserveUnmatched = allStyles;
    }

    @Override
    public final Node mapNode(Node target, Node source, boolean useTarget, NodePairListener options) throws Exception {
        return this.processRange(target, source);
    }

    @Override
    protected final void applyStyle(Inline target, Inline source) {
        this.stripMatching(target, source);
    }

    @Override
    protected final boolean shouldStrip(int nodeType, Object sourceStyleId, Inline target) {
        // When the constructor flag is true every candidate is stripped; otherwise the base rule
        // or isAutoFontValue decides.
        return this.preserveUnmatched || super.shouldStrip(nodeType, sourceStyleId, target) || isAutoFontValue(nodeType, sourceStyleId);
    }

    private boolean preserveUnmatched;
}
