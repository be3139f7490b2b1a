/*
 * Writes the editable-range start held at the given index of the field table's starts through the
 * command target's writer.
 */
package com.drarorel.tika.asp.words;

final class EditableRangeStartInserter extends PositionalDispatcher {
	@Override
	protected final void processEntry(RecordTarget cmds, int index) {
		EditableRangeWriter target = cmds.getFieldTable();
		EditableRangeStart start = target.getStarts().getItem(index);
		cmds.getWriter().writeEditableRangeStart(start);
	}
}
