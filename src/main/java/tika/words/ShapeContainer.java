package tika.words;

/**
 * Container grouping the records of a single shape.
 */
final class ShapeContainer extends EscherContainer {
    ShapeContainer () {
        super (61444);
    }

    final ShapeRecord2 getShapeAtom() {
        // Looks up the shape atom by record class rather than by position.
        return (ShapeRecord2)this.getChildOfType(ShapeRecord2.class);
    }
}
