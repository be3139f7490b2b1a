package com.drarorel.tika.asp.words;

/**
 * When allStyles is set every source style is kept; otherwise only those the base class keeps or
 * that are in use.
 */
final class InlineStyleMerger extends StyleCopier implements NodeMapper {
    public InlineStyleMerger(StyleCollection styles, boolean allStyles) {
        super(44, styles);
        this.preserveUnmatched = allStyles;
    }

    @Override
    public final Node mapNode(Node target, Node source, boolean useTarget, NodePairListener options) throws Exception {
        return this.copyNode(target, source);
    }

    @Override
    protected final void mergeInline(Inline target, Inline source) {
        this.copyInlineStyle(target, source);
    }

    @Override
    protected final boolean shouldKeep(int nodeType, Object sourceStyleId, Inline target) {
        return this.preserveUnmatched || super.shouldKeep(nodeType, sourceStyleId, target) || this.isStyleUsed(nodeType, sourceStyleId);
    }

    private boolean preserveUnmatched;
}
