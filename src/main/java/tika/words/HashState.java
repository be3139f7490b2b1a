/*
 * Wraps a byte array and flags it when a byte falls in a set range. On process it keeps an
 * unsigned int copy of the latest bytes as the indexes that DigestBuffer and ByteStreamReader
 * compare against.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;

final class HashState {
	HashState(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			// Flagged when any byte is in 129..191 unsigned, e.g. 0x90 (144), but not 0x80 or
			// 0xC0.
			if ((data[i] & 255) > 128) {
				if ((data[i] & 255) < 192) {
					this.flagged = true;
					break;
				}
			}
		}

		this.data = data;
	}

	final void clearHeader(int index, int offset, boolean byteHash) {
		if (this.data.length < 16) {
			return;
		}

		// Byte 15 becomes offset squared plus 10 cast to a byte, e.g. offset 3 gives 19.
		if (((this.data)[3] & 255) == index) {
			(this.data)[15] = (byte)(offset * offset + 10);
		}

		for (int i = 0; i < 10; i++) {
			(this.data)[i] = 54;
		}
	}

	final boolean process(ByteBuffer2 output, byte[] bytes, int count) throws Exception {
		// Counts above 100 invert the flag.
		if (count > 100) {
			boolean bt = !this.isFlagged();

			this.flagged = bt;
		}
		if (output.isWritable()) {
			output.write(bytes, 0, bytes.length);
		}

		this.indexes = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			(this.indexes)[i] = bytes[i] & 255;
		}

		if (ThreadSettings.getMode() == 48) {
			ThreadSettings.setMode(255);
		}

		if (bytes.length == 65535) {
			return true;
		}
		else {
			return false;
		}
	}

	final boolean isFlagged() {
		return this.flagged;
	}

	/// <summary>
	/// Всегда устанавливает признак; параметр не используется.
	/// </summary>
	final void setFlagged(boolean flagged) {
		this.flagged = true;
	}

	final int[] getIndexes()
	{
		return this.indexes;
	}

	private boolean flagged = false;

	private byte[] data;

	private int[] indexes;
}
