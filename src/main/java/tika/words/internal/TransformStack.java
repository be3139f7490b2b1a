package tika.words.internal;

/**
 * Keeps clip geometry in two parts: a current geometry changed by Boolean operations, and a
 * pending geometry. computeCurrent unions the two to produce the cached shape. Every change to
 * current resets the base cache and children, so the union is rebuilt on next use. snapshot and
 * restore exchange current together with its cached path, while commitPending folds current into
 * pending and starts current again as empty.
 */
final class TransformStack extends AbstractCachedShape {
    public TransformStack(Rect size) {
        super(size);
    }


    public final GeometryPathPair snapshot() {
        return new GeometryPathPair(current, getCache());
    }

    public final void restore(GeometryPathPair rd, Geometry pending) {
        current = rd.getTransform();
        this.pending = pending;
        setCache(rd.getShape());
        resetChildren();
    }


    public final GeometryPathPair commitPending() {
        // The returned snapshot holds the state before folding, so a later restore can bring it
        // back.
        GeometryPathPair snapshot = new GeometryPathPair(current, getCache());
        pending = pending.union(current);
        current = EmptyGeometry.getInstance();
        return snapshot;
    }


    public final void apply(Geometry value, int mode) {
        switch (mode) {
            case 0:
                current = value;
                break;

            case 1:
                current = current.union(value);
                break;

            case 2:
                current = current.intersect(value);
                break;

            case 3:
                current = current.xor(value);
                break;

            case 4:
                current = current.minus(value);
                break;

            case 5:
                current = current.complement(value);
                break;

            default:
                // Any mode outside 0 to 5 throws before current or the cache is touched.
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: mode");
        }

        resetCache();
        resetChildren();
    }


    public final void translatePacked(long packed) {
        // A zero offset returns early and keeps the cached shape.
        if (PackedFloatPair.isZeroPacked(packed)) {
            return;
        }

        current = current.translate(Float.intBitsToFloat((int) packed), PackedFloatPair.unpackY(packed));
        resetCache();
        resetChildren();
    }


    @Override
    protected final Geometry computeCurrent() {
        // Combine the current geometry with the pending one
        return current.union(pending);
    }

    private Geometry current = EmptyGeometry.getInstance();
    private Geometry pending = EmptyGeometry.getInstance();
}
