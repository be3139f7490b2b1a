/*
 * Fill variant identified by type code 3, with no extra state.
 */
package tika.words;

final class FillType3 extends ColorFillBase {

    @Override
    final int getTypeCode() {
        return 3;
    }

}
