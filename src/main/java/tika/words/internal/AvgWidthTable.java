/*
 * Reads and writes a counted list of RangeEntry records, and derives two averaged metrics from
 * them while reading. read fills ranges from the stream. write emits the count, one byte from the
 * first entry's advance and one from the last entry's advance, then every entry through
 * RangeEntry.write.
 */
package tika.words.internal;

final class AvgWidthTable {
	public final void write(DataWriter dataWriter) throws Exception {
		dataWriter.writeUnsignedShort(this.ranges.length);
		dataWriter.writeByte((byte)(this.ranges[0].advance & 65535));
		dataWriter.writeByte((byte)(this.ranges[this.ranges.length - 1].advance & 65535));
		RangeEntry[] ranges = this.ranges;
		int length = ranges.length;
		for (int i = 0; i < length; i++)
		{
			RangeEntry entry = ranges[i];
			entry.write(dataWriter);
		}
	}

	public static AvgWidthTable read(ArrayUtil2 stream) throws Exception {
		AvgWidthTable avgWidthTable = new AvgWidthTable();
		short rangesCode = stream.readUnsignedShort();
		avgWidthTable.ranges = new RangeEntry[(int)(rangesCode & 65535)];
		// These two bytes are consumed to keep the stream position right; the values stored here
		// are overwritten at the end of read.
		avgWidthTable.xAvgCharWidth = (int)(stream.readByte() & 255);
		avgWidthTable.yAvgCharHeight = (int)(stream.readByte() & 255);
		int averageStart = 0;
		int averageEnd = 0;
		for (int j = 0; j < (int)(rangesCode & 65535); j++)
		{
			avgWidthTable.ranges[j] = RangeEntry.read(stream);
			// Each start and end is scaled to 65536ths of its own advance, with start rounded half
			// up and end half down; the divisions assume nonzero advances and a nonzero count.
			averageStart += (avgWidthTable.ranges[j].start * 65536 + (avgWidthTable.ranges[j].advance & 65535) / 2) / (avgWidthTable.ranges[j].advance & 65535);
			averageEnd += (avgWidthTable.ranges[j].end * 65536 - (avgWidthTable.ranges[j].advance & 65535) / 2) / (avgWidthTable.ranges[j].advance & 65535);
		}
		int averageStart2 = (averageStart + (rangesCode & 65535) / 2) / (rangesCode & 65535);
		int averageEnd2 = (averageEnd - (rangesCode & 65535) / 2) / (rangesCode & 65535);
		// With one entry of advance 2048, start 100 and end -50, averageStart is 3200 and
		// averageEnd is -1600, because Java division truncates toward zero. So x becomes
		// (3200+16)>>5 = 100 and y becomes (1600+16)>>5 = 50.
		avgWidthTable.xAvgCharWidth = (averageStart2 + 16 >> 5);
		avgWidthTable.yAvgCharHeight = (-averageEnd2 + 16 >> 5);
		return avgWidthTable;
	}

	final int getXAvgCharWidth() {
		return this.xAvgCharWidth;
	}

	final int getYAvgCharHeight() {
		return this.yAvgCharHeight;
	}

	public RangeEntry[] ranges;
	private int xAvgCharWidth;
	private int yAvgCharHeight;
}
