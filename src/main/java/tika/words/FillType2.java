/*
 * Fill variant identified by type code 2, with no extra state.
 */
package tika.words;

final class FillType2 extends ColorFillBase {

    @Override
    final int getTypeCode() {
        return 2;
    }
}
