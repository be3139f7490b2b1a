/*
 * Represents a drawable shape built around a PathList held in transform, with an optional
 * StrokeStyle in geometry, a FillStyle, a second PathList behind getColor/applyColor and a Matrix
 * behind getPen/setPen. The static factories build the path from packed points, long arrays,
 * rectangles or a line and can attach a stroke through the private constructor. copy and duplicate
 * give deep copies of every part that is set, and accept hands the element to a visitor's visit
 * method.
 */
package tika.words.internal;

public class ShapeElement extends Glyph2 implements PenHolder, ColorSetter, PenSource {
    private PathList transform;

    private StrokeStyle geometry;

    private FillStyle fill;

    private PathList color;

    private Matrix pen;

    /**
     * Stores the given path without copying it; fill, color and pen start as null.
     */
    private ShapeElement(PathList geometry, StrokeStyle style) {
        this.transform = geometry;
        this.geometry = style;
    }

    public ShapeElement() {
        this(new PathList(), null);
    }

    public ShapeElement(PathList geometry) {
        this(geometry, null);
    }

    public ShapeElement(StrokeStyle geometry) {
        this(new PathList(), geometry);
    }

    public final StrokeStyle getGeometry() {
        return this.geometry;
    }

    public final void setGeometry(StrokeStyle value) {
        this.geometry = value;
    }

    public final FillStyle getFill() {
        return this.fill;
    }

    public final void setFill(FillStyle value) {
        this.fill = value;
    }

    @Override
    public final PathList getColor() {
        return this.color;
    }

    @Override
    public final void applyColor(PathList value) {
        this.color = value;
    }

    @Override
    public final Matrix getPen() {
        return this.pen;
    }

    @Override
    public final void setPen(Matrix value) {
        this.pen = value;
    }

    public final PathList getTransform() {
        return this.transform;
    }

    @Override
    public final void accept(ImageField visitor) throws Exception {
        visitor.visit(this);
    }

    public static ShapeElement fromPackedArray(PointList array, boolean closed, boolean discard) {
        return new ShapeElement(PathList.fromPoints(array, closed, discard));
    }

    public static ShapeElement fromLongArray(long[] array, boolean closed, boolean discard) {
        return new ShapeElement(PathList.fromLongs(array, closed, discard));
    }

    public static ShapeElement fromRect(Rect rect) {
        return new ShapeElement(PathList.fromRect(rect));
    }

    public static ShapeElement fromRect(Rect rect, StrokeStyle stroke) {
        return new ShapeElement(PathList.fromRect(rect), stroke);
    }

    public static ShapeElement fromPoint(long point, long size) {
        return new ShapeElement(PathList.fromLine(point, size));
    }

    public static ShapeElement fromPoint(long point, long size, StrokeStyle stroke) {
        return new ShapeElement(PathList.fromLine(point, size), stroke);
    }

    /**
     * Builds a small square around the packed point: both coordinates drop by 1 and the last two
     * Rect arguments are 2, so a point at (10, 20) gives Rect(9, 19, 2, 2). shape1 and shape2 name
     * the same object.
     */
    public static ShapeElement fromPackedRect(long packedRect, StrokeStyle shapeStyle) {
        ShapeElement shape2;
        // The low 32 bits hold the x coordinate as float bits
        ShapeElement shape1 = shape2 = fromRect(new Rect(
                Float.intBitsToFloat((int) packedRect) - 1.0F,
                PackedPoint.unpackY(packedRect) - 1.0F, 2.0F, 2.0F));
        shape2.geometry = shapeStyle;
        return shape1;
    }

    /**
     * Transforms the held path in place, so every shape holding this same PathList sees the
     * change.
     */
    public final void applyPath(Matrix value) {
        this.transform.transform(value);
    }

    public final ShapeElement copy() {
        return copyWith(this.transform.copy());
    }

    /**
     * Keeps the given path as is but copies each part that is set, so the new shape shares only
     * the path with the caller.
     */
    public final ShapeElement copyWith(PathList path) {
        ShapeElement shape = new ShapeElement(path);
        if (this.geometry != null)
            shape.geometry = this.geometry.copy();
        if (this.fill != null)
            shape.fill = this.fill.copy();
        if (this.color != null)
            shape.color = this.color.copy();
        if (this.pen != null)
            shape.pen = this.pen.copy();
        return shape;
    }

    @Override
    public final Glyph2 duplicate() {
        return copy();
    }

    /**
     * A shape counts as non-empty when its stroke has a nonzero width and a non-empty fill, or
     * when its own fill is non-empty. Example: a stroke of width 0 with a non-empty own fill
     * returns false.
     */
    public final boolean isEmpty() {
        boolean empty = this.geometry == null || MathUtil.isZero(this.geometry.getWidth());
        if (!empty)
            empty = (this.geometry.getFill() == null || this.geometry.getFill().isEmpty());
        if (empty)
            empty = this.fill == null || this.fill.isEmpty();
        return empty;
    }
}
