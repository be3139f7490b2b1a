/*
 * On each load, records an empty editable-range end at startOffset in the target; the stream and
 * endOffset are not read.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class RangeIdNotifier implements CellWriter {
	public RangeIdNotifier(EditableRangeWriter target) {
		this.target = target;
	}

	@Override
	public final void load(BinaryReader strm, int startOffset, int endOffset) {
		target.addEmptyEnd(startOffset);
	}

	private EditableRangeWriter target;
}
