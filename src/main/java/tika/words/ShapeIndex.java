/*
 * Wraps an int index that must be -1 or greater and rejects smaller values at construction.
 */
package tika.words;

final class ShapeIndex {
    ShapeIndex(int value) {
        if (value < -1)
            throw new IllegalArgumentException("Unexpected value.");

        this.value = value;
    }

    final int getValue() {
        return this.value;
    }

    private int value;
}
