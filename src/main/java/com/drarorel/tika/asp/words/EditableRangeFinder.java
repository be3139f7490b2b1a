/*
 * Walks a node tree once to find the editable-range start or end with a given id. findStartNode
 * and findEndNode each build a visitor set for one kind, accept it on the root and read back the
 * matching field. Visiting stops at the first match, so with duplicate ids the first node reached
 * wins. When no node matches, the result is null.
 */
package com.drarorel.tika.asp.words;

final class EditableRangeFinder extends DocumentVisitor {

	private EditableRangeFinder(int nodeId, boolean findStart) {
		targetId = nodeId;
		this.findStart = findStart;
	}

	static EditableRangeStart findStartNode(Node root, int nodeId) throws Exception {
		EditableRangeFinder visitor = new EditableRangeFinder(nodeId, true);
		root.accept(visitor);
		return visitor.foundStart;
	}

	static EditableRangeEnd findEndNode(Node root, int nodeId) throws Exception {
		if (root == null) {
			throw new NullPointerException("node");
		}

		EditableRangeFinder visitor = new EditableRangeFinder(nodeId, false);
		root.accept(visitor);
		return visitor.foundEnd;
	}

	// Returns 2 to stop visiting once the match is found, 0 to continue.
	@Override
	public final int visitEditableRangeStart(EditableRangeStart start) {
		if (findStart && targetId == start.getId()) {
			foundStart = start;
			return 2;
		} else {
			return 0;
		}
	}

	@Override
	public final int visitEditableRangeEnd(EditableRangeEnd end) {
		if (!findStart && targetId == end.getId()) {
			foundEnd = end;
			return 2;
		} else {
			return 0;
		}
	}

	private int targetId;
	private boolean findStart;
	private EditableRangeStart foundStart;
	private EditableRangeEnd foundEnd;
}
