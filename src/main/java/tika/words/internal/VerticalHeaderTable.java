/*
 * Reads and writes a fixed vertical header record: a 32-bit version followed by sixteen 16-bit
 * fields in a set order. The constructor and write use the same order, so a table that was read
 * writes back the same layout. numberOfVMetrics is package-visible for other readers.
 */
package tika.words.internal;

final class VerticalHeaderTable extends Table {

	VerticalHeaderTable(ArrayUtil2 stream) throws Exception {
		this.version = stream.readInt();
		// Only two version values are accepted; any other value throws before further fields are
		// read.
		if (this.version != 65536 && this.version != 69632)
		{
			throw new UnsupportedOperationException("Unsupported font vertical header version.");
		}
		this.ascender = stream.readShort();
		this.descender = stream.readShort();
		this.lineGap = stream.readShort();
		// This count and numberOfVMetrics are read unsigned and narrowed to short, so values above
		// 32767 become negative in the field while keeping their bits.
		this.advanceHeightMax = (short) stream.readUnsignedShort();
		this.minTopSideBearing = stream.readShort();
		this.minBottomSideBearing = stream.readShort();
		this.yMaxExtent = stream.readShort();
		this.caretSlopeRise = stream.readShort();
		this.caretSlopeRun = stream.readShort();
		this.caretOffset = stream.readShort();
		this.reserved1 = stream.readShort();
		this.reserved2 = stream.readShort();
		this.reserved3 = stream.readShort();
		this.reserved4 = stream.readShort();
		this.metricDataFormat = stream.readShort();
		this.numberOfVMetrics = (short) stream.readUnsignedShort();
	}

	private int version;

	private short ascender;
	private short descender;
	private short lineGap;
	private short advanceHeightMax;
	private short minTopSideBearing;
	private short minBottomSideBearing;
	private short yMaxExtent;
	private short caretSlopeRise;
	private short caretSlopeRun;
	private short caretOffset;
	private short reserved1;
	private short reserved2;
	private short reserved3;
	private short reserved4;
	private short metricDataFormat;
	short numberOfVMetrics;

	@Override
	final void write(DataWriter dataWriter) throws Exception {
		dataWriter.writeInt(this.version);
		dataWriter.writeShort(this.ascender);
		dataWriter.writeShort(this.descender);
		dataWriter.writeShort(this.lineGap);
		// Masking restores the unsigned value, so the same 16 bits go out as came in; 40000 stored
		// as -25536 writes back as 40000.
		dataWriter.writeShort(this.advanceHeightMax & 65535);
		dataWriter.writeShort(this.minTopSideBearing);
		dataWriter.writeShort(this.minBottomSideBearing);
		dataWriter.writeShort(this.yMaxExtent);
		dataWriter.writeShort(this.caretSlopeRise);
		dataWriter.writeShort(this.caretSlopeRun);
		dataWriter.writeShort(this.caretOffset);
		dataWriter.writeShort(this.reserved1);
		dataWriter.writeShort(this.reserved2);
		dataWriter.writeShort(this.reserved3);
		dataWriter.writeShort(this.reserved4);
		dataWriter.writeShort(this.metricDataFormat);
		dataWriter.writeShort(this.numberOfVMetrics & 65535);
	}
}
