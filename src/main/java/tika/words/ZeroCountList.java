/*
 * A PLC list with no typed entry reader, built with 0.
 */
package tika.words;

final class ZeroCountList extends PlcList {
    ZeroCountList() {
        super(0);
    }
}
