/*
 * Writes VBA dir records through a stream writer, mostly as a 2-byte tag, a 4-byte size and a
 * value. Strings are written as a 4-byte byte count followed by the encoded bytes, using the
 * encoder given at construction unless a caller passes another encoding. Bare ints, words and byte
 * arrays can also be written with no tag, so callers build composite records field by field.
 */
package tika.words;

import tika.words.internal.StreamWriter;
import tika.words.internal.TextEncoding;

final class VbaDirWriter {

	VbaDirWriter(StreamWriter writer, TextEncoding encoding) {
		this.out = writer;
		this.encoder = encoding;		
	}

	private StreamWriter out;
	private TextEncoding encoder;
	
	final TextEncoding getEncoder() {
		return this.encoder;
	}

	final void writeHeader(short integrityCheck, int recordSize) throws Exception{
		this.out.writeWord(integrityCheck);
		// The size is always 4 because the value that follows is a 4-byte int.
		this.out.writeInt(4);
		this.out.writeInt(recordSize);
	}

	final void writeInt(int value) throws Exception{
		this.out.writeInt(value);
	}

	/**
	 * A short-valued record: the tag, a size of 2, then the 2-byte value.
	 */
	final void writeShortPair(short tag, short value) throws Exception{
		this.out.writeWord(tag);
		this.out.writeInt(2);
		this.out.writeShort(value);
	}

	final void writeZeroShort(short length) throws Exception{
		this.out.writeShort((short)0);
	}

	final void writeShort(short value) throws Exception{
		this.out.writeWord(value);
	}

	final void writeDword(int value) throws Exception{
		this.out.writeDword(value);
	}

	final void writeBytes(byte[] bytes) throws Exception{
		this.out.writeBytes(bytes);
	}

	final void writeNamedRecord(short tag, TextEncoding encoding, String text) throws Exception {
		this.out.writeWord(tag);
		writeEncodedString(encoding, text);
	}

	final void writeTypedHeader(short tag, String text) throws Exception{
		writeNamedRecord(tag, this.encoder, text);
	}

	private void writeEncodedString(TextEncoding encoding, String value) throws Exception{
		// A null value is written as a count of 0 with no bytes after it.
		byte[] raw = (value != null) ? encoding.getBytes(value) : new byte[0];
		this.out.writeInt(raw.length);
		this.out.writeBytes(raw);
	}

	final void writeString(String value) throws Exception{
		writeEncodedString(this.encoder, value);
	}
}
