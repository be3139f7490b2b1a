/*
 * Reads the header and table directory of an sfnt font through a big-endian reader, then gives
 * access to each table by its tag. readTables, or validate, which throws when the header is
 * invalid, must run first, since seekTable and readTable look tags up in the directory it builds.
 */
package com.drarorel.tika.asp.words.internal;

final class FontReader
{
    public FontReader(final InputSource stream)
    {
        this.reader = new BigEndianReader(stream);
    }

    public final void validate() throws Exception
    {
        if (!this.readTables())
        {
            throw new IllegalStateException("The sfnt file is not valid.");
        }
    }

    public final boolean readTables() throws Exception
    {
        this.header = OffsetTable.read(this.reader);
        if (!this.header.isValid())
        {
            // A bad version or a zero table count stops here, before the directory is replaced, so
            // any directory from an earlier call stays as it was.
            return false;
        }
        this.tables = new OrderedMap<>();
        // The table count is read as an unsigned 16-bit value.
        for (int i = 0; i < (this.header.numTables & 0xFFFF); ++i)
        {
            final TableRecord table = TableRecord.read(this.reader);
            this.tables.put(table.tag, table);
        }
        return true;
    }

    public final void seekTable(final String tag) throws Exception
    {
        final TableRecord at = this.tables.get(tag);
        if (at == null)
        {
            throw new IllegalStateException(
                    MessageFormatter.format("Cannot find table '{0}' in the font file.", tag));
        }
        // Moves the shared stream to the table's offset, treated as unsigned; later reads through
        // getReader continue from there.
        this.reader.getBaseStream().seek(at.offset & 0xFFFFFFFFL);
    }

    public final byte[] readTable(final String tag) throws Exception
    {
        this.seekTable(tag);
        final TableRecord at = this.tables.get(tag);
        // Reads exactly the length recorded in the directory; the stored checksum is not compared.
        return this.reader.readBytes(at.length);
    }

    public final BigEndianReader getReader()
    {
        return this.reader;
    }

    public final InputSource getStream()
    {
        return this.reader.getBaseStream();
    }

    public final OffsetTable getHeader()
    {
        return this.header;
    }

    public final OrderedMap<TableRecord> getTables()
    {
        return this.tables;
    }

    private BigEndianReader reader;

    private OffsetTable header;

    private OrderedMap<TableRecord> tables;
}
