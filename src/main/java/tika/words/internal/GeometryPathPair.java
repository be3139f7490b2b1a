package tika.words.internal;

/**
 * Holds a geometry and the path cached for it, which TransformStack hands out in snapshots and
 * takes back in restore.
 */
final class GeometryPathPair {
    public GeometryPathPair(Geometry transform, Path shape) {
        this.transform = transform;
        this.shape = shape;
    }

    public final Geometry getTransform() {
        return  transform;
    }

    public final Path getShape() {
        return shape;
    }

    private Geometry transform;
    private Path shape;
}
