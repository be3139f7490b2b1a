/*
 * Fill with type code 0 that holds two Slot values, first and second, each null until set.
 */
package tika.words;

final class FillType0 extends ColorFillBase {

    @Override
    final int getTypeCode() {
        return 0;
    }

    final Slot getFirst() {
        return first;
    }

    final void setFirst(Slot value) {
        first = value;
    }

    private Slot first;

    final Slot getSecond() {
        return second;
    }

    final void setSecond(Slot value) {
        second = value;
    }

    private Slot second;

}
