/*
 * Forwards every visit and leave callback of ImageUtil, unchanged, to a delegate visitor, and
 * returns the delegate's answer from visitBlock. All forwarding methods are final except
 * visitParagraph and leaveParagraph, so subclasses can intercept only paragraph events and still
 * reach the delegate through super. setDelegate must run before the first callback, because the
 * delegate field starts null and each forward dereferences it.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class DelegatingVisitor extends ImageUtil {
    /**
     * Receiver of all forwarded calls; setDelegate may swap it between callbacks.
     */
    private ImageUtil delegate;

    public final void setDelegate(ImageUtil delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void visitSection(PageCanvas node) throws Exception {
        this.delegate.visitSection(node);
    }

    @Override
    public final void leaveSection(PageCanvas node) throws Exception {
        this.delegate.leaveSection(node);
    }

    @Override
    public void visitParagraph(DrawCanvas node) throws Exception {
        this.delegate.visitParagraph(node);
    }

    @Override
    public void leaveParagraph(DrawCanvas node) throws Exception {
        this.delegate.leaveParagraph(node);
    }

    @Override
    public final void visitAnnotation(Annotation node) throws Exception {
        this.delegate.visitAnnotation(node);
    }

    @Override
    public final void visitTable(ShapeNode node) throws Exception {
        this.delegate.visitTable(node);
    }

    @Override
    public final void visitRow(ImageCanvasSource node) throws Exception {
        this.delegate.visitRow(node);
    }

    @Override
    public final void visitRun(BookmarkName node) throws Exception {
        this.delegate.visitRun(node);
    }

    @Override
    public final void visitHeading(Heading node) throws Exception {
        this.delegate.visitHeading(node);
    }

    @Override
    public final void visitField(FieldStart node) throws Exception {
        this.delegate.visitField(node);
    }

    @Override
    public final void visitFieldEnd(FieldEnd node) throws Exception {
        this.delegate.visitFieldEnd(node);
    }

    @Override
    public final void visitNote(LabelNode node) throws Exception {
        this.delegate.visitNote(node);
    }

    @Override
    public final void visitMath(DrawingRun node) throws Exception {
        this.delegate.visitMath(node);
    }

    @Override
    public final boolean visitBlock(ValueNode node) throws Exception {
        return this.delegate.visitBlock(node);
    }

    @Override
    public final void visitShape(Shape2 node) throws Exception {
        this.delegate.visitShape(node);
    }

    @Override
    public final void leaveShape(Shape2 node) throws Exception {
        this.delegate.leaveShape(node);
    }

    @Override
    public final void visitSymbol(AttributedRun node) throws Exception {
        this.delegate.visitSymbol(node);
    }

    @Override
    public final void leaveSymbol(AttributedRun node) throws Exception {
        this.delegate.leaveSymbol(node);
    }
}
