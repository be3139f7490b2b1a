/*
 * Package part whose bytes are produced from a string each time its content is opened, encoded by
 * a writer built from getPart().
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BufferedWriter2;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;

final class StringStreamSource extends PackagePart {
	StringStreamSource(Encodings documentUri, String partName, String contentType, String content) {
		super(documentUri, partName, contentType);
		this.content = content;
	}

	@Override
	final ByteBuffer2 openContent() throws Exception {
		ByteBuffer2 dataStream = new ByteBuffer2();
		BufferedWriter2 writer = new BufferedWriter2(dataStream, getPart());

		writer.write(content);
		writer.flush();

		// Rewinding after writing makes the reader start at the first byte instead of past the
		// end.
		dataStream.setPosition(0L);
		return dataStream;
	}

	private String content;
}
