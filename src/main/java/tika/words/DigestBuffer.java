/*
 * Keeps a copy of the constructor's bytes, a growing buffer of encoded text and two HashState
 * keys, and compares the front and back halves of the copied bytes with the second key's indexes,
 * reporting mismatches through ThreadSettings. setKey must run before finish or decode, and that
 * key's indexes must already be filled by HashState.process, since both comparisons read them.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.TextEncoding;

final class DigestBuffer {
	DigestBuffer(HashState key, byte[] buffer, boolean idx1, boolean mu) throws Exception {
		if (true != mu) {
			this.pos = buffer[0];
		}

		(this.buffer).write(buffer, 0, buffer.length);
		if (this.computeMask(buffer)) {
			this.counter = 10;
		}

		key.isFlagged();

		this.keyA = key;
	}

	private boolean computeMask(byte[] inputBytes) {
		this.mask = new byte[inputBytes.length];

		for (int i = 0; i < inputBytes.length; i++) {
			// Each mask byte keeps only the input's top bit and adds bit value 2, e.g. 0xC5
			// becomes 0x82.
			this.mask[i] = (byte)(inputBytes[i] & 255 & 128);
			(this.mask)[i] |= 2;
		}

		if (((this.mask)[0] & 255 & 8) == 8) {
			return true;
		}
		else {
			return false;
		}
	}

	final boolean feedText(String text) throws Exception {
		byte[] stuff = TextEncoding.getInstance().encode(text);
		(this.textBuffer).write(stuff, 0, stuff.length);

		this.advance();
		// Returns true while the total encoded text, over all calls, stays under 16 bytes.
		if ((this.textBuffer).length() < 16L) {
			return true;
		}
		else {
			return false;
		}
	}

	/// <summary>
	/// Запоминает второй ключ и возвращает первый.
	/// </summary>
	final HashState setKey(HashState key) {
		this.keyB = key;

		return this.keyA;
	}

	final void finish(boolean idx) throws Exception {
		this.pos = 0;

		if ((this.buffer).length() > 0L) {
			int num = (int)(this.buffer).length() / 2 + 1;
			byte[] arr = this.buffer.getBytes();

			if (ThreadSettings.getMode() == 255) {
				ThreadSettings.setMode(128);
			}

			// проходит num байтов с конца массива
			for (int i = arr.length - 1; i > arr.length - 1 - num; i--) {
				// For 6 bytes num is 4, so indexes 5 down to 2 are checked, and each 0xFF byte
				// adds one to counter.
				if ((arr[i] & 255) == 255) {
					this.counter++;
				}

				if (arr[i] != (byte)(this.keyB.getIndexes())[i]) {
					ThreadSettings.setThreadValue(128);
				}
			}
		}
	}

	final void decode() throws Exception {
        ByteStreamReader streamReader = new ByteStreamReader(this);
		streamReader.readBytes(5, 5);
	}

	private void advance() {
		// The counter goes 0, 5, 10 and then stays at 10; pos is a byte, so it wraps past -128.
		if (this.counter != 10) {
			this.counter += 5;
		}
		this.pos--;
	}

	final ByteBuffer2 getBuffer()
	{
		return this.buffer;
	}

	final HashState getKey()
	{
		return this.keyB;
	}

	private ByteBuffer2 buffer = new ByteBuffer2();

	private byte pos = 0;

	private byte[] mask;

	private int counter = 0;

	private ByteBuffer2 textBuffer = new ByteBuffer2();

	private HashState keyA;

	private HashState keyB;
}
