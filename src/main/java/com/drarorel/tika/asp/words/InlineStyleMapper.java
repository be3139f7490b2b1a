/*
 * Node mapper that carries an existing inline's formatting onto a new node by stripping every run
 * attribute that the base filter or this class marks as redundant.
 */
package com.drarorel.tika.asp.words;

final class InlineStyleMapper extends InlineStyleFilter implements NodeMapper {

    InlineStyleMapper(int styleIdx, StyleCollection styles) {
        super(styleIdx, styles);
    }

    @Override
    public final Node mapNode(Node unused1, Node parameter, boolean unused2,
            NodePairListener unused3) throws Exception {
        // Only the first two nodes reach processRange; the flag and listener are not used.
        return processRange(unused1, parameter);
    }

    @Override
    protected final void applyStyle(Inline source, Inline target) {
        stripMatching(source, target);
    }

    @Override
    protected final boolean shouldStrip(int attrId, Object value, Inline node) {
        if (!isExcludedKey(attrId) && !super.shouldStrip(attrId, value, node)
                && !isAutoFontValue(attrId, value)) {
            return false;
        }
        return true;
    }

    private static boolean isExcludedKey(int key) {
        if (key == 130) return true;
        return false;
    }

}
