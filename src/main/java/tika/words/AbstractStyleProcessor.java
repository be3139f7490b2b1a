/*
 * Walks a canvas tree as a visitor and turns each shape into calls on a PathBuilder2 that the
 * subclass creates. The output goes into a fresh Canvas2. process stores the flag, creates the
 * writer and result, then hands itself to the canvas. Canvas visits multiply their matrices into
 * pendingState and record the current canvas as the context for stroke creation. Each shape visit
 * clears dirty, sets the writer's stroke and fill, starts a segment and then visits the shape's
 * transform, where geometry callbacks add points. Polyline points are moved by the style's
 * left/top translation before they reach the writer.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.Drawer;
import tika.words.internal.ImageField;
import tika.words.internal.ShapeElement;

abstract class AbstractStyleProcessor extends ImageField implements Drawer
{
    /**
     * initialState is a translation by the style's left and top, applied to every polyline later;
     * zOrder is kept as level and passed to stroke creation for each shape.
     */
    protected AbstractStyleProcessor(LayoutStyle style, int zOrder)
    {
        this.style = style;
        this.level = zOrder;
        this.initialState = new tika.words.internal.Matrix();
        this.initialState.translate(this.style.getLeft(), this.style.getTop());
    }

    private Canvas2 input;
    protected Canvas2 result;

    protected PathBuilder2 writer;
    protected tika.words.internal.Matrix pendingState = new tika.words.internal.Matrix();
    protected LayoutStyle style;
    protected int level;
    private tika.words.internal.Matrix initialState;

    protected boolean dirty;
    private boolean closed;
    protected boolean flag;

    final Canvas2 processDefault(Canvas2 canvas) throws Exception
    {
        return this.process(canvas, false);
    }

    final Canvas2 process(Canvas2 canvas, boolean flag) throws Exception
    {
        this.flag = flag;
        this.writer = createWriter();
        this.result = new Canvas2();
        // The visit methods below fire during this call, so writer and result must already be set.
        canvas.accept(this);
        return result;
    }

    protected abstract PathBuilder2 createWriter();

    @Override
    public void visit(Canvas2 canvas) throws Exception
    {
        // pendingState is not reset in this class, so nested canvas matrices accumulate into it
        // for the life of the processor.
        if (canvas.getMatrix() != null)
            this.pendingState.multiply(canvas.getMatrix(), 1);

        this.input = canvas;
        super.visit(canvas);
    }

    @Override
    public void endVisit(Canvas2 canvas) throws Exception
    {
        // markDirty is called when the flag is clear, which holds after any shape visit in this
        // canvas, since each shape visit clears it.
        if (!this.dirty)
            this.markDirty();

        super.endVisit(canvas);
    }

    @Override
    public void visit(ShapeElement shape) throws Exception
    {
        this.dirty = false;

        this.writer.setStroke(
            NodeUtils.createStroke(
                shape.getFill(),
                input,
                level));

        this.writer.setFill(shape.getGeometry());
        this.writer.startSegment(
            this.style.getTopMargin(),
            shape.getGeometry(),
            shape.getFill());

        // Upon PathGeometry visit, the PathBuilder is allowed to inspect geometry
        // and append contour points, etc. to the path.
        shape.getTransform().accept(this);

        super.visit(shape);
    }

    protected void markDirty() throws Exception
    {
        this.dirty = true;
    }

    @Override
    public final void visit(tika.words.internal.Polyline geometry)
    {
        // closed comes from the GeometryPath visited most recently and is false before the first
        // one.
        geometry.transform(initialState);
        this.writer.addPoints(geometry.getPoints(), closed);
    }

    @Override
    public final void visit(tika.words.internal.CubicCurve geometry)
    {
    }

    @Override
    public final void visit(tika.words.internal.GeometryPath segment)
    {
        this.closed = segment.isClosed();
    }

    @Override
    public final void drawItem(tika.words.internal.GeometryPath item)
    {
    }
}
