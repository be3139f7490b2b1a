package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.PositionCursor;
import com.drarorel.tika.asp.words.internal.PositionMap;

abstract class PositionalDispatcher {
	/// <summary>
	/// Binds this dispatcher to a target and to a cursor at the given position.
	/// </summary>
	final void init(RecordTarget target, PositionMap map, int position) {
		this.target = target;
		cursor = map.cursorAt(position);
	}

	/// <summary>
	/// Gets the position of the current entry.
	/// </summary>
	final int getPosition() {
		return cursor.getPosition();
	}

	/// <summary>
	/// Processes all entries at the given position.
	/// </summary>
	final void processAt(int position) throws Exception {
		// Handles consecutive entries at one position, and the cursor stays on the last entry
		// rather than moving past it. If the cursor is at any other position, nothing runs and the
		// cursor does not move.
		while (cursor.getPosition() == position) {
			processEntry(target, cursor.getIndex());
			if (cursor.isLast())
				break;
			cursor.moveNext();
		}
	}

	protected abstract void processEntry(RecordTarget target, int index)
			throws Exception;

	private RecordTarget target;
	private PositionCursor cursor;
}
