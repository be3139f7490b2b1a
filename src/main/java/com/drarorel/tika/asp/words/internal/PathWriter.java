/*
 * Turns path traversal callbacks into the PDF path operators m, l, c and h, written to a
 * ContentStream. newSubpath makes the first point of each subpath a move. lastPoint remembers
 * where the previous segment ended, so a curve that starts elsewhere is joined with a line. h is
 * written only for a closed subpath that has drawn something. Points are packed longs, written
 * through ContentStream.writeNumber.
 */
package com.drarorel.tika.asp.words.internal;

// 实现路径输出器
public final class PathWriter implements ResultVisitor {

    // 属性字段：输出内容流
    private ContentStream writer;

    // 构造函数
    public PathWriter(ContentStream contentStream) {
        // 设置属性字段值
        writer = contentStream;
    }

    // 属性字段：是否是新的子路径
    private boolean newSubpath;

    // 创建坐标路径
    @Override
    public final void visitSubpath(Subpath contour) {
        // 设置新的子路径
        newSubpath = true;

        // 上一个值设置为0
        lastPoint = 0;
    }

    // 结束坐标路径
    @Override
    public final void visitSubpathEnd(Subpath contour) throws Exception {
        // 如果当前不是新的子路径，且路径是闭合的
        if (newSubpath == false && contour.isClosed()) {
            // 那么添加闭合路径
            writer.writeRaw("h");
        }
    }

    // 添加多段线至路径
    @Override
    public final void visitLine(LinePath polyline) throws Exception {
        // An empty polyline writes nothing and leaves lastPoint unchanged.
        if (polyline.getValues().getCount() <= 0) return;

        // For example, three points at the start of a subpath give m for point 0 and l for points
        // 1 and 2; the same points later in a subpath give three l operators.
        for (int index = 0; index < polyline.getValues().getCount(); index++) {
            if (newSubpath) {
                moveTo(polyline.getValues().get(0));
                newSubpath = false;
            } else {
                lineTo(polyline.getValues().get(index));
            }
        }
        lastPoint = polyline.getValues().get(polyline.getValues().getCount() - 1);
    }

    // 添加曲线片段至路径
    @Override
    public final void visitCurve(CurveSegment curve) throws Exception {
        // A curve that starts where the previous segment ended continues without an extra line.
        if (newSubpath) {
            moveTo(curve.getStart());
            newSubpath = false;
        } else if (FixedPoint.areEqual(lastPoint, curve.getStart()) == false) {
            lineTo(curve.getStart());
        }

        long[] coords = new long[3];
        coords[0] = curve.getControl1();
        coords[1] = curve.getControl2();
        coords[2] = curve.getEnd();

        curveTo(coords);

        lastPoint = curve.getEnd();
    }

    // 输出moveto到路径输出流
    private void moveTo(long p) throws Exception {
        writer.writeNumber(p);
        writer.write(" m ");
    }

    // 输出lineto到路径输出流
    private void lineTo(long p) throws Exception {
        writer.writeNumber(p);
        writer.write(" l ");
    }

    // 输出curveto到路径输出流
    private void curveTo(long[] ps) throws Exception {
        for (int i = 0; i < 3; i++) {
            writer.writeNumber(ps[i]);
            // Spaces go only between the three points, since the operator text adds its own
            // leading space.
            if (i < 2) writer.write(" ");
        }

        writer.write(" c ");
    }

    // 属性字段：上一个点
    private long lastPoint = 0;

}
