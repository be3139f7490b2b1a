/*
 * Walks a CursorRange and hands each leaf, and each composite at its exit, to filterNode together
 * with the stored NodeMapper and the fixed arguments null, false, true.
 */
package com.drarorel.tika.asp.words;

final class RangeShadingVisitor extends RangeNodeWalker {
    RangeShadingVisitor(CursorRange range, NodeMapper context) {
        super(range);
        this.visitorContext = context;
    }

    final void runVisit() throws Exception {
        walk();
    }

    @Override
    protected final void onLeaf() throws Exception {
        visitCurrentNode();
    }

    @Override
    protected final void onCompositeExit() throws Exception {
        visitCurrentNode();
    }

    private void visitCurrentNode() throws Exception {
        filterNode(getCurrentNode(), this.visitorContext, null, false, true);
    }

    private NodeMapper visitorContext;
}
