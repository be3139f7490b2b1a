/*
 * Writes the editable-range end stored at the given index of the command target's field table
 * through that target's writer.
 */
package com.drarorel.tika.asp.words;

final class EditableRangeEndInserter extends PositionalDispatcher {
	@Override
	protected final void processEntry(RecordTarget cmds, int index) {
		EditableRangeWriter target = cmds.getFieldTable();
		EditableRangeEnd p = target.getEnds().getItem(index);
		cmds.getWriter().writeEditableRangeEnd(p);
	}
}
