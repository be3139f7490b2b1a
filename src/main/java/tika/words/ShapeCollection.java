/*
 * A node collection over Shape children of a parent node, with get and toArray overridden so that
 * callers receive Shape objects.
 */
package tika.words;

import java.util.ArrayList;

final class ShapeCollection extends NodeCollection<Shape> {

    public final Shape getShape(int index) {
        return (Shape) super.get(index);
    }

    ShapeCollection(CompositeNode parent) {
        super(parent, 18, true);
    }

    private Shape[] toShapeArray() {
        ArrayList<Shape> list = this.toList();
        // The empty array only supplies the element type; list.toArray allocates an array of the
        // right size.
        Shape[] arr = new Shape[0];
        return list.toArray(arr);
    }

    @Override
    public final Node[] toArray() {
        return this.toShapeArray();
    }

    @Override
    public final Node get(int index) {
        return this.getShape(index);
    }
}
