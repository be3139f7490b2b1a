/*
 * Stores geometries as ShapeAnchor3 children keyed by shape id, and sets the header instance to
 * the child count when written.
 */
package tika.words;

/**
 * Container that stores shape geometries by shape id.
 */
class ImageStore extends EscherContainer implements IndexedStore {
    ImageStore() {
        super (61445);
    }

    @Override
    protected final void writeBody(RecordWriter2 writer) throws Exception {
        super.writeBody(writer);
        getHeader().setInstance(getChildren().getCount());
    }

    /**
     * Scans in order and returns the bounds of the first child whose flags equal the id, or null
     * when none does.
     */
    @Override
    public final Geometry2 getGeometry(int id) {
        for (int i = 0; i < getCount(); i++) {
            OfficeArtRecord record;
            ShapeAnchor3 anchor;
            if ((record = getChildren().get(i)) instanceof ShapeAnchor3) {
                if ((anchor = (ShapeAnchor3)record).flags == id) {
                    return anchor.getBounds();
                }
            }
        }
        return null;
    }

    /**
     * Appends rather than replaces, so for a repeated id getGeometry keeps returning the earlier
     * entry. Indexes start at 1.
     */
    @Override
    public final void putGeometry(int id, Geometry2 value) {
        int index = getCount() + 1;
        ShapeAnchor3 anchor = new ShapeAnchor3(index, id, value);
        getChildren().add(anchor);
    }
}
