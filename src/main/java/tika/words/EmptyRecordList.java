/*
 * A PLC list with no typed entry reader, built with 0.
 */
package tika.words;

final class EmptyRecordList extends PlcList {
    EmptyRecordList() {
        super(0);
    }
}
