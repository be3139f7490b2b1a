/*
 * List entry holding three values stored as consecutive shorts. The reading constructor and
 * writeBody use the same A, B, C order, so in-range values round-trip unchanged.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class RecordTriple implements ListEntry {
    RecordTriple() {
    }

    RecordTriple(StreamReader reader) throws Exception {
        this.readFields(reader);
    }


    private void readFields(StreamReader reader) throws Exception {
        this.valueA = reader.readShort();
        this.valueB = reader.readShort();
        this.valueC = reader.readShort();
    }


    @Override
    public final void writeBody(StreamWriter writer) throws Exception {
        // Each cast keeps only the low 16 bits, so a value of 70000 is written as 4464.
        writer.writeShort((short) this.valueA);
        writer.writeShort((short) this.valueB);
        writer.writeShort((short) this.valueC);
    }


    int valueA;
    private int valueB;
    private int valueC;

    private static boolean debugEnabled = false;
}
