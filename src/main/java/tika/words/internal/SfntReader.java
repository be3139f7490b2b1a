/*
 * Reads the table directory of an sfnt font from a DataStream and gives access to individual
 * tables by tag. loadDirectory must run first, or validate, which throws instead of returning
 * false. It reads the header and fills the tables map that seekTable and readTable look up. All
 * reads go through the shared ArrayUtil2, so each call moves the stream position.
 */
package tika.words.internal;

final class SfntReader {
    public SfntReader(DataStream stream) {
        reader = new ArrayUtil2(stream);
    }

    public final void validate() throws Exception {
        if (!loadDirectory()) {
            throw new IllegalStateException("The sfnt file is not valid.");
        }
    }

    public final boolean loadDirectory() throws Exception {
        // Reads from the current stream position. An invalid header returns false before the
        // tables map is replaced.
        offsetTable = OffsetTable.read(reader);
        if (!offsetTable.isValid()) {
            return false;
        }
        tables = new AttrMap<TableRecord>();
        for (int i = 0; i < (int) (offsetTable.numTables & 0xFFFF); i++) {
            TableRecord table = TableRecord.read(reader);
            tables.put(table.tag, table);
        }
        return true;
    }

    public final void seekTable(String tag) throws Exception {
        TableRecord table = CollectionUtil.find(tables, tag);
        if (table == null) {
            throw new IllegalStateException(MessageFormatter.format("Cannot find table '{0}' in the font file.", tag));
        }
        long offset = table.offset & 0xFFFFFFFFL;
        // The offset is treated as unsigned, and an offset equal to the stream length passes this
        // check.
        if (offset > reader.getStream().length()) {
            throw new IllegalStateException(MessageFormatter.format("Table '{0}' lies outside the font file.", tag));
        }
        reader.getStream().seek(offset);
    }

    public final byte[] readTable(String tag) throws Exception {
        seekTable(tag);
        TableRecord table = CollectionUtil.find(tables, tag);
        long offset = table.offset & 0xFFFFFFFFL;
        long length = table.length & 0xFFFFFFFFL;
        // The length is compared with the bytes left after offset rather than with offset +
        // length, so the sum cannot overflow. After seekTable the block is read from the table's
        // start.
        if (length > reader.getStream().length() - offset) {
            throw new IllegalStateException(MessageFormatter.format("Table '{0}' lies outside the font file.", tag));
        }
        return reader.readBlock((int) table.length);
    }

    public final ArrayUtil2 getReader() {
        return reader;
    }

    public final DataStream getStream() {
        return reader.getStream();
    }

    public final OffsetTable getOffsetTable() {
        return offsetTable;
    }

    public final AttrMap<TableRecord> getTables() {
        return tables;
    }

    private ArrayUtil2 reader;
    private OffsetTable offsetTable;
    private AttrMap<TableRecord> tables;
}
