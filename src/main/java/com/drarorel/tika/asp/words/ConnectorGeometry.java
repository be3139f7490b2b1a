/*
 * Builds the drawing geometry, placement box and anchor for a diagram connector from its two end
 * points, its style metrics and its properties. The static create method is the only public
 * factory: a shape not named "conn" is built from a template, and for "conn" the routing value
 * picks a routed polyline, a plain arc, a block arc, a circular arrow, a straight line in a
 * rotated box or a straight arrow preset. Points travel packed in a long, with x read as float
 * bits from the low 32 bits and y through FixedPoint. They become EMU only when a ShapeTransform
 * or a path point is written. Each builder returns a holder of shape, bounds and anchor that
 * offers only getters.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;

/**
 * 封装连接器几何图形属性的类，提供连接器的形状、位置、大小和锚点信息。
 */
final class ConnectorGeometry {
/**
 * 形状路径信息实例
 */
    private ShapeGeometry shape;
/**
 * 形状变换参数信息实例
 */
    private ShapeTransform bounds;
/**
 * 形状源引参数信息实例
 */
    private ShapeSource anchor;
/**
 * 构造函数，依次指定形状路径信息实例、形状变换参数信息实例和形状源引参数信息实例
 *
 * @param shape  shape    形状路径信息实例
 * @param bounds  bounds    形状位置、大小信息实例
 * @param anchor 形状源引参数信息实例
 *
 */
        private ConnectorGeometry( ShapeGeometry shape,  ShapeTransform bounds,  ShapeSource anchor) {
            // The three parts are stored by reference without copies, so later changes to the
            // passed objects show through the getters.
            this.shape = shape;
            this.bounds = bounds;
            this.anchor = anchor;
        }
        /**
 * 根据指定的参数创建ConnectorGeometry类实例
 *
 * @param points points    连接线的起始端的点和终点以及连接点的集合信息实例
 * @param style style    连接线的样式信息的集合实例
 * @param props props    连接器属性信息的集合实例
 * @param info  info    形状名和形状信息的集合实例
 * @return ConnectorGeometry 
 *
 */
    public static ConnectorGeometry create( PointPair points,  StyleMetrics style, ConnectorProps props,  ShapeInfo info) {
             // Any name other than "conn", including a null name, takes the template path; calling
             // equals on the constant keeps a null name from throwing.
             if (!"conn".equals(info.getName())) {
                return createFromTemplate(points, style, info);
            }

            // Routing 0 gives an orthogonal route, 1 and 2 differ only in the isOpposite flag
            // passed on, and 3 gives a straight shape; within 1 to 3, isDimZero picks the
            // path-only form over the preset-based form, and any other value throws
            // IllegalStateException.
            switch (props.getConnRout()) {
                case 0:
                    return createStraight(points, style);
                case 1:
                    return props.isDimZero() ? createArc(points, style, false) : createCircularArrow(points, style, false, props);
                case 2:
                    return props.isDimZero() ? createArc(points, style, true) : createCircularArrow(points, style, true, props);
                case 3:
                    return props.isDimZero() ? createOval(points, style) : createArrow(points, style, props);
                default:
                    throw new IllegalStateException("Unexpected connector routing.");
            }
        }
        /**
 * 创建沿路由折线绘制的连接器；找不到路由时改为直线连接器。
 *
 * @param points points 连接线的起始端的点和终点以及连接点的集合信息实例
 * @param style style   连接线的样式信息的集合实例
 *
 * @return ConnectorGeometry 
 *
 */
    private static ConnectorGeometry createStraight( PointPair points,  StyleMetrics style) {
             // When no pair of sides yields a route, this falls back to createOval, the straight
             // line drawn along the connector.
             RoutePath route = findRoute(points);
            if (route == null) {
                return createOval(points, style);
            }

             ShapeTransform transform = new ShapeTransform();
            // The box spans the smaller and larger x and y of the route's start and end; each
            // middle point buildRoute makes takes its coordinates from those ends or their
            // averages, so it stays inside this box.
            transform.setOffsetX(NodeUtils.pointsToEmu(Math.min(Float.intBitsToFloat((int) route.getStartPoint()),Float.intBitsToFloat((int) route.getEndPoint()))));
            transform.setOffsetY(NodeUtils.pointsToEmu(Math.min(FixedPoint.getY(route.getStartPoint()), FixedPoint.getY(route.getEndPoint()))));
            transform.setWidth(NodeUtils.pointsToEmu(Math.max(Float.intBitsToFloat((int) route.getStartPoint()),Float.intBitsToFloat((int) route.getEndPoint()))) - transform.getOffsetX());
            transform.setHeight(NodeUtils.pointsToEmu(Math.max(FixedPoint.getY(route.getStartPoint()), FixedPoint.getY(route.getEndPoint()))) - transform.getOffsetY());
            // Raising width and height to at least 91440 gives a purely horizontal or vertical
            // route, whose extent in one direction is zero, a usable box; the offsets are not
            // moved, so such a line lies on the box's offset edge.
            transform.setWidth(Math.max(91440.0, transform.getWidth()));
            transform.setHeight(Math.max(91440.0, transform.getHeight()));

             ShapeGeometry geometry = new ShapeGeometry();
             ShapeExtent extent = new ShapeExtent();
            geometry.getPaths().add(extent);

            // Path points are made relative to the box offset, and the route's middle points, if
            // any, are added in order between start and end.
            extent.addItem(new MoveTo(toPoint(route.getStartPoint(), transform)));
            for (long mid : route.getMidPoints()) {
                extent.addItem(new MoveToSegment(toPoint(mid, transform)));
            }
            extent.addItem(new MoveToSegment(toPoint(route.getEndPoint(), transform)));

             // The anchor sits at the midpoint of the connector's own end points, not of the
             // route, with a default Angle.
             long centerPt = FixedPoint.pack((Float.intBitsToFloat((int) points.getStart()) + Float.intBitsToFloat((int) points.getEnd())) / 2.0F, (FixedPoint.getY(points.getStart()) + FixedPoint.getY(points.getEnd())) / 2.0F);
            return new ConnectorGeometry(geometry, transform, new PositionedShapeSource(centerPt, new Angle()));
        }
        /**
 * 找到连接线的路径
 *
 * @param points points 连接线的起始端的点和终点以及连接点的集合信息实例
 *
 * @return ConnectorGeometry.RoutePath  作为连接线默认路径的ConnectorGeometry.RoutePath类的实例
 *
 */
    private static RoutePath findRoute( PointPair points) {
    // Tries every start side against every end side in the order the PointPair lists them and
    // keeps the first pair buildRoute accepts; null means no pair fits.
    for (int startSide : points.getStartSides()) {
        for (int endSide : points.getEndSides()) {
                         RoutePath route = buildRoute(points.getStart(), points.getEnd(), startSide, endSide);
                if (route != null) {
                    return route;
                }
            }
        }
        return null;
    }
        /**
 * 将打包的点转换为相对于形状变换偏移量的坐标
 *
 * @param point point    打包表示的点
 * @param transform transform    形状变换参数信息实例
 * @return NumPair 
 *
 */
        private static NumPair toPoint(long point,  ShapeTransform transform) {
            // Reads x from the low 32 bits as a float and y through FixedPoint, converts both to
            // EMU and subtracts the box offset.
            return new NumPair(
                    NodeUtils.pointsToEmu(Float.intBitsToFloat((int) point)) - transform.getOffsetX(),
                    NodeUtils.pointsToEmu(FixedPoint.getY(point)) - transform.getOffsetY()
            );
        }


        /**
 * 按起点和终点的连接边构建路由，两端方向不满足时返回null
 */
        private static RoutePath buildRoute(long start, long end, int startSide, int endSide) {
            // Each end must lie beyond the other on the side chosen for it; for example startSide
            // 1 needs start.x below end.x, and endSide 2 needs end.y above start.y.
            if (!isBefore(start, startSide, end) || !isBefore(end, endSide, start)) {
                return null;
            }

            // Ends that DoubleUtil.areEqual reports as sharing an x or a y are joined directly,
            // with no middle points.
            if (DoubleUtil.areEqual(Float.intBitsToFloat((int) start), Float.intBitsToFloat((int) end)) || DoubleUtil.areEqual(FixedPoint.getY(start), FixedPoint.getY(end))) {
                return new RoutePath(start, end);
            }

            // Sides that are not opposite give one corner: a horizontal start side runs along
            // start.y to end.x first, otherwise along start.x to end.y. Example: start (0,0), end
            // (10,20) with sides 1 and 2 give the route (0,0), (10,0), (10,20).
            if (!isOpposite(startSide, endSide)) {
                if (isHorizontal(startSide)) {
                    return new RoutePath(start, end, FixedPoint.pack(Float.intBitsToFloat((int) end), FixedPoint.getY(start)));
                }
                return new RoutePath(start, end, FixedPoint.pack(Float.intBitsToFloat((int) start), FixedPoint.getY(end)));
            }

            // Opposite sides give two corners at the halfway x for horizontal sides or the halfway
            // y otherwise; start (0,0), end (10,20) with sides 1 and 0 give middle points (5,0)
            // and (5,20).
            if (isHorizontal(startSide)) {
                return new RoutePath(start, end, FixedPoint.pack((Float.intBitsToFloat((int) start) + Float.intBitsToFloat((int) end)) / 2.0F, FixedPoint.getY(start)),
                        FixedPoint.pack((Float.intBitsToFloat((int) start) + Float.intBitsToFloat((int) end)) / 2.0F, FixedPoint.getY(end)));
            }

            return new RoutePath(start, end, FixedPoint.pack(Float.intBitsToFloat((int) start), (FixedPoint.getY(start) + FixedPoint.getY(end)) / 2.0F), FixedPoint.pack(Float.intBitsToFloat((int) end), (FixedPoint.getY(start) + FixedPoint.getY(end)) / 2.0F));
        }
    /**
     * 判断点是否位于另一点在指定边方向上的一侧
     */
    private static boolean isBefore(long point, int side, long other) {
        // Sides 0 and 1 compare x and sides 2 and 3 compare y; sides 0 and 2 need the point
        // greater than the other, 1 and 3 smaller, and values outside 0 to 3 throw.
        switch (side) {
            case 0:
                return Float.intBitsToFloat((int) point) > Float.intBitsToFloat((int) other);
            case 1:
                return Float.intBitsToFloat((int) point) < Float.intBitsToFloat((int) other);
            case 2:
                return FixedPoint.getY(point) > FixedPoint.getY(other);
            case 3:
                return FixedPoint.getY(point) < FixedPoint.getY(other);
            default:
                throw new IllegalStateException();
        }
    }

    private static boolean isOpposite(int side, int other) {
        // Sides pair up as 0 with 1 and 2 with 3; any other side value throws.
        switch (side) {
            case 0:
                return other == 1;
            case 1:
                return other == 0;
            case 2:
                return other == 3;
            case 3:
                return other == 2;
            default:
                throw new IllegalStateException();
        }
    }
    private static boolean isHorizontal(int side) {
        // Sides 0 and 1 count as horizontal, 2 and 3 do not, and other values throw.
        switch (side) {
            case 0:
                /* FALL THROUGH */
            case 1:
                return true;
            case 2:
                /* FALL THROUGH */
            case 3:
                return false;
            default:
                throw new IllegalStateException();
        }
    }
        /**
 * 创建ConnectorGeometry类实例（圆形箭头）
 *
 * @param points points    连接线的起始端的点和终点以及连接点的集合信息实例
 * @param style style    连接线的样式信息的集合实例
 * @param isOpposite isOpposite    是否相反
 * @param props props    连接器属性信息的集合实例
 * @return ConnectorGeometry 
 *
 */
    private static ConnectorGeometry createCircularArrow( PointPair points,  StyleMetrics style,  boolean isOpposite, ConnectorProps props) {
             // The arc and its direction come from createArcGeometry using the end points and the
             // style offset.
             ArcGeometry arc = createArcGeometry(points, style.getOffset(), isOpposite);

            // When neither isBegStyNone nor isEndStyNone is true, a block arc with the margin as
            // its width is drawn instead of an arrow.
            if (!props.isBegStyNone() && !props.isEndStyNone()) {
                return createArcShape(arc, style.getMargin());
            }

             // The box side exceeds the arc size by the spacing plus 0.3 of the margin; aoff is
             // twice the arcsine of style radius over arc radius, so style radius 5 and arc radius
             // 10 give asin(0.5) = π/6 and aoff = π/3, while a style radius above the arc radius
             // makes asin return NaN.
             float dim = arc.getRadius() + style.getSpacing() + style.getMargin() * 0.3f;
             double aoff = Math.asin(style.getRadius() / arc.getRadius()) * 2;

             ShapeTransform transform = new ShapeTransform();
            transform.setOffsetX(NodeUtils.pointsToEmu(Float.intBitsToFloat((int) arc.getCenter()) - dim / 2));
            transform.setOffsetY(NodeUtils.pointsToEmu(FixedPoint.getY(arc.getCenter()) - dim / 2));
            transform.setWidth(NodeUtils.pointsToEmu(dim));
            transform.setHeight(NodeUtils.pointsToEmu(dim));

             String template;
             double a1, a2;

             // With both flags true the two-headed template is used: the angles are first ordered
             // by the arc's direction, then a1 gains aoff and a2 loses it, with the signs swapped
             // when isOpposite is set.
             if (props.isBegStyNone() && props.isEndStyNone()) {
                template = "leftRightCircularArrow";

                if (arc.isClockwise()) {
                    a1 = arc.getStartAngle();
                    a2 = arc.getEndAngle();
                } else {
                    a1 = arc.getEndAngle();
                    a2 = arc.getStartAngle();
                }

                if (isOpposite) {
                    a1 = a1 - aoff;
                    a2 = a2 + aoff;
                } else {
                    a1 = a1 + aoff;
                    a2 = a2 - aoff;
                }
            } else if (props.isBegStyNone()) {
                // With only isBegStyNone true, a1 is the end angle and a2 the start angle shifted
                // by aoff, plus for clockwise arcs with leftCircularArrow and minus otherwise with
                // circularArrow.
                if (arc.isClockwise()) {
                    template = "leftCircularArrow";
                    a1 = arc.getEndAngle();
                    a2 = arc.getStartAngle() + aoff;
                } else {
                    template = "circularArrow";
                    a1 = arc.getEndAngle();
                    a2 = arc.getStartAngle() - aoff;
                }
            } else {
                // With only isEndStyNone true, a1 is the start angle and a2 the end angle shifted
                // by aoff, minus for clockwise arcs and plus otherwise, with the two template
                // names swapped relative to the branch above.
                if (arc.isClockwise()) {
                    template = "circularArrow";
                    a1 = arc.getStartAngle();
                    a2 = arc.getEndAngle() - aoff;
                } else {
                    template = "leftCircularArrow";
                    a1 = arc.getStartAngle();
                    a2 = arc.getEndAngle() + aoff;
                }
            }

            // Both angles are normalized after the shifts, since adding or subtracting aoff can
            // move them outside the range DoubleUtil.normalizeRadians produces.
            a1 = DoubleUtil.normalizeRadians(a1);
            a2 = DoubleUtil.normalizeRadians(a2);

             ShapeGeometry shape = GeometryParser.parsePreset(template);
            // adj1 and adj5 are ratios to the box side sent through PercentConverter, while adj2
            // to adj4 are radians sent through toDrawingAngle; aoff goes in unnormalized.
            putAngleAdjustment(shape, "adj1", style.getMargin() / dim * 0.6f);
            putScaledAdjustment(shape, "adj2", aoff);
            putScaledAdjustment(shape, "adj3", a2);
            putScaledAdjustment(shape, "adj4", a1);
            putAngleAdjustment(shape, "adj5", (style.getSpacing() - style.getMargin() * 0.3f) / dim);

            // The anchor is a FixedShapeSource over the same shape and box, where the routed, arc
            // and line forms use a PositionedShapeSource at a point.
            return new ConnectorGeometry(shape, transform, new FixedShapeSource(shape, transform));
        }
        /**
 * 创建ConnectorGeometry类实例（弧形）
 *
 * @param arc arc    弧几何信息实例
 * @param width width    宽度
 *
 * @return ConnectorGeometry 
 *
 */
    private static ConnectorGeometry createArcShape( ArcGeometry arc, float width) {
             // Example: arc size 10 and width 5 give a side of 11.5 points, and adj3 below gets 5
             // / 11.5 * 0.6, about 0.26, before PercentConverter.
             float dim = arc.getRadius() + width * 0.3f;

             ShapeTransform transform = new ShapeTransform();
            transform.setOffsetX(NodeUtils.pointsToEmu(Float.intBitsToFloat((int) arc.getCenter()) - dim / 2));
            transform.setOffsetY(NodeUtils.pointsToEmu(FixedPoint.getY(arc.getCenter()) - dim / 2));
            transform.setWidth(NodeUtils.pointsToEmu(dim));
            transform.setHeight(NodeUtils.pointsToEmu(dim));

             ShapeGeometry shape = GeometryParser.parsePreset("blockArc");
            // adj1 and adj2 take start then end angle for clockwise arcs and end then start
            // otherwise, so their order follows the arc's direction flag.
            putScaledAdjustment(shape, "adj1", arc.isClockwise() ? arc.getStartAngle() : arc.getEndAngle());
            putScaledAdjustment(shape, "adj2", arc.isClockwise() ? arc.getEndAngle() : arc.getStartAngle());
            putAngleAdjustment(shape, "adj3", width / dim * 0.6f);

            return new ConnectorGeometry(shape, transform, new FixedShapeSource(shape, transform));
        }
        /**
 * 设置形状的调整参数
 *
 * @param shape shape    形状路径信息实例
 * @param name name    名字
 * @param value value    值
 *
 */
        private static void putAdjustment( ShapeGeometry shape,  String name, double value) {
            // Stores the value under the guide name in the shape's guides; both helpers below call
            // this after converting their input.
            shape.getGuides().put(name, value);
        }
        /**
 * 按角度值设置调整参数
 *
 * @param shape shape    形状路径信息实例
 * @param name name    名字
 * @param value value    值
 *
 */
        private static void putScaledAdjustment( ShapeGeometry shape,  String name, double value) {
            // Converts a radian value with NodeUtils.toDrawingAngle before storing, and is used
            // for the angle guides.
            putAdjustment(shape, name, NodeUtils.toDrawingAngle(value));
        }
        /**
 * 按比例值设置调整参数
 *
 * @param shape shape    形状路径信息实例
 * @param name name    名字
 * @param value value    值
 *
 */
        private static void putAngleAdjustment( ShapeGeometry shape,  String name, double value) {
            // Converts a ratio with PercentConverter.toFixedPoint before storing, and is used for
            // the thickness and spacing guides.
            putAdjustment(shape, name, PercentConverter.toFixedPoint(value));
        }
        /**
 * 创建ConnectorGeometry类实例对象（弧）
 *
 * @param points points    连接线的起始端的点和终点以及连接点的集合信息实例
 * @param style style    连接线的样式信息的集合实例
 * @param isOpposite isOpposite    是否相反
 *
 * @return ConnectorGeometry 
 *
 */
    private static ConnectorGeometry createArc( PointPair points,  StyleMetrics style,  boolean isOpposite) {
             ArcGeometry arc = createArcGeometry(points, style.getOffset(), isOpposite);

             ShapeTransform transform = new ShapeTransform();
            // The box side equals getRadius() while the arc path below uses half of it, so here
            // the value from ArcGeometry serves as the circle's full width.
            transform.setOffsetX(NodeUtils.pointsToEmu(Float.intBitsToFloat((int) arc.getCenter()) - arc.getRadius() / 2));
            transform.setOffsetY(NodeUtils.pointsToEmu(FixedPoint.getY(arc.getCenter()) - arc.getRadius() / 2));
            transform.setWidth(NodeUtils.pointsToEmu(arc.getRadius()));
            transform.setHeight(NodeUtils.pointsToEmu(arc.getRadius()));

             ShapeGeometry geometry = new ShapeGeometry();
             ShapeExtent extent = new ShapeExtent();
            geometry.getPaths().add(extent);

            // The path starts at the connector's start point in box-relative EMU, and the arc runs
            // on from there by start and sweep angle.
            double sx = NodeUtils.pointsToEmu(Float.intBitsToFloat((int) points.getStart())) - transform.getOffsetX();
            double sy = NodeUtils.pointsToEmu(FixedPoint.getY(points.getStart())) - transform.getOffsetY();
            extent.addItem(new MoveTo(new NumPair(sx, sy)));

             ArcToPath path = new ArcToPath();
            path.setWidth(new NumValue(NodeUtils.pointsToEmu(arc.getRadius() / 2.0)));
            path.setHeight(new NumValue(NodeUtils.pointsToEmu(arc.getRadius() / 2.0)));
            path.setStartAngle(new NumberValue(NodeUtils.toDrawingAngle(arc.getStartAngle())));

             // The sweep is the normalized end minus start; for a counterclockwise arc 2π is
             // subtracted so the arc goes the other way round to the same end, so a sweep of π/2
             // becomes −3π/2.
             double sw = arc.getSweepAngle();
            if (!arc.isClockwise()) {
                sw = sw - 2 * Math.PI;
            }

            path.setSweepAngle(new NumberValue(NodeUtils.toDrawingAngle(sw)));
            extent.addItem(path);

            // The anchor is the arc's centre, turned by the mean of the start and end angles.
            return new ConnectorGeometry(geometry, transform, new PositionedShapeSource(arc.getCenter(), Angle.fromRounded((arc.getStartAngle() + arc.getEndAngle()) / 2)));
        }
        /**
 * 创建ArcGeometry类实例
 *
 * @param points points    连接线的起始端的点和终点以及连接点的集合信息实例
 * @param offset offset    偏移量
 * @param isOpposite isOpposite    是否相反
 *
 * @return ArcGeometry 
 *
 */
        private static ArcGeometry createArcGeometry(PointPair points, float offset, boolean isOpposite) {
             // Direction follows the offset's sign, reversed when isOpposite is set; an offset of
             // zero gives a counterclockwise arc either way.
             boolean clockwise = isOpposite ? offset < 0 : offset > 0;
             // The size is at least the end-point distance, which keeps the square root in
             // ArcGeometry from going negative; distance 8 with offset 3 gives 8, and with offset
             // −12 gives 12.
             float radius = points.getDistance() < Math.abs(offset)
                    ? Math.abs(offset)
                    : points.getDistance();

             // Two candidates are built, one with its centre on each side of the chord, and
             // exactly one is returned.
             ArcGeometry arc1 = new ArcGeometry(points, radius, true, clockwise);
             ArcGeometry arc2 = new ArcGeometry(points, radius, false, clockwise);

             // The comparison binds before the XORs, so this is clockwise XOR not isOpposite XOR
             // (arc1 sweep below π); with isOpposite false and offset 5, arc1 is kept just when
             // its sweep is below π, and with offset 0 just when it is π or more.
             boolean bigArc = clockwise ^ !isOpposite ^ arc1.getSweepAngle() < Math.PI;
            return bigArc ? arc1 : arc2;
        }
        /**
 * 从模板中创建ConnectorGeometry类实例对象
 *
 * @param points points    连接线的起始端的点和终点以及连接点的集合信息实例
 * @param style style    连接线的样式信息的集合实例
 * @param info info    形状名和所在的区域信息的集合实例
 *
 * @return ConnectorGeometry 
 *
 */
        private static ConnectorGeometry createFromTemplate(PointPair points, StyleMetrics style, ShapeInfo info) {
             // The line-aligned box is recomputed by ShapeBuilder for the info's angle, and the
             // line's own rotation is added to the rotation that call returns.
             ShapeTransform templateBounds = computeBounds(points, style);
             ShapeTransform inTransform = ShapeBuilder.computeBounds(templateBounds.getBounds(), info.getAngle());
            inTransform.setRotation(new Angle(inTransform.getRotation().getValue() + templateBounds.getRotation().getValue()));

             ShapeGeometry shape = ShapeBuilder.buildChartModel(info);
            return new ConnectorGeometry(shape, inTransform, new FixedShapeSource(shape, inTransform));
        }
        /**
 * 创建ConnectorGeometry类实例对象（直线）
 *
 * @param points points    连接线的起始端的点和终点以及连接点的集合信息实例
 * @param style style    连接线的样式信息的集合实例
 *
 * @return ConnectorGeometry 
 *
 */
    private static ConnectorGeometry createOval( PointPair points,  StyleMetrics style) {
             // The box is centred on the connector and rotated to its angle, so the segment across
             // the box at half height, from x 0 to the width, follows the connector once rotated.
             ShapeTransform transform = computeBounds(points, style);

             ShapeGeometry shape = new ShapeGeometry();
             ShapeExtent extent = new ShapeExtent();
            shape.getPaths().add(extent);

            extent.addItem(new MoveTo(new NumPair(0.0, transform.getHeight() / 2.0)));
            extent.addItem(new MoveToSegment(new NumPair(transform.getWidth(), transform.getHeight() / 2.0)));

             // Packed points are kept in points in this class, so the EMU centre is divided
             // by 12700 before packing.
             float x1 = (float)(transform.getOffsetX() + transform.getWidth() / 2.0) / 12700.0F;
             float y1 = (float)(transform.getOffsetY() + transform.getHeight() / 2.0) / 12700.0F;

             long hint = FixedPoint.pack(x1, y1);

            // The anchor is the box centre in points, angled like the connector.
            return new ConnectorGeometry(shape, transform, new PositionedShapeSource(hint, Angle.fromRounded(points.getAngle())));
        }
        /**
 * 创建ConnectorGeometry类实例对象（箭头）
 *
 * @param points points    连接线的起始端的点和终点以及连接点的集合信息实例
 * @param style style    连接线的样式信息的集合实例
 * @param props props    连接器属性信息的集合实例
 *
 * @return ConnectorGeometry 
 *
 */
    private static ConnectorGeometry createArrow( PointPair points,  StyleMetrics style, ConnectorProps props) {
             // When neither flag is true the shape is a plain rect at 0.6 of the margin; every
             // other case keeps the full margin, which becomes the box height.
             float inset = style.getMargin();
            if (!props.isBegStyNone() && !props.isEndStyNone()) {
                inset = 0.6f * style.getMargin();
            }

             ShapeTransform transform = computeBounds(points, style, inset);

             String template;
            if (props.isBegStyNone() && props.isEndStyNone()) {
                template = "leftRightArrow";
            } else if (props.isBegStyNone()) {
                template = "leftArrow";
            } else if (props.isEndStyNone()) {
                template = "rightArrow";
            } else {
                template = "rect";
            }

             ShapeGeometry shape = GeometryParser.parsePreset(template);

            // Only the three arrow presets get adj1 and adj2 set, so rect keeps its preset guides.
            if (props.isBegStyNone() || props.isEndStyNone()) {
                putAdjustment(shape, "adj1", 60000.0);
                putAdjustment(shape, "adj2", 50000.0);
            }

            return new ConnectorGeometry(shape, transform, new FixedShapeSource(shape, transform));
        }


        private static ShapeTransform computeBounds(PointPair points, StyleMetrics style) {
            // Uses the style margin as the box height; createArrow passes its own height through
            // the three-argument form.
            return computeBounds(points, style, style.getMargin());
        }

        private static ShapeTransform computeBounds(PointPair points,  StyleMetrics style, float margin) {
            return computeInsetBounds(points, style.getLineWeight(), style.getArrowLength(), style.getArrowWidth(), margin);
        }


        /**
 * 计算沿连接线方向、按两端内缩后得到的旋转矩形
 */
        private static ShapeTransform computeInsetBounds(PointPair points, float lineWeight, float arrowLength, float arrowWidth, float margin) {
             // The start end is pulled in by arrowLength and the far end by arrowWidth, each plus
             // half the line weight, measured along the line with NodeUtils.pointAlong.
             float segment = lineWeight;
             float startInset = arrowLength + segment / 2.0f;
             float endInset = arrowWidth + segment / 2.0f;

             long start = NodeUtils.pointAlong(points.getStart(), points.getEnd(), startInset);
             long end = NodeUtils.pointAlong(points.getStart(), points.getEnd(), points.getDistance() - endInset);
             // This reduces to the point distance minus lineWeight, arrowLength and arrowWidth.
             // Example: distance 10, lineWeight 2, arrowLength 0.5 and arrowWidth
             // 0.5 give insets 1.5 and 1.5, and a length of 7.
             float length = points.getDistance() - startInset - endInset;

             ShapeTransform transform = new ShapeTransform();
            // The offset places an unrotated box of width length and height margin centred on the
            // midpoint of the two inset points, and the rotation carries the connector's angle
            // through toDrawingAngle.
            transform.setOffsetX(NodeUtils.pointsToEmu((Float.intBitsToFloat((int) start) + Float.intBitsToFloat((int) end)) / 2.0f - length / 2.0f));
            transform.setOffsetY(NodeUtils.pointsToEmu((FixedPoint.getY(start) + FixedPoint.getY(end)) / 2.0f - margin / 2.0f));
            transform.setWidth(NodeUtils.pointsToEmu(length));
            transform.setHeight(NodeUtils.pointsToEmu(margin));
            transform.setRotation(Angle.fromAngle(NodeUtils.toDrawingAngle(points.getAngle())));

            return transform;
        }
        /**
 * 获取当前形状路径信息实例实例
 *
 * @return ShapeGeometry.
 *
 */
        public final ShapeGeometry getShape() {
            return shape;
        }
        /**
 * 检查形状宽度是否为零。
 *
 * @return boolean 如果为零，则为true，否则为false。
 *
 */
        public final boolean isEmpty() {
            // Only the width is tested, so a box with zero height but nonzero width is not empty.
            return DoubleUtil.isZero(bounds.getWidth());
        }
        /**
 * 获取当前形状位置、大小信息实例
 *
 * @return ShapeTransform
 *
 */
        public final ShapeTransform getBounds() {
            return bounds;
        }
        /**
 * 获取当前形状源引参数信息实例
 *
 * @return ShapeSource
 *
 */
        public final ShapeSource getAnchor() {
            return anchor;
        }


    /**
     * Holds a route as packed start and end points plus the corner points between them in drawing
     * order; with no middle arguments Java passes a zero-length array, so getMidPoints gives an
     * empty array, not null.
     */
    static final class RoutePath {
        private long startPoint = 0;

        private long endPoint = 0;

        private long[] midPoints;
        /**
 * 构造函数，依次指定连接线的起始点、终点、以及中间的连接点的集合
 *
 * @param startPoint startPoint    连接线的起始点
 * @param endPoint endPoint    连接线的终点
 * @param midPoints midPoints    连接点的集合
 *
 */
        public RoutePath(long startPoint, long endPoint, long... midPoints) {
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            // The varargs array is kept as passed, not copied.
            this.midPoints = midPoints;
        }
        /**
 * 获取连接线的起始点
 *
 * @return long
 *
 */
        public final long getStartPoint() {
            return startPoint;
        }
        /**
 * 获取连接线的结束点
 *
 * @return long
 *
 */
        public final long getEndPoint() {
            return endPoint;
        }
        /**
 * 获取中间点集合
 *
 * @return long[]
 *
 */
        public final long[] getMidPoints() {
            return midPoints;
        }

    }

    /**
     * Describes a circular arc through the two connector end points: its centre, the size value
     * given, the angles from the centre to each end and a direction flag; the constructor derives
     * centre and angles once and the getters only read them.
     */
    static final class ArcGeometry {
        /**
 * 构造函数，根据连接线的起点和终点、半径、圆心所在的一侧以及方向构建弧几何信息实例
 *
 * @param points points    整体的连接线的起始端的点和终点以及连接点的集合信息实例
 * @param radius radius    弧的半径
 * @param isOpposite isOpposite    圆心位于两点连线的哪一侧
 * @param clockwise clockwise    顺时针方向
 *
 */
            public ArcGeometry( PointPair points,  float radius,  boolean isOpposite,  boolean clockwise) {
                this.radius = radius;
                this.clockwise = clockwise;

                 long midPoint = FixedPoint.pack((Float.intBitsToFloat((int) points.getStart()) + Float.intBitsToFloat((int) points.getEnd())) / 2.0F, (FixedPoint.getY(points.getStart()) + FixedPoint.getY(points.getEnd())) / 2.0F);
                 // dist is half the square root of size squared minus distance squared, the
                 // centre's distance from the chord midpoint when the size is the circle's full
                 // width; size 10 with distance 6 gives 4, and size equal to distance gives 0,
                 // putting the centre on the midpoint.
                 double dist = Math.sqrt(radius * radius - points.getDistance() * points.getDistance()) / 2;
                 // The centre moves a quarter turn from the connector angle, plus when isOpposite
                 // is true and minus otherwise, so the two flag values put it on opposite sides of
                 // the chord.
                 double dir = points.getAngle() + Math.PI / 2 * (isOpposite ? 1 : -1);
                 double dx = dist * Math.cos(dir);
                 double dy = dist * Math.sin(dir);

                this.center = FixedPoint.pack(Float.intBitsToFloat((int) midPoint) + (float) dx, FixedPoint.getY(midPoint) + (float) dy);
                // Each angle is atan2 of an end's offset from the centre, normalized by
                // DoubleUtil, and getSweepAngle normalizes end minus start the same way.
                this.startAngle = DoubleUtil.normalizeRadians(Math.atan2(FixedPoint.getY(points.getStart()) - FixedPoint.getY(center), Float.intBitsToFloat((int) points.getStart()) - Float.intBitsToFloat((int) center)));
                this.endAngle = DoubleUtil.normalizeRadians(Math.atan2(FixedPoint.getY(points.getEnd()) - FixedPoint.getY(center), Float.intBitsToFloat((int) points.getEnd()) - Float.intBitsToFloat((int) center)));
            }

            private long center = 0;

             public final long getCenter() {
                return center;
            }

            private float radius;
             public final float getRadius() {
                return radius;
            }

            private double startAngle;
             public final double getStartAngle() {
                return startAngle;
            }

            private double endAngle;
             public final double getEndAngle() {
                return endAngle;
            }
             public final double getSweepAngle() {
                return DoubleUtil.normalizeRadians(endAngle - startAngle);
            }

            private boolean clockwise;
            /**
 * 获取弧是否为顺时针方向
 *
 * @return boolean
 *
 */
            public final boolean isClockwise() {
                return clockwise;
            }
        }
}
