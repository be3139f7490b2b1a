/*
 * Translates path-walking callbacks into PDF path operators (m, l, c, h) on a content stream.
 * beginPath must come first: it sets pendingMove, so that the first point of the next polyline or
 * curve becomes a moveto. lastPoint tracks the current point, so a curve that starts elsewhere
 * gets a connecting lineto.
 */
package tika.words.internal;

public final class PathWriter implements PathListener {
    public PathWriter(PdfStream writer) {
        this.writer = writer;
    }

    private PdfStream writer;

    @Override
    public final void beginPath(GeometryPath path) {
        pendingMove = true;
        lastPoint = 0;
    }
    private boolean pendingMove;

    @Override
    public final void drawItem(GeometryPath path) throws Exception {
        // Closepath is emitted only if something was drawn since beginPath, so an empty closed
        // path produces no stray h.
        if (!pendingMove && path.isClosed())
            writer.writeRaw("h");
    }

    @Override
    public final void addPoints(Polyline polyline) throws Exception {
        if (polyline.getPoints().getCount() <= 0)
            return;
        for (int i = 0; i < polyline.getPoints().getCount(); i++) {
            // When a move is pending, point 0 becomes the moveto and the loop goes on with a
            // lineto for points 1 onward; otherwise every point, including the first, becomes a
            // lineto.
            if (pendingMove) {
                moveTo(polyline.getPoints().get(0));
                pendingMove = false;
            } else {
                lineTo(polyline.getPoints().get(i));
            }
        }
        lastPoint = polyline.getPoints().get(polyline.getPoints().getCount() - 1);
    }


    @Override
    public final void addCurve(CubicCurve curve) throws Exception {
        if (pendingMove) {
            moveTo(curve.getStart());
            pendingMove = false;
        } else if (!PackedPoint.isEqualPacked(lastPoint, curve.getStart())) {
            lineTo(curve.getStart());
        }
        curveTo(new long[]{
                curve.getControl1(),
                curve.getControl2(),
                curve.getEnd()
        });
        lastPoint = curve.getEnd();
    }

    private void moveTo(long point) throws Exception {
        writer.writeNumber(point);
        writer.write(" m ");
    }

    private void lineTo(long point) throws Exception {
        writer.writeNumber(point);
        writer.write(" l ");
    }

    private void curveTo(long[] points) throws Exception {
        for (int i = 0; i < 3; i++) {
            writer.writeNumber(points[i]);
            if (i < 2)
                writer.write(" ");
        }
        writer.write(" c ");
    }
    private long lastPoint = 0;


}
