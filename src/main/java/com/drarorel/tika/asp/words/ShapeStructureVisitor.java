package com.drarorel.tika.asp.words;

final class ShapeStructureVisitor extends com.drarorel.tika.asp.words.internal.ImageUtil implements com.drarorel.tika.asp.words.internal.ResultVisitor
{
    ShapeStructureVisitor(IWarningCallback warningCallback)
    {
        this.warningCallback = warningCallback;
    }

    final com.drarorel.tika.asp.words.internal.DrawCanvas processShape(com.drarorel.tika.asp.words.internal.DrawCanvas shape, int verticesCount) throws Exception {
        // activeHandler is replaced on every call, while visitCount carries over between calls on
        // the same visitor.
        this.activeHandler = createHandler(verticesCount);

        // Shapes without a handler are returned unchanged.
        if (this.activeHandler == null)
            return shape;

        try
        {
            shape.accept(this);
        }
        catch (Exception e)
        {
            // If processing throws an exception, then a shape structure contains something unexpected.
            // Then we return shape collection as is.
            if (this.warningCallback != null)
            {
                // A warning is raised only when a callback was given; the shape is returned
                // unchanged either way.
                WarningInfo warning = new WarningInfo(WarningType.UNEXPECTED_CONTENT, WarningSource.SHAPES, "Unsupported shape structure encountered.");
                this.warningCallback.warning(warning);
            }

            return shape;
        }

        // Reached only after a full visit; the shapes become the non-null buckets, in bucket
        // order.
        shape.setChildren(this.activeHandler.collectBuckets());

        return shape;
    }

    /// <summary>
    /// Visits the path of the shape node and counts visited nodes.
    /// </summary>
    @Override
    public final void visitTable(com.drarorel.tika.asp.words.internal.ShapeNode shapeNode) throws Exception {
        // The path is visited before the count rises, so handlers get the number of shape nodes
        // finished before this one: 0 for the first.
        shapeNode.getGeometry().accept(this);
        this.visitCount++;
    }

    /// <summary>
    /// Saves number of segments in subpath to handle segments of cubic curve.
    /// </summary>
    /// <param name="subpath">Collection of points.</param>
    @Override
    public final void visitSubpath(com.drarorel.tika.asp.words.internal.Subpath subpath) {
        // Curves get this count until the next subpath starts.
        this.savedCount = subpath.getCount();
    }

    @Override
    public final void visitSubpathEnd(com.drarorel.tika.asp.words.internal.Subpath subpath) {
    }

    /// <summary>
    /// Passes line to the handler.
    /// </summary>
    @Override
    public final void visitLine(com.drarorel.tika.asp.words.internal.LinePath linePath) {
        this.activeHandler.handleSimpleRecord(this.visitCount, linePath);
    }

    /// <summary>
    /// Passes cubic curve segment to the handler.
    /// </summary>
    @Override
    public final void visitCurve(com.drarorel.tika.asp.words.internal.CurveSegment curveSegment) {
        this.activeHandler.handleRecordWithCount(this.visitCount, curveSegment, this.savedCount);
    }

    /// <summary>
    /// Creates a handler for interpret a shape structure.
    /// </summary>
    /// <param name="verticesCount">Number of point that build a shape.</param>
    /// <returns> Shape handler, or null if there is none.</returns>
    private static ShapeBucketSet createHandler(int verticesCount) {
        // Only these vertex counts have handlers, and some counts share one handler type.
        switch (verticesCount)
        {
                case 16 :
                    return new TwoColumnVisitor();

                case 22 :
                    return new NodeListCollector();

                case 53 :
                case 54 :
                    return new RangeHandler();

                case 65 :
                    return new ElementCollector();

                case 84 :
                    return new ConnectorLayout();

                case 97 :
                case 98 :
                    return new RangeTable2();

                case 102 :
                case 103 :
                case 104 :
                case 105 :
                    return new ItemListVisitor();

                case 107 :
                case 108 :
                    return new RangeTable();
        }

        return null;
    }

    private ShapeBucketSet activeHandler;
    private int visitCount = 0;
    private int savedCount;
    private IWarningCallback warningCallback;
}
