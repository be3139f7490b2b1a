/*
 * Reads and writes the fixed header of a structured storage (compound file) stream. The reading
 * constructor checks the signature and the version, then keeps the sector shifts, sector counts
 * and first-sector indices. write emits the same fields in the same order and puts zeros or a
 * constant in each slot the reader skips. The package-visible counts and start sectors are read
 * and set directly by callers, while the remaining fields stay private.
 */
package com.drarorel.tika.asp.words.internal;

final class CompoundFileHeader
{
    private short minorVersion;
    private short majorVersion;
    private short sectorShift;
    private short miniSectorShift;
    private int numDirectorySectors;
    int numFatSectors;
    int firstDirectorySector;
    private int miniStreamCutoff;
    int firstMiniFatSector;
    int numMiniFatSectors;
    int firstDifatSector;
    int numDifatSectors;

    CompoundFileHeader()
    {
        // Defaults for a new version 3 header: sector shift 9 gives 512-byte sectors, mini sector
        // shift 6 gives 64-byte mini sectors, and streams under 0x1000 (4096) bytes fall below the
        // cutoff.
        this.minorVersion = 33;
        this.majorVersion = 3;
        this.sectorShift = 9;
        this.miniSectorShift = 6;
        this.miniStreamCutoff = 0x1000;
    }

    CompoundFileHeader(BinaryReader reader) throws Exception
    {
        long id = reader.readInt64();
        // compound file signature D0 CF 11 E0 A1 B1 1A E1
        if (id != -2226271756974174256L)
        {
            throw new IllegalStateException("This is not a structured storage file.");
        }
        // These 16 bytes are skipped on read, and write puts zeros in their place.
        reader.readBytes(0x10);
        this.minorVersion = reader.readInt16();
        this.majorVersion = reader.readInt16();
        // The mask reads the version as unsigned, so 4 is rejected, and so is any value with the
        // top bit set (which would be negative as a short).
        if ((this.majorVersion & 65535) > 3)
        {
            throw new UnsupportedOperationException("This structured storage version is not supported.");
        }
        // Skipped on read; write fills this slot with (short)-2, which is 0xFFFE.
        reader.readInt16();
        this.sectorShift = reader.readInt16();
        this.miniSectorShift = reader.readInt16();
        // Reserved short and int skipped here; write emits zeros for both.
        reader.readInt16();
        reader.readInt32();
        this.numDirectorySectors = reader.readInt32();
        this.numFatSectors = reader.readInt32();
        this.firstDirectorySector = reader.readInt32();
        // Skipped on read and written back as 0.
        reader.readInt32();
        this.miniStreamCutoff = reader.readInt32();
        this.firstMiniFatSector = reader.readInt32();
        this.numMiniFatSectors = reader.readInt32();
        this.firstDifatSector = reader.readInt32();
        this.numDifatSectors = reader.readInt32();
    }

    final void write(LittleEndianWriter writer) throws Exception
    {
        writer.writeInt64(-2226271756974174256L);
        writer.writeBytes(new byte[16]);
        writer.writeShort(this.minorVersion);
        writer.writeShort(this.majorVersion);
        writer.writeShort((short)-2);
        writer.writeShort(this.sectorShift);
        writer.writeShort(this.miniSectorShift);
        writer.writeShort((short)0);
        writer.writeInt(0);
        writer.writeInt(this.numDirectorySectors);
        writer.writeInt(this.numFatSectors);
        writer.writeInt(this.firstDirectorySector);
        writer.writeInt(0);
        writer.writeInt(this.miniStreamCutoff);
        writer.writeInt(this.firstMiniFatSector);
        writer.writeInt(this.numMiniFatSectors);
        writer.writeInt(this.firstDifatSector);
        writer.writeInt(this.numDifatSectors);
    }

    /**
     * The mask reads the cutoff as unsigned. With the default cutoff of 4096, a 4096-byte stream
     * returns true and a 4095-byte stream returns false.
     */
    final boolean isStandardStream(long streamSize)
    {
        return streamSize >= ((long)this.miniStreamCutoff & 4294967295L);
    }

    // 512-byte sectors
    final int getMiniFatByteSize()
    {
        return this.numMiniFatSectors << 9;
    }
}
