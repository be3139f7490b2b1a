/*
 * Fill variant with type code 1 and no fields of its own.
 */
package tika.words;

final class FillType1 extends ColorFillBase {

    @Override
    final int getTypeCode() {
        return 1;
    }

}
