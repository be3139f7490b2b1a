/*
 * Holds one table record's tag and length; read takes the tag before the length, so the calls must
 * stay in the stored order.
 */
package tika.words.internal;

final class TableEntry {

    final void read(TableReader tableReader) throws Exception {
        this.tag = tableReader.readShort();
        this.length = tableReader.readInt();
    }

    public final short getTag() {
        return tag;
    }

    final int getLength() {
        return length;
    }

    private short tag;
    private int length;
}
