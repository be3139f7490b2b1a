/*
 * Pairs a FieldRange with an integer offset into it, returned by the getters named getDocument and
 * getIndex.
 */
package tika.words;

final class FieldContext3 {
    FieldContext3(FieldRange r, int rangeOffset) {
        fieldRange = r;
        offset = rangeOffset;
    }

    final FieldRange getDocument() {
        return fieldRange;
    }

    final int getIndex() {
        return offset;
    }

    private FieldRange fieldRange;
    private int offset;
}
