/*
 * Writes the empty payload as two 32-bit values: 0x501, then zero.
 */
package tika.words;

import tika.words.internal.StreamWriter;

final class OleEmptyPayload extends OleObjectPayload {
	@Override
	final void writePayload(StreamWriter writer) throws Exception {
		writer.writeInt32(0x501);
		writer.writeInt32(0);
	}
}
