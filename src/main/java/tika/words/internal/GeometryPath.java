/*
 * Holds one path as an ordered list of segments, either polylines or cubic curves, plus a closed
 * flag. Static factories build a path from points, a line, a rectangle or a run of curve control
 * points, and the add and append methods push more segments onto the same list. Visitors walk it
 * through accept in a fixed order, while transform and the start and end queries read the segments
 * in list order.
 */
package tika.words.internal;

import java.util.ArrayList;

public final class GeometryPath {
    public GeometryPath() {
        this((byte) 0);
    }

    private GeometryPath(int capacity) {
        segments = new ArrayList<>(capacity);
    }

    /**
     * 从一系列点创建一个几何路径。
     *
     * @param points 这条路径的点。
     * @param firstIsValid 如果“points”数组的第一个顶点是有效的，则为真。
     * @param closed 如果路径是闭合的，则为 True。
     * @return 新的GeometryPath
     */
    public static GeometryPath createFromPoints(PointList points, boolean firstIsValid, boolean closed) {
        var path = new GeometryPath();
        path.setClosed(closed);
        path.addPoints(points, firstIsValid);
        return path;
    }

    /**
     * 从一系列打包的点创建一个几何路径。
     *
     * @param points 这条路径的点。
     * @param firstIsValid 如果“points”数组的第一个顶点是有效的，则为真。
     * @param closed 如果路径是闭合的，则为 True。
     * @return 新的GeometryPath
     */
    public static GeometryPath createFromLongs(long[] points, boolean firstIsValid, boolean closed) {
        var path = new GeometryPath();
        path.setClosed(closed);
        path.addLongs(points, firstIsValid);
        return path;
    }

    /**
     * 创建一条直线。
     *
     * @param from 线的起点。
     * @param to 直线的末端。
     * @return 新的GeometryPath
     */
    public static GeometryPath createLine(long from, long to) {
        var line = new GeometryPath();
        line.addLine(from, to);
        return line;
    }

    /**
     * 创建闭合的矩形路径。
     *
     * @param rect 一个矩形。
     * @return 新的GeometryPath
     */
    public static GeometryPath createFromRect(FloatRect rect) {
        var path = new GeometryPath();
        path.setClosed(true);
        path.addRect(rect);
        return path;
    }

    private static GeometryPath createOpen(PointList points) {
        var path = new GeometryPath();
        path.setClosed(false);
        path.appendSegments(points);
        return path;
    }

    /**
     * 从打包的点创建一条由三次曲线组成的开放路径。
     */
    public static GeometryPath createOpenPath(long[] points) {
        return GeometryPath.createOpen(new PointList(points));
    }

    private void addPoints(PointList points, boolean firstIsValid) {
        var pl = new Polyline(points, firstIsValid);
        segments.add(pl);
    }

    public void addLongs(long[] p, boolean firstIsValid) {
        var pl = new Polyline(p, firstIsValid);
        segments.add(pl);
    }

    public void addLine(long from, long to) {
        var line = new Polyline();
        line.getPoints().addPoint(from);
        line.getPoints().addPoint(to);
        segments.add(line);
    }

    /**
     * Adds the corners as one polyline in the order left-top, right-top, right-bottom,
     * left-bottom. The edge back to the first corner has no point of its own and is only implied
     * by the closed flag, which createFromRect sets.
     */
    public void addRect(FloatRect rect) {
        var poly = new Polyline();
        var pl = poly.getPoints();
        pl.addPoint(PackedPoint.packFloats(rect.getLeft(), rect.getTop()));
        pl.addPoint(PackedPoint.packFloats(rect.getRight(), rect.getTop()));
        pl.addPoint(PackedPoint.packFloats(rect.getRight(), rect.getBottom()));
        pl.addPoint(PackedPoint.packFloats(rect.getLeft(), rect.getBottom()));
        segments.add(poly);
    }

    /**
     * 添加一个开放路径作为此GeometryPath的一部分。
     *
     * @param points 这条路径的点。
     */
    public void appendOpenPoints(long[] points) {
        appendSegments(new PointList(points, false));
    }

    // 每三个点开始一段三次曲线，相邻曲线共用端点
    private void appendSegments(PointList points) {
        // Curve k uses points 3k to 3k+3, so neighbouring curves share an endpoint. For example, 7
        // points give curves 0-3 and 3-6, while 6 points give only curve 0-3 and points 4 and 5
        // are dropped. Fewer than 4 points add nothing.
        for (var i = 0; i < points.getCount() - 3; i += 3) {
            segments.add(new CubicCurve(points.getPoint(i), points.getPoint(i + 1), points.getPoint(i + 2), points.getPoint(i + 3)));
        }
    }

    public void addShape(ArcDescriptor arc) {
        var shape = arc.getCurves();
        for (var i = 0; i < shape.getCount(); ++i) {
            // Adds one curve segment for each entry, built from the shape's curve list and that
            // entry's index.
            segments.add(new CubicCurve(shape, i));
        }
    }

    /**
     * Appends copies of the other path's segments; the other path's closed flag is not taken over.
     */
    public void appendPath(GeometryPath other) {
        for (PathSegment seg : other.segments) {
            segments.add(seg.copy());
        }
    }

    public void accept(PathListener pl) throws Exception {
        // Listeners see addPath first, then every segment in list order, then drawItem, so
        // drawItem runs only after all segments have been reported.
        pl.addPath(this);

        for (var e : segments) {
            e.accept(pl);
        }

        pl.drawItem(this);
    }

    public void transform(TransformMatrix m) {
        for (var seg : segments) {

            // Changes each segment in place; copy the path first to keep an untransformed version.
            seg.transform(m);
        }
    }

    public long getStart() {
        return getEndpoint(true);
    }

    public long getEnd() {
        return getEndpoint(false);
    }

    private long getEndpoint(boolean getStart) {
        // An empty path reports 0 for both its start and its end.
        if (segments.size() == 0)
            return 0;

        var seg = segments.get(getStart ? 0 : segments.size() - 1);
        return getStart ? seg.getFirstX() : seg.getLastX();
    }

    public GeometryPath copy() {
        // Deep copy: each segment is copied and the closed flag is carried over, so transforming
        // the copy leaves this path untouched.
        var np = new GeometryPath(segments.size());
        np.closed = this.closed;
        for (var e : segments) {
            np.segments.add(e.copy());
        }
        return np;
    }

    public int getCount() {
        return segments.size();
    }

    /**
     * Returns the live list, so changes made through it alter this path.
     */
    public ArrayList<PathSegment> getSegments() {
        return segments;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    private ArrayList<PathSegment> segments;
    private boolean closed;
}
