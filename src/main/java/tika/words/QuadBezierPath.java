/*
 * Stores one quadratic path segment as a control point and an end point, and copies both points in
 * duplicate. When drawn, it appends a curve from the current position through both measured
 * points. It is written out as an a:quadBezTo element, control point first.
 */
package tika.words;

///  A path segment that includes quadratic Beizer curve.
final class QuadBezierPath implements PathSegment, Cloneable
{
    /// Create an instance of QuadBezierPath.
    /// 
    /// @param points The points.
    QuadBezierPath(NumberPair[] points)
    {
        // The array needs at least two entries; a null entry becomes a default NumberPair, so
        // neither point is null afterwards.
        this.controlPoint = points[0] != null ? points[0] : new NumberPair();
        this.endPoint = points[1] != null ? points[1] : new NumberPair();
    }

    @Override
    public final PathSegment duplicate() /*override sealed*/
    {
        // The clone shares the point objects, so both are replaced with copies.
        QuadBezierPath segment = (QuadBezierPath) memberwiseClone();

        if (controlPoint != null)
        {
            segment.controlPoint = controlPoint.copy();
        }

        if (endPoint != null)
        {
            segment.endPoint = endPoint.copy();
        }

        return segment;
    }

    @Override
    public final void draw(DrawingContext ctx, tika.words.internal.GeometryPath gp) /*override sealed*/
    {
        long cx = ctx.measure(controlPoint);
        long cy = ctx.measure(endPoint);
        tika.words.internal.CubicCurve cubicCurve = new tika.words.internal.CubicCurve(
                ctx.getLength(),
                cx,
                cy);
        tika.words.internal.CollectionUtil.add(gp.getSegments(), cubicCurve);
        // The measured end point becomes the current position, where the next segment starts.
        ctx.setLength(cy);

    }

    @Override
    public final void applyTo(DocxPartWriter docx) /*override sealed*/
    {
        docx.writeStartElement("a:quadBezTo");
        docx.writePoint(controlPoint);
        docx.writePoint(endPoint);
        docx.writeEndElement("a:quadBezTo");
    }

    private NumberPair controlPoint;
    private NumberPair endPoint;

    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        } catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
