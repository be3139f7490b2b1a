/*
 * Groups one BorderProps per side, built from CSS declarations or left empty, and pushes them into
 * a BorderCollection. Side indexes map 3 to top, 2 to right, 0 to bottom and 1 to left, in both
 * fromStyles and getSide.
 */
package tika.words;

final class BorderSides {
    private BorderProps left;
    private BorderProps right;
    private BorderProps top;
    private BorderProps bottom;

    BorderSides(BorderProps top,
            BorderProps right, BorderProps bottom, BorderProps left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    /**
     * Each side is read by index, and the constructor then takes them in top, right, bottom, left
     * order, which differs from the index order.
     */
    static BorderSides fromStyles(CssDeclarations styles) {
        BorderProps top = BorderProps.fromSideIndex(styles, 3);
        BorderProps right = BorderProps.fromSideIndex(styles, 2);
        BorderProps bottom = BorderProps.fromSideIndex(styles, 0);
        BorderProps left = BorderProps.fromSideIndex(styles, 1);
        return new BorderSides(top, right, bottom, left);
    }

    static BorderSides createEmpty() {
        return new BorderSides(BorderProps.createEmpty(),
                BorderProps.createEmpty(), BorderProps.createEmpty(),
                BorderProps.createEmpty());
    }

    /**
     * Sides are applied top, right, bottom, left; an exception from any applyTo stops the sides
     * after it from being applied.
     */
    final void applyCollection(BorderCollection collection) throws Exception {
        top.applyTo(collection.getTop());
        right.applyTo(collection.getRight());
        bottom.applyTo(collection.getBottom());
        left.applyTo(collection.getLeft());
    }

    final BorderProps getSide(int side) {
        switch (side) {
        case 3:
            return top;
        case 2:
            return right;
        case 0:
            return bottom;
        case 1:
            return left;
        // Any index other than 0 to 3 throws instead of returning null.
        default:
            throw new IllegalStateException("Unknown border type.");
        }
    }

    final BorderProps getLeft() {
        return left;
    }

    final BorderProps getRight() {
        return right;
    }

    final BorderProps getTop() {
        return top;
    }

    final BorderProps getBottom() {
        return bottom;
    }
}
