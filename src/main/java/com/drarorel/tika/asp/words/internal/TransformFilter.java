/*
 * Copies a shape buffer while moving every point through one Transform3D. The visitor calls come
 * in nesting order: initialize once, then for each shape beginShape, for each contour beginPath
 * followed by its addPoint calls, then endShape, and finally finish. The filter mirrors that
 * nesting in currentShape and currentContour, and output collects the finished shapes and, last,
 * the moved origin.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A stage of the 3D shape pipeline that moves every point of the shapes, and the buffer's origin,
 * through a transform into a new buffer. Shapes keep their kind, layer, paints, normal and the
 * order of their contours; a contour keeps whether it is closed.
 */
public final class TransformFilter extends PathVisitor
{
    public TransformFilter(Transform3D transform)
    {
        this.transform = transform;
    }

    /**
     * The transformed shapes; filled while the filter is connected to a buffer.
     */
    public final ChartSeriesOutput getOutput()
    {
        return output;
    }

    @Override
    public final void initialize(ChartSeriesOutput outlines) throws Exception
    {
        // A fresh buffer for each run, so a filter reused on another buffer does not keep earlier
        // shapes; the origin is remembered here and moved at the end.
        output = new ChartSeriesOutput();
        origin = outlines.getOrigin();
    }

    @Override
    public final void finish() throws Exception
    {
        // The origin goes in after every shape, and only when the source buffer has one.
        if (origin != null)
            output.add(transform.transform(origin));
    }

    @Override
    public final void beginShape(ContourShape shape) throws Exception
    {
        // Only the shape's properties are copied here; its contours arrive through beginPath.
        currentShape = new ContourShape(shape.getNormal(), shape.getType(), shape.getLayer(), shape.getStroke(),
                shape.getFill());
    }

    @Override
    public final void endShape(ContourShape shape) throws Exception
    {
        // The shape is added once it is complete, so output keeps the visiting order.
        output.add(currentShape);
        currentShape = null;
    }

    @Override
    public final void beginPath(Contour contour) throws Exception
    {
        // The contour is attached before any point arrives, so addPoint needs beginPath to have
        // run first.
        currentContour = new Contour(contour.getCount(), contour.isClosed());
        currentShape.addContour(currentContour);
    }

    @Override
    public final void addPoint(Vertex3D point) throws Exception
    {
        currentContour.addVertex(transform.transform(point));
    }

    private final Transform3D transform;
    /**
     * Set here too, so getOutput called before initialize gives an empty buffer rather than null.
     */
    private ChartSeriesOutput output = new ChartSeriesOutput();
    private Vertex3D origin;
    private ContourShape currentShape;
    private Contour currentContour;
}
