/*
 * Converts between a shape's stored bounds and bounds in its rotated frame: for rotations near 90
 * or 270 degrees, width and height swap around the same centre. setBounds swaps when writing to a
 * shape and fromShape when reading. Swapping twice restores the box, so the two undo each other
 * for an unchanged rotation.
 */
package tika.words;

/**
 * Contains bounds of shape in rotated reference frame.
 */
final class ShapeBounds4 {
    private ShapeBounds4(double left, double top, double width, double height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Width 100 and height 40 at 0,0 become left 30, top -30, width 40, height 100, with the
     * centre still at 50,20.
     */
    private void rotate() {
        this.left += (this.width - this.height) / 2.0D;
        this.top += (this.height - this.width) / 2.0D;
        double width = this.width;
        this.width = this.height;
        this.height = width;
    }

    /**
     * The angle is folded into 0 to 360, so -90 becomes 270 and counts as vertical. A NaN rotation
     * fails every range test and throws.
     */
    private static boolean isVerticalRotation(double rotation) {
        double angle = rotation % 360.0D;
        if (angle < 0.0D)
            angle += 360.0D;
        if (angle >= 0.0D && angle < 45.0D)
            return false;
        if (angle >= 45.0D && angle < 135.0D)
            return true;
        if (angle >= 135.0D && angle < 225.0D)
            return false;
        if (angle >= 225.0D && angle < 315.0D)
            return true;
        if (angle >= 315.0D)
            return false;
        throw new IllegalStateException("Unexpected angle.");
    }

    /**
     * Orders each pair of corners, turns the far corner into a size and divides all four values by
     * 20. So x1 400 and x2 200 give left 10 and width 10.
     */
    static void setBoundsFromCorners(ShapeBase shape, double x1, double y1, double x2, double y2) {
        double left = x1;
        if (x1 > x2) {
            left = x2;
            x2 = x1;
        }
        double top = y1;
        if (y1 > y2) {
            top = y2;
            y2 = y1;
        }
        x2 -= left;
        y2 -= top;
        ShapeBounds4.setBounds(shape, left / 20.0D, top / 20.0D, x2 / 20.0D, y2 / 20.0D);
    }

    static void setBounds(ShapeBase shape, double left, double top, double width, double height) {
        ShapeBounds4 bounds = new ShapeBounds4(left, top, width, height);
        if (isVerticalRotation(shape.getRotation()))
            bounds.rotate();
        shape.setLeft(bounds.left);
        shape.setTop(bounds.top);
        shape.setWidthRaw(bounds.width);
        shape.setHeightRaw(bounds.height);
    }

    static ShapeBounds4 fromShape(ShapeBase shape) {
        ShapeBounds4 bounds = new ShapeBounds4(shape
            .getLeft(), shape
            .getTop(), shape
            .getWidth(), shape
            .getHeight());
        if (isVerticalRotation(shape.getRotation()))
            bounds.rotate();
        return bounds;
    }

    double left;

    double top;

    double width;

    double height;
}
