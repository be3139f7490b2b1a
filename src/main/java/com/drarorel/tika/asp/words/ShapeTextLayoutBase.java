/*
 * Lays out a paragraph's drawing tree by visiting it. Each paragraph folds its transform into
 * textBuffer and becomes the current paragraph. Each shape node starts a styled segment in a
 * layout that the subclass creates, and its geometry feeds line points, shifted by the shape's
 * margins, into that segment. Curves and subpath ends are ignored.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.ResultVisitor;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;

abstract class ShapeTextLayoutBase extends ImageUtil implements ResultVisitor
{
    protected ShapeTextLayoutBase(ShapeEffectParams shape, int segIndex)
    {
        this.shape = shape;
        this.shapeId = segIndex;
        this.bounds = new Transform();
        this.bounds.translate(this.shape.getMarginLeft(), this.shape.getMarginTop());
    }

    protected Transform textBuffer = new Transform();

    final DrawCanvas layoutParagraph(DrawCanvas paragraph) throws Exception
    {
        return this.layoutParagraphWith(paragraph, false);
    }

    protected abstract SegmentBuffer createLayout();

    final DrawCanvas layoutParagraphWith(DrawCanvas paragraph, boolean inTable) throws Exception
    {
        this.inTable = inTable;
        // A fresh layout, result and text transform on each call, so one instance can lay out
        // several paragraphs in turn.
        this.textBuffer = new Transform();
        this.layout = this.createLayout();
        this.result = new DrawCanvas();
        paragraph.accept(this);
        return this.result;
    }

    private DrawCanvas currentPara;

    @Override
    public void visitParagraph(DrawCanvas paragraph) throws Exception
    {
        if (paragraph.getTransform() != null)
        {
            // Transforms of nested paragraphs multiply together, since textBuffer is only reset on
            // each layout call.
            this.textBuffer.multiply(paragraph.getTransform(), 1);
        }

        this.currentPara = paragraph;
        super.visitParagraph(paragraph);
    }

    @Override
    public void leaveParagraph(DrawCanvas p) throws Exception
    {
        // Shape nodes clear the flag and the base flushPending sets it, so leaving a paragraph
        // flushes unless a flush already happened and no shape node has been visited since.
        if (!this.pendingFlush)
        {
            this.flushPending();
        }

        super.leaveParagraph(p);
    }

    protected boolean pendingFlush;

    protected void flushPending() throws Exception
    {
        this.pendingFlush = true;
    }

    @Override
    public void visitTable(ShapeNode p) throws Exception
    {
        this.pendingFlush = false;
        // The style depends on the fill, on the paragraph visited last and on the segment index
        // given at construction, so currentPara is set only once visitParagraph has run.
        this.layout.setStyle(NodeUtils.resolveStyle(p.getFill(), this.currentPara, this.shapeId));
        this.layout.setBrush(p.getStroke());
        this.layout.beginSegment(this.shape.getZOffset(), p.getStroke(), p.getFill());
        p.getGeometry().accept(this);
        super.visitTable(p);
    }

    @Override
    public final void visitSubpathEnd(Subpath s)
    {
    }

    @Override
    public final void visitLine(LinePath s)
    {
        // bounds holds only the margin translation, so each line's points are offset by the
        // shape's left and top margins before they are appended.
        s.applyTransform(this.bounds);
        this.layout.appendPoints(s.getValues(), this.closed);
    }

    @Override
    public final void visitCurve(CurveSegment su)
    {
    }

    @Override
    public final void visitSubpath(Subpath s)
    {
        // Each line of this subpath is appended with the subpath's closed flag.
        this.closed = s.isClosed();
    }

    protected ShapeEffectParams shape;

    protected int shapeId;

    protected boolean inTable;

    private Transform bounds;

    protected DrawCanvas result;

    protected SegmentBuffer layout;

    private boolean closed;
}
