/*
 * Wraps a stream reader to decode VBA dir records. Fixed-size values pass straight through, while
 * strings are read as a 4-byte byte count followed by that many bytes, decoded with the encoder or
 * with Unicode. readString and readTaggedString use the encoder field, which is null until
 * setEncoder is called. Tagged reads step over a 2-byte tag before the string, and peekWord looks
 * ahead without consuming input.
 */
package tika.words;

import java.io.ByteArrayOutputStream;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StreamReader;
import tika.words.internal.TextEncoding;

final class VbaDirReader {

	VbaDirReader(StreamReader reader) {
		this.reader = reader;
	}

	private StreamReader reader;	
	
	final TextEncoding getEncoder() {
		return encoder;
	}

	final void setEncoder(TextEncoding value) {
		this.encoder = value;
	}

	/**
	 * Steps over a record's 2-byte tag and 4-byte size, then returns its 4-byte value.
	 */
	final int readIntAfterWord(int expected) throws Exception {
		this.reader.readWord(); 
		this.reader.readInt();  
		return this.reader.readInt();
	}

	final int readInt() throws Exception {
		return this.reader.readInt();
	}

	final short readShortAfterWord(int expectedWordLength) throws Exception {
		this.reader.readWord(); 
		this.reader.readInt();  
		return this.reader.readShort();
	}

	final short readShort() throws Exception {
		return this.reader.readShort();
	}

	final short readWord() throws Exception {
		return this.reader.readWord();
	}

	final int readDword() throws Exception {
		return this.reader.readDword();
	}

	final byte[] readBytes(int count) throws Exception {
		return this.reader.readBytes(count);
	}

	final String readTaggedString(int expectedTag) throws Exception {
		return readTagged(expectedTag, this.encoder);
	}

	private String readTagged(int expectedTag, TextEncoding encoding) throws Exception {
		this.reader.readWord(); 
		return this.readEncodedString(encoding);
	}

	private TextEncoding encoder;

	final String readString() throws Exception {
		return this.readEncodedString(encoder);
	}

	private String readEncodedString(TextEncoding encoding) throws Exception {
		int byteCount = this.reader.readInt();
		byte[] bytes = this.readCountedBytes(byteCount);
		return encoding.getString(bytes);
	}

	private static final int READ_CHUNK_SIZE = 0x1000;

	/**
	 * Counts up to 4096 are read in one call; larger counts are read in 4096-byte chunks and stop
	 * early if a chunk comes back short, so the result can be shorter than count. For example,
	 * 10000 bytes arrive as 4096, 4096 and 1808.
	 */
	private byte[] readCountedBytes(int count) throws Exception {
		if (count <= READ_CHUNK_SIZE) {
			return this.reader.readBytes(count);
		}

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int remaining = count;
		while (remaining > 0) {
			int requested = Math.min(remaining, READ_CHUNK_SIZE);
			byte[] chunk = this.reader.readBytes(requested);
			buffer.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
			if (chunk.length < requested) {
				break;
			}
		}
		return buffer.toByteArray();
	}

	private String readStringIfTag(int tag, TextEncoding encoding) throws Exception {
		return this.peekWord() == tag ? readTagged(tag, encoding) : "";
	}

	/**
	 * Reads the first tagged string with the encoder, then a Unicode string only if the next word
	 * is the secondary tag; the Unicode text is returned unless it is null or empty.
	 */
	final String readStringOrDefault(int primaryTag, int secondaryTag) throws Exception {
		String primary = readTagged(primaryTag, this.encoder);

		String secondary = readStringIfTag(secondaryTag, TextEncoding.getUnicode());

		return MessageFormatter.isNullOrEmpty(secondary) ? primary : secondary;
	}

	final int peekWord() throws Exception {
		// Masking to 0 through 65535 lets tags such as 0x003e compare as unsigned values.
		int value = this.reader.readWord() & 0xFFFF;
		// Moves the base stream back over the two bytes just read, so the next read sees the same
		// word.
		this.reader.getBaseStream().setPosition(this.reader.getBaseStream().getPosition() - 2);
		return value;
	}

	final void skipWordInt(int expectedWord) throws Exception {
		this.reader.readWord(); 
		this.reader.readInt();  
	}
}
