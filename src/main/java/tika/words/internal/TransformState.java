package tika.words.internal;

/**
 * Holds the world transform as three matrices: first carries the unit scale, second holds the
 * matrix set by mode, and clip collects earlier second matrices pushed as clips. getMatrix
 * composes first, then clip, then second, and caches the result until a setter invalidates it.
 * Invalidation also calls onChanged.
 */
final class TransformState extends BaseState {
    public TransformState(RenderContext3 context) {
        this.context = context;
    }

    public final MatrixPair saveState() {
        return new MatrixPair(first, second);
    }

    public final void restore(MatrixPair r, Matrix clip) {
        first = r.getFirst();
        second = r.getSecond();
        this.clip = clip;
        invalidateCache();
    }

    public final MatrixPair pushClip(Matrix sd) {
        MatrixPair r = new MatrixPair(first, second);
        // clip is copied before appending, so the previous clip object stays unchanged for
        // anything still holding it.
        clip = clip.copy();
        clip.append(second);
        clip.append(sd);
        second = new Matrix();
        if (!sd.isIdentity()) {
            invalidateCache();
        }

        return r;
    }

    public final void setMode(Matrix matrix, int mode) {
        switch (mode) {
            case 1:
                second = new Matrix();
                break;

            case 2:
                // Modes 2 and 3 combine onto a copy using order flags 0 and 1, which leaves saved
                // pairs holding the old matrix intact. Mode 4 stores the caller's matrix itself,
                // and mode 1 starts a new one.
                second = second.copy();
                second.combine(matrix, 0);
                break;

            case 3:
                second = second.copy();
                second.combine(matrix, 1);
                break;

            case 4:
                second = matrix;
                break;

            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: mode");
        }
        invalidateCache();
    }

    public final void setScale(int unit, double value) {
        first = new Matrix();
        // The value is converted from its unit to one factor, applied to both axes and kept for
        // getScale.
        float scale = (float) context.getUnits().convert(value, unit);
        first.setScale(scale, scale);
        this.scale = scale;
        invalidateCache();
    }

    private void invalidateCache() {
        cachedMatrix = null;
        onChanged();
    }

    @Override
    public final Matrix getMatrix() {
        if (cachedMatrix == null) {
            cachedMatrix = first.copy();
            cachedMatrix.append(clip);
            cachedMatrix.append(second);
        }
        return cachedMatrix;
    }

    public final float getScale() {
        return scale;
    }

    private Matrix first = new Matrix();
    private Matrix second = new Matrix();
    private Matrix clip = new Matrix();
    private float scale = 1;
    private Matrix cachedMatrix;
    private RenderContext3 context;
}
