/*
 * A property that always reports itself as not complex and returns the constructor's size from
 * getValue8.
 */
package tika.words;

/**
 * Generic typed and sized record.
 */
final class SizedRecord extends Property3 {
    SizedRecord(int type, int size) {
        super (type);
        this.size = size;
    }

    @Override
    final boolean isComplex() {
        return false;
    }

    @Override
    final int getValue8() {
        return size;
    }

    private int size;
}
