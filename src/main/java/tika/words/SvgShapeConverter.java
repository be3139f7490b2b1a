/*
 * Turns one SVG shape element (path, rect, circle, ellipse, line, polyline or polygon) into a
 * ShapeElement with geometry, stroke and fill, and adds it and any start or end markers to the
 * SvgContext. Attributes are first read into a TextState stored on the node, whose slots are
 * reused for geometry values; buildShape and placeMarkers read that state back, so
 * readShapeAttributes has to run before both. For url(...) fills, a copy of the referenced paint
 * gets its stops and matrix recomputed against the shape bounds. Strokes get width, caps, joins
 * and a dash pattern measured in multiples of the stroke width. One keyword table serves both
 * shape names and line cap and join keywords.
 */
package tika.words;

import tika.words.internal.ArcDescriptor;
import tika.words.internal.BoundsCalculator;
import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorBlend;
import tika.words.internal.ColorStop;
import tika.words.internal.ColorValue;
import tika.words.internal.CubicCurve;
import tika.words.internal.Element3;
import tika.words.internal.FillStyle;
import tika.words.internal.GeometryPath;
import tika.words.internal.Gradient;
import tika.words.internal.ImageElement;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedPoint;
import tika.words.internal.PathList;
import tika.words.internal.PointList;
import tika.words.internal.Polyline;
import tika.words.internal.Rect;
import tika.words.internal.RectShape;
import tika.words.internal.ShapeBuilder;
import tika.words.internal.ShapeElement;
import tika.words.internal.ShapeGroup;
import tika.words.internal.ShapeWrapper;
import tika.words.internal.StringUtil;
import tika.words.internal.StrokeStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every member is static; renderElement and getElementPath are the only non-private entry points.
 */
final class SvgShapeConverter {

    /**
     * Lookup is by position: the switch statements in buildShape, applyStrokeLineJoin and
     * applyStrokeLineCap hard-code these indices, so inserting or reordering entries changes which
     * branch each keyword takes.
     */
    private static final KeywordTable shapeNames = new KeywordTable(
            "path",      // 0
            "rect",      // 1
            "circle",    // 2
            "ellipse",   // 3
            "line",      // 4
            "polyline",  // 5
            "polygon",   // 6
            "miter",     // 7
            "round",     // 8
            "bevel",     // 9
            "butt",      // 10
            "square"     // 11
    );

    /**
     * A null shape, which buildShape returns for a rect with zero width or height, adds nothing
     * and skips markers; otherwise the shape is added before its markers, so markers follow it in
     * the context.
     */
    static void renderElement(SvgContext ctx, SvgNode node) throws Exception {
        ShapeElement shape = createShape(ctx, node);
        if (shape != null) {
            ctx.addNode(shape);
            placeMarkers(shape, node, ctx);
        }
    }

    /**
     * Builds only the node's last child and returns that shape's path list; an empty child list
     * makes the List lookup throw.
     */
    static PathList getElementPath(SvgContext ctx, SvgNode node) throws Exception {
        List<?> children = node.getChildList();
        SvgNode segment = (SvgNode) children.get(node.getChildList().size() - 1);
        ShapeElement shape = createShape(ctx, segment);
        return shape.getTransform();
    }

    /**
     * The attribute read stores its result on the node, and buildShape depends on it, so the two
     * calls cannot be swapped.
     */
    private static ShapeElement createShape(SvgContext ctx, SvgNode node) throws Exception {
        readShapeAttributes(ctx, node);
        return buildShape(node, ctx);
    }

    /**
     * TextState slots are reused for geometry: font family holds points, text holds d, opacity and
     * letter spacing hold x2 and y2, font size and baseline hold the two radii, fill holds the
     * transform, dx and dy hold width and height, clip holds the clip-path pattern, and before and
     * after hold the marker-start and marker-end lookups.
     */
    private static void readShapeAttributes(SvgContext ctx, SvgNode node) throws Exception {
        TextState paint = new TextState();

        paint.setFontFamily(SvgValues.resolveString(node, "points", paint.getFontFamily()));
        paint.setText(SvgValues.resolveString(node, "d", paint.getText()));
        paint.setOpacity(SvgValues.resolveFloat(ctx, node, "x2", paint.getOpacity()));
        paint.setLetterSpacing(SvgValues.resolveFloat(ctx, node, "y2", paint.getLetterSpacing()));
        // Each of the three reads passes the previous value as its default, so when several are
        // present the last one wins: x1 over cx over x, and likewise y1 over cy over y.
        paint.setX(SvgValues.resolveFloat(ctx, node, "x", paint.getX()));
        paint.setX(SvgValues.resolveFloat(ctx, node, "cx", paint.getX()));
        paint.setX(SvgValues.resolveFloat(ctx, node, "x1", paint.getX()));
        paint.setY(SvgValues.resolveFloat(ctx, node, "y", paint.getY()));
        paint.setY(SvgValues.resolveFloat(ctx, node, "cy", paint.getY()));
        paint.setY(SvgValues.resolveFloat(ctx, node, "y1", paint.getY()));
        // The radii default to 0 rather than to the current slot value, so an absent rx or ry
        // means no rounding.
        paint.setFontSize(SvgValues.resolveFloat(ctx, node, "rx", 0.0F));
        paint.setBaseline(SvgValues.resolveFloat(ctx, node, "ry", 0.0F));

        // When both radii are given and either is zero, both are cleared; a lone rx="10" keeps ry
        // at 0, and buildRoundedRect later copies rx into it.
        if (node.hasAttribute("rx") && node.hasAttribute("ry") &&
                (MathUtil.isZero(paint.getFontSize()) || MathUtil.isZero(paint.getBaseline()))) {
            paint.setBaseline(0.0F);
            paint.setFontSize(0.0F);
        }

        // A non-empty r overrides both radii with the same value, using the rx result as its
        // default, so circles end up with equal horizontal and vertical radii.
        if (StringUtil.isNotEmpty(node.resolveName("r"))) {
            paint.setFontSize(SvgValues.resolveFloat(ctx, node, "r", paint.getFontSize()));
            paint.setBaseline(paint.getFontSize());
        }

        paint.setFill(SvgValues.resolveTransform(ctx, node, paint.getFill()));
        paint.setDx((float) SvgValues.resolveDouble(ctx, node, "width", 0.0));
        paint.setDy((float) SvgValues.resolveDouble(ctx, node, "height", 0.0));

        String clip = node.getStyle().getValueText("clip-path");
        if (StringUtil.isNotEmpty(clip)) {
            paint.setClip(ctx.getPattern(clip));
        }

        String start = node.getStyle().getValueText("marker-start");
        if (StringUtil.isNotEmpty(start)) {
            paint.setBefore(ctx.getGradient(start));
        }

        String end = node.getStyle().getValueText("marker-end");
        if (StringUtil.isNotEmpty(end)) {
            paint.setAfter(ctx.getGradient(end));
        }

        node.setPaint(paint);
    }

    /**
     * The returned shape is null only for a degenerate rect; an unknown element name still yields
     * a shape with no geometry that is then filled and stroked.
     */
    private static ShapeElement buildShape(SvgNode node, SvgContext ctx) throws Exception {
        node.getPaint();
        ShapeElement shape = new ShapeElement();
        TextState paint = node.getPaint();
        // The resolved transform is handed to the shape through setPen only when one was read.
        if (paint.getFill() != null) {
            shape.setPen(paint.getFill());
        }

        switch (shapeNames.indexOf(node.getPrefix())) {
            case 0: // path
                if (StringUtil.isNotEmpty(paint.getText())) {
                    // The parser writes the d commands straight into the shape's own path list; an
                    // empty d leaves that list empty.
                    PathParser2 parser = new PathParser2(shape.getTransform());
                    parser.parse(paint.getText(), ctx);
                }
                break;

            case 1: { // rect
                // A zero width or height returns before any fill or stroke is applied.
                if (MathUtil.isZero(paint.getDy()) || MathUtil.isZero(paint.getDx())) {
                    return null;
                }
                GeometryPath rect = buildRoundedRect(
                        new Rect(paint.getX(), paint.getY(), paint.getDx(), paint.getDy()),
                        paint.getFontSize(), paint.getBaseline());
                CollectionUtil.add(shape.getTransform().getPaths(), rect);
                break;
            }

            // Both names build one ellipse inside the box (cx - rx, cy - ry, 2rx, 2ry); for a
            // circle with cx=10, cy=20, r=5 the box is (5, 15, 10, 10).
            case 2:   // circle
            case 3: { // ellipse
                GeometryPath path = new GeometryPath();
                path.addShape(new ArcDescriptor(new Rect(
                        paint.getX() - paint.getFontSize(),
                        paint.getY() - paint.getBaseline(),
                        paint.getFontSize() * 2,
                        paint.getBaseline() * 2)));
                CollectionUtil.add(shape.getTransform().getPaths(), path);
                break;
            }

            // The end point comes from the opacity and letter-spacing slots, where x2 and y2 were
            // stored.
            case 4: // line
                CollectionUtil.add(shape.getTransform().getPaths(),
                        GeometryPath.createLine(PackedPoint.packFloats(paint.getX(), paint.getY()),
                                PackedPoint.packFloats(paint.getOpacity(), paint.getLetterSpacing())));
                break;

            // Polyline and polygon differ only in the last flag passed to createFromLongs, which
            // is true for polygon.
            case 5: // polyline
                CollectionUtil.add(shape.getTransform().getPaths(),
                        GeometryPath.createFromLongs(parsePoints(paint.getFontFamily()), false, false));
                break;

            case 6: // polygon
                CollectionUtil.add(shape.getTransform().getPaths(),
                        GeometryPath.createFromLongs(parsePoints(paint.getFontFamily()), false, true));
                break;

            // Indices 7 to 11 are line cap and join keywords, so those names land here too, along
            // with any name missing from the table.
            default:
                ctx.warn(16777216, MessageFormatter.format(
                        "'{0}' shape is unexpected and will be ignored", node.getPrefix()));
                break;
        }

        // The clip pattern is applied after fill and stroke.
        applyFill(shape, node, ctx);
        shape.applyColor(paint.getClip());

        return shape;
    }

    /**
     * Each non-empty path of the shape gets its own pair of markers, so a path with several
     * subpaths places markers at every subpath's ends.
     */
    private static void placeMarkers(ShapeElement shape, SvgNode node, SvgContext ctx) {
        node.getPaint();
        TextState paint = node.getPaint();
        if (paint.getBefore() == null && paint.getAfter() == null) {
            return;
        }
        // Only these four element names receive markers; rect, circle and ellipse do not.
        String name = node.getPrefix();
        if (!"line".equals(name)
                && !"polyline".equals(name)
                && !"polygon".equals(name)
                && !"path".equals(name)) {
            return;
        }

        // The stroke width is passed as the marker scale; with no stroke the scale is 1.
        float retina = (shape.getGeometry() != null) ? shape.getGeometry().getWidth() : 1.0F;

        for (int i = 0; i < shape.getTransform().getPaths().size(); i++) {
            GeometryPath path = (GeometryPath) shape.getTransform().getPaths().get(i);
            if (path != null && path.getCount() != 0) {
                long[] points = collectPoints(path);
                // The marker receives two entries: the first two collected points for the start,
                // and the last two for the end.
                long[] p0 = firstPoint(points);
                long[] p1 = lastPoint(points);
                if (paint.getBefore() != null && p0 != null) {
                    ctx.addNode(paint.getBefore().placeAtStart(p0[0], p0[1], retina));
                }

                if (paint.getAfter() != null && p1 != null) {
                    ctx.addNode(paint.getAfter().placeAtEnd(p1[0], p1[1], retina));
                }
            }
        }
    }

    /**
     * Fewer than two collected points gives null, and no start marker is placed.
     */
    private static long[] firstPoint(long[] points) {
        if (points != null && points.length > 1) {
            return new long[]{points[0], points[1]};
        }
        return null;
    }

    /**
     * Mirrors firstPoint: the last two entries are returned, or null when fewer than two exist.
     */
    private static long[] lastPoint(long[] points) {
        if (points != null && points.length > 1) {
            return new long[]{points[points.length - 2], points[points.length - 1]};
        }
        return null;
    }

    /**
     * Polyline segments contribute all their points; a cubic curve contributes start, both control
     * points and end, so for curves the neighbour of an end point is a control point.
     */
    private static long[] collectPoints(GeometryPath path) {
        PointList points = new PointList();
        for (int i = 0; i < path.getCount(); i++) {
            Element3 segment = (Element3) path.getSegments().get(i);

            Polyline pl = CollectionUtil.safeCast(segment, Polyline.class);
            if (pl != null) {
                points.addAll(pl.getPoints());
            }

            CubicCurve cc = CollectionUtil.safeCast(segment, CubicCurve.class);
            if (cc != null) {
                points.add(cc.getStartPoint());
                points.add(cc.getFirstControlPoint());
                points.add(cc.getSecondControlPoint());
                points.add(cc.getEndPoint());
            }
        }

        // On a closed path the first point is appended again, so the last pair ends where the path
        // began.
        if (points.getCount() > 0 && path.isClosed()) {
            points.add(points.get(0));
        }

        return points.toArray();
    }

    /**
     * Builds a closed path from four quarter arcs, clockwise from the top-left corner; the
     * straight edges come from joining consecutive arcs.
     */
    private static GeometryPath buildRoundedRect(Rect rect, float cornerX, float cornerY) {
        // With both radii zero the plain rectangle path is used.
        if (MathUtil.isZero(cornerX) && MathUtil.isZero(cornerY)) {
            return GeometryPath.createFromRect(rect);
        } else {
            // A single zero radius takes the other's value; for rx=10, ry=0 on (0, 0, 100, 50),
            // all four arc boxes are 20 by 20 at (0, 0), (80, 0), (80, 30) and (0, 30).
            if (MathUtil.isZero(cornerX)) {
                cornerX = cornerY;
            }
            if (MathUtil.isZero(cornerY)) {
                cornerY = cornerX;
            }

            // The start angles 180, 270, 0 and 90 each sweep 90 degrees, covering top-left,
            // top-right, bottom-right and bottom-left in turn.
            ArcDescriptor a1 = new ArcDescriptor(
                    new Rect(rect.getLeft(), rect.getTop(), 2 * cornerX, 2 * cornerY), 180, 90);
            ArcDescriptor a2 = new ArcDescriptor(
                    new Rect(rect.getRight() - 2 * cornerX, rect.getTop(), 2 * cornerX, 2 * cornerY), 270, 90);
            ArcDescriptor a3 = new ArcDescriptor(
                    new Rect(rect.getRight() - 2 * cornerX, rect.getBottom() - 2 * cornerY, 2 * cornerX, 2 * cornerY), 0, 90);
            ArcDescriptor a4 = new ArcDescriptor(
                    new Rect(rect.getLeft(), rect.getBottom() - 2 * cornerY, 2 * cornerX, 2 * cornerY), 90, 90);
            GeometryPath path = new GeometryPath();
            path.addShape(a1);
            path.addShape(a2);
            path.addShape(a3);
            path.addShape(a4);
            path.setClosed(true);
            return path;
        }
    }

    /**
     * Stroke is handled before fill, and fill-opacity is applied only when a fill paint was set.
     */
    private static void applyFill(ShapeElement shape, SvgNode node, SvgContext ctx) throws Exception {
        applyStroke(shape, node);
        applyFillPaint(shape, node, ctx);
        if (shape.getFill() != null) {
            applyOpacityToPaint(shape.getFill(), SvgValues.computeOpacity(node, "fill-opacity"));
        }
    }

    private static void applyFillPaint(ShapeElement shape, SvgNode node, SvgContext ctx) throws Exception {
        // Lines never get a fill, not even the default colour.
        if ("line".equals(node.getPrefix())) {
            return;
        }

        // The winding rule is 1 unless fill-rule is evenodd, which gives 0.
        shape.getTransform().setWindingRule(!("evenodd".equals(node.getStyle().getKeyword("fill-rule"))) ? 1 : 0);

        Declaration fill = node.getStyle().getDeclaration("fill");
        // A missing fill declaration gives the default colour, while an explicit empty, none or
        // transparent value leaves the shape with no fill.
        if (fill == null) {
            shape.setFill(new ShapeWrapper(ColorValue.DEFAULT_COLOR));
            return;
        }

        String token = node.getStyle().getDeclaration("fill").getValue().getText();
        if (!StringUtil.isNotEmpty(token) || "none".equals(token) || "transparent".equals(token)) {
            return;
        }

        // For a url reference, an unresolved element or a null paint leaves the shape unfilled;
        // paint type 3 goes through transformGradient, and type 4 is rescaled to the shape bounds.
        if (token.startsWith("url")) {
            SvgNode def = ctx.findElement(token);
            if (def == null) {
                return;
            }
            FillStyle str = ctx.getFilter(def);
            if (str == null) {
                return;
            }
            if (str.getType() == 3) {
                str = transformGradient(shape, ctx, (RectShape) str, def);
            } else if (str.getType() == 4) {
                // The copy is mapped from its path's bounds onto the shape's bounds; the same
                // matrix moves the centre point, and its scale factors are applied to the
                // gradient's own transform.
                Gradient gradient = (Gradient) (str = str.copy());
                Rect area = new ShapeBuilder().computeBounds((Canvas2) shape);
                Matrix scale = Matrix.fromRects(BoundsCalculator.getBounds(gradient.getPath()), area);
                gradient.getPath().transform(scale);
                gradient.setCenter(scale.transformPoint(gradient.getCenter()));
                gradient.setTransform(scaleTransform(gradient.getTransform(), scale.getScaleX(), scale.getScaleY()));
            }
            shape.setFill(str);
        } else {
            // Unparseable colour text falls back to the default colour instead of leaving the
            // shape unfilled.
            ColorValue rgb = CssUtils.parseColor(token);
            shape.setFill(rgb.isEmpty() ? new ShapeWrapper(ColorValue.DEFAULT_COLOR) : new ShapeWrapper(rgb));
        }
    }

    /**
     * Recomputes a copy of the referenced gradient for this shape: bounds, stop offsets along the
     * gradient angle, a rectangle sized to the rotated bounds, and a placement matrix.
     */
    private static RectShape transformGradient(ShapeElement shape, SvgContext ctx, RectShape str, SvgNode def) throws Exception {
        RectShape copy = (RectShape) str.copy();
        GradientAttributes gradient = def.getClipPath();
        Canvas2 canvas = shape;
        // When the shape carries its own transform, bounds are computed on a group holding the
        // shape instead of on the shape itself.
        if (shape.getShapeTransform() != null) {
            canvas = new ShapeGroup();
            ((ShapeGroup) canvas).add(shape);
        }

        Rect box = new ShapeBuilder().computeBounds(canvas);
        // For userSpaceOnUse gradients the box is widened to the current element's size.
        if (gradient.isUserSpaceOnUse()) {
            box = computeViewBounds(box, ctx);
        }

        ShapeStyle2 geometry = createGradientGeometry(box, gradient);
        copy.setRect(box);
        // The stops are computed while the rect is still the unrotated box; only after that is the
        // rect replaced by the rotated size.
        copy.setContours(buildGradientStops(copy.getContours(), box, gradient, geometry));

        copy.setRect(scaleRect(box, geometry.getStrokeWidth()));
        Matrix transform = createGradientPoint(box, geometry.getStrokeWidth(), geometry.isVisible(), gradient);
        // An identity matrix is stored as null, so only a real placement is kept.
        copy.setTransform(null);
        if (!transform.isIdentity()) {
            copy.setTransform(transform);
        }

        return copy;
    }

    /**
     * The origin is the box corner clamped to be no greater than zero on each axis, and the size
     * is the current element's width and height; a box at (-5, 10) gives origin (-5, 0).
     */
    private static Rect computeViewBounds(Rect box, SvgContext ctx) {
        float left = (box.getX() < 0) ? box.getX() : 0.0F;
        float top = (box.getY() < 0) ? box.getY() : 0.0F;
        return new Rect(left, top, (float) ctx.getCurrentElement().getWidth(), (float) ctx.getCurrentElement().getHeight());
    }

    /**
     * The result keeps only the size of the box rotated by the given degrees, placed at the
     * origin.
     */
    private static Rect scaleRect(Rect box, float depth) {
        Rect size = CollectionUtil.rotateBounds(box, depth);
        return new Rect(0, 0, size.getWidth(), size.getHeight());
    }

    private static Matrix createGradientPoint(Rect box, float from, boolean invert, GradientAttributes gradient) {
        // When the gradient already has a transform, a copy of that matrix is translated and rotated.
        Matrix grMatrix = gradient.getTransform() != null ? gradient.getTransform().copy() : new Matrix();

        // For object-bounding-box gradients the inverted case starts at the box's right edge (x +
        // width, y), otherwise at (x, y). In other units the inverted case starts at the first
        // rotated corner, with the packed point split into its float x (low 32 bits) and y.
        if (gradient.isObjectBoundingBox()) {
            if (invert) {
                grMatrix.translate(box.getX() + box.getWidth(), box.getY());
            } else {
                grMatrix.translate(box.getX(), box.getY());
            }
        } else {
            if (!invert) {
                grMatrix.translate(box.getX(), box.getY());
            } else {
                Rect scaled = CollectionUtil.rotateBounds(box, from);
                long[] p = CollectionUtil.rotatedCorners(scaled, from);
                grMatrix.translate(Float.intBitsToFloat((int) p[0]), PackedPoint.getY(p[0]));
            }
        }
        // The rotation is applied after the translation, around the chosen start point.
        grMatrix.rotate(from);
        return grMatrix;
    }

    /**
     * Maps each stop onto the rotated box width, then pads the ends: a first offset above 0 gets a
     * copy of that colour at 0 prepended, a last offset below 1 gets a copy at 1 appended, and a
     * last offset above 1 is clamped to 1. Only the last stop is clamped from above.
     */
    private static ColorStop[] buildGradientStops(ColorStop[] stops, Rect rect, GradientAttributes gradient, ShapeStyle2 style) {
        if (stops.length == 0) {
            return new ColorStop[0];
        }

        // The measuring origin is (width, 0) for inverted object-bounding-box gradients and (0, 0)
        // otherwise.
        long center = 0;
        if (gradient.isObjectBoundingBox()) {
            if (style.isVisible()) {
                center = PackedPoint.packFloats(rect.getWidth(), 0.0F);
            }
        }

        ArrayList<ColorStop> res = new ArrayList<>();
        Rect rcStroke = CollectionUtil.rotateBounds(rect, style.getStrokeWidth());
        float vector = rcStroke.getWidth();
        float depth = computeGradientOffset(gradient, style, rcStroke);

        ArrayList<ColorStop> list = CollectionUtil.toArrayList(stops);
        // In the fit-to-page quadrants the stop order is reversed before mapping.
        if (style.isFitToPage()) {
            Collections.reverse(list);
        }

        for (ColorStop sp : list) {
            ColorStop res1;
            if (gradient.isObjectBoundingBox()) {
                res1 = computeStopOffset(copyStop(sp), style, vector, center);
            } else {
                res1 = computeRadialStopOffset(copyStop(sp), style, vector, depth);
            }
            // Negative results are clamped to 0 before padding.
            if (res1.getOffset() < 0) {
                res1.setOffset(0.0F);
            }
            CollectionUtil.add(res, res1);
        }

        if (res.get(0).getOffset() > 0) {
            res.add(0, new ColorStop(res.get(0).getColor(), 0f));
        }

        ColorStop lastPosition = res.get(res.size() - 1);
        if (lastPosition.getOffset() < 1) {
            CollectionUtil.add(res, new ColorStop(lastPosition.getColor(), 1.0F));
        } else if (lastPosition.getOffset() > 1) {
            lastPosition.setOffset(1.0F);
        }

        return res.toArray(new ColorStop[0]);
    }

    /**
     * For userSpaceOnUse gradients, the result is the distance from the gradient start point (x1,
     * y1) to the line through the first and fourth rotated corners; otherwise it is 0.
     */
    private static float computeGradientOffset(GradientAttributes gradient, ShapeStyle2 style, Rect rect) {
        float res = 0;
        if (gradient.isUserSpaceOnUse()) {
            long[] p = CollectionUtil.rotatedCorners(rect, style.getStrokeWidth());
            res = distanceToLine(p[0], p[3], PackedPoint.packFloats(style.getSpacingTop(), style.getSpacingRight()));
        }
        return res;
    }

    /**
     * Stops are copied so that offset changes do not touch the array held by the gradient copy.
     */
    private static ColorStop copyStop(ColorStop sp) {
        return new ColorStop(sp.getColor(), sp.getOffset());
    }

    /**
     * Since stopPlaneFromCenter * xPerPixel equals t * dx, the stop point is (x1 + t*dx, y1 +
     * t*dy), with t flipped to 1 - t when inverted. Its distance from the centre is divided by the
     * rotated box width: for a horizontal vector from (0, 0), t = 0.5 gives the point (50, 0) and
     * an offset of 50 / vector.
     */
    private static ColorStop computeStopOffset(ColorStop sp, ShapeStyle2 style, float vector, long center) {
        float stopSpace = sp.getOffset();
        if (style.isVisible()) {
            stopSpace = 1 - stopSpace;
        }
        float stopPlaneFromCenter = stopSpace * style.getOriginX();

        float xPerPixel = style.getWidth() / style.getOriginX();
        float yPerPixel = style.getHeight() / style.getOriginX();

        float newStopX = style.getSpacingTop() + stopPlaneFromCenter * xPerPixel;
        float newStopY = style.getSpacingRight() + stopPlaneFromCenter * yPerPixel;
        long stopPoint = PackedPoint.packFloats(newStopX, newStopY);
        float newOffset = CollectionUtil.distance(center, stopPoint);
        sp.setOffset(newOffset / vector);
        return sp;
    }

    /**
     * Adds the stop's distance along the vector (length * offset) to the start-to-corner distance,
     * or subtracts it in the fit-to-page case, then divides by the rotated box width.
     */
    private static ColorStop computeRadialStopOffset(ColorStop sp, ShapeStyle2 st, float vector, float pathLength) {
        float startPoint = st.getOriginX() * sp.getOffset();
        float newOffset = (st.isFitToPage()) ? pathLength - startPoint : pathLength + startPoint;
        sp.setOffset(newOffset / vector);
        return sp;
    }

    /**
     * x1, y1, x2 and y2 are scaled by the box width or height when their parsed flags are set and
     * used as given otherwise, and stored as spacing top, right, bottom and left. Width and height
     * hold the vector's dx and dy, originX holds its length, and strokeWidth holds its angle in
     * degrees. For (0, 0) to (1, 1) on a 100 by 50 box: dx=100, dy=50, length about 111.8, angle
     * acos(0.894) or about 26.57.
     */
    private static ShapeStyle2 createGradientGeometry(Rect rect, GradientAttributes grAttrs) {
        ShapeStyle2 style = new ShapeStyle2();

        style.setSpacingTop(grAttrs.isXParsed() ? rect.getWidth() * grAttrs.getX1() : grAttrs.getX1());
        style.setSpacingRight(grAttrs.isY1Parsed() ? rect.getHeight() * grAttrs.getY1() : grAttrs.getY1());
        style.setSpacingBottom(grAttrs.isX2Parsed() ? rect.getWidth() * grAttrs.getX2() : grAttrs.getX2());
        style.setSpacingLeft(grAttrs.isY2Parsed() ? rect.getHeight() * grAttrs.getY2() : grAttrs.getY2());

        style.setWidth(style.getSpacingBottom() - style.getSpacingTop());
        style.setHeight(style.getSpacingLeft() - style.getSpacingRight());
        style.setOriginX(hypot(style.getWidth(), style.getHeight()));
        style.setStrokeWidth((float) (MathUtil.toDegrees(Math.acos(Math.abs(style.getWidth() / style.getOriginX())))));

        // The angle is measured from |dx| and then adjusted by quadrant: dx<0 with dy>0 negates it
        // and sets both flags; dx and dy both at most 0 sets only fit-to-page; dx>0 with dy<0
        // negates it and sets visible. dx and dy both non-negative, not both zero, leave the angle
        // and the flags as constructed.
        if (style.getWidth() < 0 && style.getHeight() > 0) {
            style.setStrokeWidth(-style.getStrokeWidth());
            style.setFitToPage(true);
            style.setVisible(true);
        } else if (style.getWidth() <= 0 && style.getHeight() <= 0) {
            style.setFitToPage(true);
        } else if (style.getWidth() > 0 && style.getHeight() < 0) {
            style.setStrokeWidth(-style.getStrokeWidth());
            style.setFitToPage(false);
            style.setVisible(true);
        }

        return style;
    }

    private static float hypot(double a, double b) {
        return (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    }

    // Distance from p3 to the line through p1 and p2.
    private static float distanceToLine(long p1, long p2, long p3) {
        // Packed points keep x as float bits in the low 32 bits and y behind PackedPoint.getY; the
        // numerator is the cross-product form of the line through p1 and p2, and the denominator
        // is the length of p1p2.
        float A = PackedPoint.getY(p1) - PackedPoint.getY(p2);
        float cross = A * Float.intBitsToFloat((int) p3)
                - (Float.intBitsToFloat((int) p1) - Float.intBitsToFloat((int) p2)) * PackedPoint.getY(p3)
                + Float.intBitsToFloat((int) p1) * PackedPoint.getY(p2)
                - PackedPoint.getY(p1) * Float.intBitsToFloat((int) p2);
        float distance = (float) Math.sqrt(Math.pow(PackedPoint.getY(p1) - PackedPoint.getY(p2), 2)
                + Math.pow(Float.intBitsToFloat((int) p1) - Float.intBitsToFloat((int) p2), 2));

        return Math.abs(cross) / distance;
    }

    /**
     * No stroke is set when stroke-width is negligible, stroke is undeclared, or its value is
     * empty or none; an unparseable colour is also skipped, except for transparent, which keeps
     * its empty colour.
     */
    private static void applyStroke(ShapeElement shape, SvgNode node) {
        double sw;
        if (MathUtil.isNegligible(sw = node.getStyle().getNumber("stroke-width")) || node.getStyle().getDeclaration("stroke") == null) {
            return;
        }

        String token = node.getStyle().getDeclaration("stroke").getValue().getText();
        if (!StringUtil.isNotEmpty(token) || "none".equals(token)) {
            return;
        }

        ColorValue rgb = CssUtils.parseColor(token);
        if (rgb.isEmpty() && !"transparent".equals(token)) {
            return;
        }

        // The order matters: dashes are divided by the width set before them, and
        // adjustDashPattern reads the caps set before it.
        shape.setGeometry(new StrokeStyle(rgb));
        applyStrokeWidth(shape, node);
        applyStrokeLineCap(shape, node);
        applyStrokeLineJoin(shape, node);
        applyStrokeDash(shape, node);

        adjustDashPattern(shape.getGeometry());
        applyOpacityToPaint(shape.getGeometry().getBrush(), SvgValues.computeOpacity(node, "stroke-opacity"));
    }

    /**
     * miter maps to 0, bevel to 1 and round to 2; any other keyword keeps the stroke's existing
     * join.
     */
    private static void applyStrokeLineJoin(ShapeElement shape, SvgNode node) {
        String lineJoin = node.getStyle().getKeyword("stroke-linejoin");
        if (MessageFormatter.isNullOrEmpty(lineJoin)) {
            return;
        }

        switch (shapeNames.indexOf(lineJoin)) {
            case 7: // miter
                shape.getGeometry().setLineJoin(0);
                break;

            case 9: // bevel
                shape.getGeometry().setLineJoin(1);
                break;

            case 8: // round
                shape.getGeometry().setLineJoin(2);
                break;
        }
    }

    /**
     * round sets all three caps to 2 and butt sets all to 0; square sets only the start cap to 1
     * and leaves end and dash caps at 0, which is the combination adjustDashPattern tests for.
     */
    private static void applyStrokeLineCap(ShapeElement shape, SvgNode node) {
        String lineCap = node.getStyle().getKeyword("stroke-linecap");
        if (MessageFormatter.isNullOrEmpty(lineCap)) {
            return;
        }

        switch (shapeNames.indexOf(lineCap)) {
            case 8: // round
                shape.getGeometry().setStartCap(2);
                shape.getGeometry().setEndCap(2);
                shape.getGeometry().setDashCap(2);
                break;

            case 10: // butt
                shape.getGeometry().setStartCap(0);
                shape.getGeometry().setEndCap(0);
                shape.getGeometry().setDashCap(0);
                break;

            case 11: // square
                shape.getGeometry().setStartCap(1);
                shape.getGeometry().setEndCap(0);
                shape.getGeometry().setDashCap(0);
                break;
        }
    }

    /**
     * A negligible or NaN width falls back to one pixel converted to points.
     */
    private static void applyStrokeWidth(ShapeElement shape, SvgNode node) {
        double sw = node.getStyle().getNumber("stroke-width");
        if (MathUtil.isNegligible(sw) || MathUtil.isNaN(sw)) {
            shape.getGeometry().setWidth((float) ConvertUtil.pixelToPoint(1.0));
        } else {
            shape.getGeometry().setWidth((float) sw);
        }
    }

    /**
     * A dasharray of none or a single 0 means a solid line.
     */
    private static void applyStrokeDash(ShapeElement shape, SvgNode node) {
        Declaration arrayDec = node.getStyle().getDeclaration("stroke-dasharray");
        if (arrayDec == null || arrayDec.getValue().matches(CssValue.NONE) ||
                arrayDec.getValue().matches(new NumberValue(0.0))) {
            return;
        }

        float[] arr = new float[arrayDec.getValue().getCount()];
        for (int i = 0; i < arrayDec.getValue().getCount(); i++) {
            arr[i] = (float) CssValueUtils.toDouble(arrayDec.getValue().getItem(i));
        }
        // Dash lengths and the offset are stored as multiples of the stroke width: "6 3" with
        // width 3 becomes [2, 1], and an offset of 6 becomes 2. A NaN offset is not applied.
        if (arr.length > 0) {
            normalizeDashes(arr, shape.getGeometry().getWidth());
            shape.getGeometry().setDashPattern(arr);
            double dashOffset = node.getStyle().getNumber("stroke-dashoffset");
            if (!MathUtil.isNaN(dashOffset)) {
                shape.getGeometry().setDashOffset((float) dashOffset / shape.getGeometry().getWidth());
            }
        }
    }

    private static void normalizeDashes(float[] arr, float coeff) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] /= coeff;
        }
    }

    /**
     * Returns null for null; otherwise a copy is scaled by (sx, sy) and then by the reciprocals,
     * passing 1 and then 0 as the third Matrix.scale argument.
     */
    private static Matrix scaleTransform(Matrix m, float sx, float sy) {
        if (m == null) {
            return null;
        }

        m = m.copy();

        m.scale(sx, sy, 1);
        m.scale((float) (1.0 / sx), (float) (1.0 / sy), 0);

        return m;
    }

    /**
     * Coordinates are paired in order and a trailing odd value is dropped: "10,20 30" yields the
     * single point (10, 20).
     */
    private static long[] parsePoints(String points) {
        float[] p = SvgValues.parsePointArray(points);
        long[] res = new long[p.length / 2];
        for (int i = 0; i < res.length; i++) {
            res[i] = PackedPoint.packFloats(p[i << 1], p[(i << 1) + 1]);
        }
        return res;
    }

    /**
     * Only opacities in [0, 1) change anything, so 1, negative and NaN values leave the paint as
     * is. Alpha is (int)(255 * opacity), so 0.5 gives 127. Types 0, 1 and 3 have their colours
     * rebuilt with that alpha, type 2 takes the float opacity directly, and other types such as 4
     * are left unchanged.
     */
    private static void applyOpacityToPaint(FillStyle st, float opacity) {
        if (st == null || !(opacity >= 0 && opacity < 1)) {
            return;
        }

        switch (st.getType()) {
            case 0: { // solid fill
                ShapeWrapper paint = (ShapeWrapper) st;
                paint.setSegment(new ColorValue((int) (255 * opacity), paint.getSegment()));
                break;
            }
            case 1: {
                ColorBlend paint = (ColorBlend) st;
                paint.setTo(new ColorValue((int) (255 * opacity), paint.getTo()));
                paint.setFrom(new ColorValue((int) (255 * opacity), paint.getFrom()));
                break;
            }
            case 2:
                ImageElement paint = (ImageElement) st;
                paint.setOpacity(opacity);
                break;

            case 3: {
                RectShape rs = (RectShape) st;
                rs.setStrokePaint(new ColorValue((int) (255 * opacity), rs.getStrokePaint()));
                rs.setFillPaint(new ColorValue((int) (255 * opacity), rs.getFillPaint()));
                break;
            }
        }
    }

    /**
     * Only dash style 5 is adjusted. An odd-length pattern is first repeated to even length. With
     * round caps, or the square-cap combination, each dash grows by 1 and each gap shrinks by 1,
     * so [2, 1] becomes [3, 0].
     */
    private static void adjustDashPattern(StrokeStyle geometry) {
        if (geometry.getDashStyle() != 5) {
            return;
        }
        float[] arr = doubleDashArray(geometry.getDashPattern());
        if ((geometry.getDashCap() == 2 && geometry.getStartCap() == 2) ||
                (geometry.getDashCap() == 0 && geometry.getStartCap() == 1)) {
            // The clone keeps the edit off the array returned by getDashPattern, which
            // doubleDashArray hands back unchanged when its length is even.
            arr = arr.clone();
            for (int i = 0; i < arr.length; i++) {
                if (MathUtil.isOdd(i)) {
                    arr[i] -= 1;
                } else {
                    arr[i] += 1;
                }
            }
        }
        geometry.setDashPattern(arr);
    }

    /**
     * A null or even-length array is returned as is; an odd one is written twice, so [2, 1, 3]
     * becomes [2, 1, 3, 2, 1, 3].
     */
    private static float[] doubleDashArray(float[] arr) {
        if (arr != null && MathUtil.isOdd(arr.length)) {
            float[] tmp = new float[arr.length << 1];
            for (int i = 0; i < arr.length; i++) {
                tmp[i] = arr[i];
                tmp[i + arr.length] = arr[i];
            }
            arr = tmp;
        }
        return arr;
    }
}
