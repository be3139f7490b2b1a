/*
 * Holds a paragraph property group: a 16-bit operand plus a byte payload, read from or written to
 * a binary stream in a short or long size form. Equality and hashing cover both the operand and
 * the bytes. encode writes the payload to an output sink and returns a new group that refers to
 * that position through a single sprm.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.OutputSink;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.TextEncoding;

class ParagraphGrpprl extends ByteArrayKey implements Writable {
	ParagraphGrpprl() {
	}

	static ParagraphGrpprl read(StreamReader reader, boolean shortForm, int styleIndex) throws Exception {
		int size;
		if (shortForm) {
			// Short form stores the size in 2-byte words; a zero byte means the count follows.
			int firstByte;
			if ((firstByte = ((int) reader.readByte() & 0xff)) == 0) {
				int secondByte;
				size = (int) (secondByte = ((int) reader.readByte() & 0xff)) << 1;
			} else {
				// For example, a first byte of 3 gives a size of 6 when isWord6Or95 holds for the
				// style index, and 5 otherwise.
				size = (firstByte << 1) - (DocumentModel.isWord6Or95(styleIndex) ? 0 : 1);
			}
		} else {
			size = (int) reader.readShort();
		}

		short head;
		int bodyLength;
		// The size counts the 2-byte operand, so a size of zero or less reads nothing and yields
		// operand 0 with empty data.
		if (size > 0) {
			head = reader.readShort();
			bodyLength = size - 2;
		} else {
			head = 0;
			bodyLength = 0;
		}
		byte[] bytes = (bodyLength > 0) ? reader.readBytes(bodyLength) : ArrayUtil.EMPTY_BYTE_ARRAY;
		return new ParagraphGrpprl(head, bytes);
	}

	private int operand;
	ParagraphGrpprl(int operand, byte[] bytes) {
		super(bytes);
		this.operand = operand;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ operand;
	}

	@Override
	public boolean equals(Object obj) {
		if (CollectionUtil.referenceEquals(null, obj)) {
			return false;
		}
		if (CollectionUtil.referenceEquals(this, obj)) {
			return true;
		}
		// The exact class must match, so an instance of a subclass is never equal to this one.
		if (obj.getClass() != ParagraphGrpprl.class) {
			return false;
		}
		return equalsData((ParagraphGrpprl) obj);
	}

	private boolean equalsData(ParagraphGrpprl grpprl) {
		return super.sameData(grpprl) && operand == grpprl.operand;
	}

	/**
	 * The result keeps this group's operand, and its bytes are this group's data followed by the
	 * other's.
	 */
	final ParagraphGrpprl concat(ByteArrayKey other) {
		byte[] combined = new byte[getData().length + other.getData().length];
		System.arraycopy((Object) getData(), 0, (Object) combined, 0, getData().length);
		System.arraycopy((Object) other.getData(), 0, (Object) combined, getData().length, other.getData().length);
		return new ParagraphGrpprl(operand, combined);
	}

	final int getOperand() {
		return operand;
	}

	/**
	 * Seeks to an absolute position, then reads a 16-bit length and that many bytes.
	 */
	static ByteArrayKey readRecordAt(StreamReader reader, int position) throws Exception {
		if (reader == null) {
			throw new NullPointerException("reader");
		}
		reader.getBaseStream().seek((long) position, 0);

		short size = reader.readShort();
		ByteArrayKey record;
		return record = new ByteArrayKey(reader, size);
	}

	static boolean isLarge(ParagraphGrpprl grpprl) {
		if (grpprl.getData().length > 485) {
			return true;
		}
		return false;
	}

	/**
	 * The payload is written with a 16-bit length prefix at the sink's current position. The
	 * returned group keeps the operand, but its data is just sprm 26182 holding that position.
	 */
	static ParagraphGrpprl encode(OutputSink out, ParagraphGrpprl grpprl) throws Exception {
		int position = (int) out.getPosition();
		StreamWriter writer;
		(writer = new StreamWriter(out, TextEncoding.getDefault())).writeShort((short) grpprl.getData().length);
		writer.writeBytes(grpprl.getData());

		ByteBuffer2 buffer = new ByteBuffer2();
		SprmBuffer sprms;
		(sprms = new SprmBuffer(buffer)).addSprm(26182, position);
		return new ParagraphGrpprl(grpprl.operand, buffer.toArray());
	}

	@Override
	public final void writeTo(StreamWriter writer, boolean shortForm) throws Exception {
		// The size byte counts 2-byte words. Odd data of 5 bytes writes (5+3)/2 = 4, which read
		// decodes to 7 outside Word 6/95 (2 operand bytes plus 5). Even data of 4 bytes writes 0
		// and then 3, which read decodes to 6.
		if (shortForm) {
			if (MathUtil.isOdd(getData().length)) {
				writer.writeByte((byte) ((getData().length + 3) / 2));
			} else {
				writer.writeByte((byte) 0);
				writer.writeByte((byte) ((getData().length + 2) / 2));
			}
		} else {
			writer.writeShort((short) (getData().length + 2));
		}
		writer.writeShort((short) this.operand);
		writer.writeBytes(getData());
	}

	@Override
	public final int computeSize(boolean shortForm) {
		int size;
		// In short form the size is the data length plus 3, rounded up to even, so both 4 and 5
		// give 8; long form always adds 4.
		if (MathUtil.isOdd(size = getData().length + 3) || !shortForm) {
			++size;
		}
		return size;
	}

	private static boolean enabled = false;
	static {
		ParagraphGrpprl.enabled = false;
	}
}
