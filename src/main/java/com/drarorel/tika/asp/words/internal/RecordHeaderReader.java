/*
 * Reads the header of one binary record: a size given as a count of 16-bit words, doubled into
 * bytes, and a type read as an unsigned 16-bit value. The end offset is counted from where the
 * header starts, so seekToEnd can skip to the next record and remaining can report the bytes left.
 * Call readHeader before the other methods. For example, 10 words give 20 bytes, and getDataSize
 * returns 14.
 */
package com.drarorel.tika.asp.words.internal;

final class RecordHeaderReader
{
	public RecordHeaderReader(BinaryRecordReader recordStream) {
		this.recordStream = recordStream;
	}
	
	public final void readHeader() throws Exception {
		
		long startOffset = recordStream.getStream().position();
        dataSize = recordStream.readWordCount() << 1;
        type = recordStream.readType() & 0xffff;
        recordEndOffset = startOffset + dataSize;
	}

	public final void seekToEnd() throws Exception {
		recordStream.getStream().setPosition(recordEndOffset);
	}
	
	public final int getType() {
		return type;
	}
	
	public final int getDataSize() {
		return dataSize - 6;
	}
	
	public final int remaining() throws Exception {
		return (int)(recordEndOffset - recordStream.getStream().position());
	}
	
	private int type;
	private int dataSize;
	private long recordEndOffset;
	private BinaryRecordReader recordStream;
}
