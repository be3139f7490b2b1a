package tika.words;

/**
 * Container of a group shape and its child shapes.
 */
class GroupContainer extends EscherContainer {
    GroupContainer() {
        super (61443);
    }

    /**
     * The first child must be the group's own shape container, or the cast fails.
     */
    final ShapeRecord2 getShapeAtom() {
        return ((ShapeContainer)getChildren().get(0)).getShapeAtom();
    }
}
