/*
 * Wraps either an output stream or an in-memory input source, plus an ownership flag. Data goes
 * into the store returned by getOrCreateStore. flushToStream then rewinds the store, copies it
 * into the stream and closes the stream or buffer when the flag is false.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import java.io.OutputStream;

final class OutputHolder {
	OutputHolder(OutputStream stream, boolean is_owner) {
		this.stream = stream;
		owner = is_owner;
	}

	OutputHolder(InputSource buffer, boolean is_owner) {
		this.buffer = buffer;
		owner = is_owner;
	}

	final InputSource getOrCreateStore() {
		if (null != stream)
			buffer = new ByteBuffer2();
		return buffer;
	}

	final void flushToStream() throws Exception {
		if (null != stream) {
			if (null != buffer) {
				buffer.setPosition(0L);
				StreamUtil.copy(buffer, stream);
			}
			if (!owner)
				stream.close();
		} else {
			if (!owner)
				buffer.close();
		}
	}

	private OutputStream stream;
	private InputSource buffer;
	private boolean owner;
}
