/*
 * Reads a binary record of ranges that each carry a word offset, and builds a paragraph property
 * list for each range, which it hands to a PropertyList2 consumer. attach stores the consumer and
 * then passes this object to IntArrayUtil.readPairs as the CellWriter2 callback. readRange follows
 * the offset to the property bytes, or uses an empty property list when the offset is zero.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class BinaryRangeReader extends BinaryRecordReader implements CellWriter2 {
	BinaryRangeReader(StreamReader reader, int styleIndex) throws Exception {
		super(reader);
		this.styleIndex = styleIndex;
	}

	private int styleIndex;
	
	private PropertyList2 consumer;

	final void attach(PropertyList2 consumer) throws Exception {
		this.consumer = consumer;
		// The consumer must be set before readPairs runs, because readRange uses it.
		IntArrayUtil.readPairs(this.getStream(), this.getRecordType(), this);
	}

	@Override
	public final void readRange(StreamReader reader, int start, int end) throws Exception {
		ByteValue value = new ByteValue(reader, this.styleIndex);
		ParagraphGrpprl grpprl;
		// The stream position is saved so that the finally block can seek back to it, even when
		// parsing throws. That lets the caller keep reading pairs where it left off.
		long position = reader.getBaseStream().getPosition();
		try {
			int p = value.value;
			if (p != 0) {
				// The stored offset is counted in 2-byte words.
				long target = this.getStartPosition() + (p << 1);
				reader.getBaseStream().seek(target, 0);
				grpprl = ParagraphGrpprl.read(reader, true, this.styleIndex);
			} else {
				grpprl = new ParagraphGrpprl();
			}
			consumer.addRange(start, end, grpprl);
		}
		finally {
			reader.getBaseStream().seek(position, 0);
		}
	}

	private static boolean enabled = false;
	static {
		BinaryRangeReader.enabled = false;
	}
}
