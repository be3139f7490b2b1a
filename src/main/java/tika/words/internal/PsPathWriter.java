/*
 * Turns a Path into PostScript path operators on a PsContentWriter. fill writes newpath and then
 * lets the path call back into this listener for each figure, polyline and Bezier. The needMove
 * flag, set at each figure start, makes the first point of a figure a moveto and later points
 * linetos, and a closed figure ends with closepath. Checked exceptions from writing are rethrown
 * wrapped in RuntimeException.
 */
package tika.words.internal;

final class PsPathWriter implements PathListener
{
    private PsContentWriter contentWriter;
    private boolean needMove;

    PsPathWriter(PsContentWriter contentWriter)
    {
        this.contentWriter = contentWriter;
    }

    final void fill(Path path)
    {
        try
        {
            contentWriter.writeLine("newpath");

            path.accept(this);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void beginFigure(GeometryPath path)
    {
        needMove = true;
    }

    @Override
    public final void endFigure(GeometryPath path) throws Exception
    {
        if (path.isClosed())
        {
            contentWriter.writeLine("closepath");
        }
    }

    @Override
    public final void addPolyline(Polyline line) throws Exception
    {
        if (line.getPoints().getCount() <= 0)
        {
            return;
        }

        // With a move pending, the first pass moves to point 0 and later passes draw lines to
        // points 1 onward. When the figure is already under way, point 0 is drawn with lineto as
        // well. Example: in a new figure, points A, B, C yield A moveto, B lineto, C lineto.
        for (int i = 0; i < line.getPoints().getCount(); i++)
        {
            if (needMove)
            {
                moveTo(line.getPoints().get(0));

                needMove = false;
            }
            else
            {
                lineTo(line.getPoints().get(i));
            }
        }
    }

    @Override
    public final void addBezier(CubicCurve spline) throws Exception
    {
        // The start point either opens the figure or is joined by a straight line to the current
        // point. curveto then takes both control points and the end point.
        if (needMove)
        {
            moveTo(spline.getStartPoint());

            needMove = false;
        }
        else
        {
            lineTo(spline.getStartPoint());
        }

        curveTo(new long[] {spline.getFirstControlPoint(), spline.getSecondControlPoint(), spline.getEndPoint() });
    }

    private void moveTo(long point) throws Exception
    {
        writePoint(point);

        contentWriter.writeLine("moveto");
    }

    private void lineTo(long point) throws Exception
    {
        writePoint(point);

        contentWriter.writeLine("lineto");
    }

    private void curveTo(long[] points) throws Exception
    {
        for (int i = 0; i < 3; i++)
        {
            writePoint(points[i]);
        }

        contentWriter.writeLine("curveto");
    }

    /**
     * X is the float held in the low 32 bits of the packed long and Y comes from
     * PackedPoint.unpackY. Both are written as separate words before the operator.
     */
    private void writePoint(long point) throws Exception
    {
        contentWriter.writeWord(
                NumberParser.formatFloat(Float.intBitsToFloat((int)point)));
        contentWriter.writeWord(
                NumberParser.formatFloat(
                        PackedPoint.unpackY(point)));
    }
}
