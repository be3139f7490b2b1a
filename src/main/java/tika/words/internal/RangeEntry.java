/*
 * Holds one advance/start/end triple; write emits advance, start and end in the same order that
 * read consumes them.
 */
package tika.words.internal;

final class RangeEntry {
	public short start;
	public short end;

	public final void write(DataWriter dataWriter) throws Exception {
		// Masking with 65535 passes the advance's 16 bits on as an unsigned value.
		dataWriter.writeUnsignedShort(this.advance & 65535);
		dataWriter.writeShort(this.start);
		dataWriter.writeShort(this.end);
	}

	public static RangeEntry read(ArrayUtil2 stream) throws Exception {
		RangeEntry rangeEntry = new RangeEntry();
		rangeEntry.advance = stream.readUnsignedShort();
		rangeEntry.start = stream.readShort();
		rangeEntry.end = stream.readShort();
		return rangeEntry;
	}

	public short advance;
}
