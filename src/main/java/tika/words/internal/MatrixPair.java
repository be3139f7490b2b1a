package tika.words.internal;

/**
 * Holds the two matrices TransformState saves and restores together, first the scale matrix and
 * second the mode-set matrix.
 */
final class MatrixPair {
    public MatrixPair(Matrix first, Matrix second) {
        this.first = first;
        this.second = second;
    }

    public final Matrix getFirst() {
        return first;
    }

    public final Matrix getSecond() {
        return second;
    }

    private Matrix first;
    private Matrix second;
}
