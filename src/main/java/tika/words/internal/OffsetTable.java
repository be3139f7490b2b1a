/*
 * Reads and writes the fixed sfnt header: version, table count and three search fields. read skips
 * the stored search fields and write recomputes them from numTables, so only version and numTables
 * carry over.
 */
package tika.words.internal;

final class OffsetTable {
    public static OffsetTable read(ArrayUtil2 reader) throws Exception {
        OffsetTable table = new OffsetTable();
        table.version = reader.readInt();
        table.numTables = reader.readUShort();
        reader.readUShort();
        reader.readUShort();
        reader.readUShort();
        return table;
    }

    public final void write(BinaryWriter writer) throws Exception {
        writer.writeInt(version);
        writer.writeUShort(numTables & 0xFFFF);

        short entrySelector = 0;
        short power = 1;

        // Finds the largest power of two not above numTables. For 5 tables, power ends at 4,
        // entrySelector at 2, searchRange at 64 and rangeShift at 80 - 64 = 16.
        while ((int) ((power & 0xFFFF) << 1) <= (int) (numTables & 0xFFFF)) {
            ++entrySelector;
            power = (short) (power << 1);
        }

        short searchRange = (short) (power << 4);
        short rangeShift = (short) (((numTables & 0xFFFF) << 4) - (searchRange & 0xFFFF));

        writer.writeUShort(searchRange & 0xFFFF);
        writer.writeUShort(entrySelector & 0xFFFF);
        writer.writeUShort(rangeShift & 0xFFFF);
    }

    public final boolean isValid() {
        if (version != 0x00010000 && version != 0x4F54544F) {
            return false;
        }
        // numTables is unsigned, so this rejects only a count of zero.
        if ((numTables & 0xFFFF) <= 0) {
            return false;
        }
        return true;
    }

    public int version;
    public short numTables;
}
