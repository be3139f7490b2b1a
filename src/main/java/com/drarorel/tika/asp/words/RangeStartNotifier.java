/*
 * On each load, hands the stream and startOffset to the target, which reads a range start from
 * them; endOffset is not used.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class RangeStartNotifier implements CellWriter {
	public RangeStartNotifier(EditableRangeWriter target) {
		this.target = target;
	}

	@Override
	public final void load(BinaryReader strm, int startOffset, int endOffset) throws Exception {
		target.readRangeStart(strm, startOffset);
	}

	private EditableRangeWriter target;
}
