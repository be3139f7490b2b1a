/*
 * Records one element met while reading MathML: its tag name, its math object and its parent,
 * forming a chain searched upward by tag name. An index with an optional start mark gives the
 * distance and parity from that mark, with -1 meaning unset. Row counting is kept on the nearest
 * mtable ancestor, whose row list gains an entry each time the count passes the stored row count.
 */
package com.drarorel.tika.asp.words;

final class MathMlElementInfo {
	MathMlElementInfo(OfficeMath officeMath, String tagName, MathMlElementInfo parent) {
		this.mathObject = officeMath;
		this.tagName = tagName;
		this.parent = parent;
		this.index = -1;
		this.startIndex = -1;
	}

	final void resetTableRowCount() {
		MathMlElementInfo ancestor;
		// Does nothing when no mtable ancestor exists.
		if ((ancestor = findMtableAncestor()) != null)
			ancestor.tableRowCount = 0;
	}

	final void advanceTableRow() {
		MathMlElementInfo ancestor;
		if ((ancestor = findMtableAncestor()) != null)
			ancestor.addTableRow();
	}

	final void markStartIndex() {
		// The mark lies one past the current index: index 3 gives start 4, so at index 6 the
		// distance is 2 and the offset is even.
		startIndex = index + 1;
	}

	final MathMlElementInfo findMoverAncestor() {
		// The search includes this element itself and returns null when no element in the chain
		// has the tag.
		MathMlElementInfo ancestor = this;
		while (ancestor != null) {
			if ("mover".equals(ancestor.tagName))
				break;
			ancestor = ancestor.parent;
		}

		return ancestor;
	}

	final MathMlElementInfo findMunderAncestor() {
		MathMlElementInfo ancestor = this;
		while (ancestor != null) {
			if ("munder".equals(ancestor.tagName))
				break;
			ancestor = ancestor.parent;
		}

		return ancestor;
	}

	private MathMlElementInfo findMtableAncestor() {
		MathMlElementInfo ancestor = this;
		while (ancestor != null) {
			if ("mtable".equals(ancestor.tagName))
				break;
			ancestor = ancestor.parent;
		}

		return ancestor;
	}

	private void addTableRow() {
		this.tableRowCount++;
		// The mtable element's math object must be container properties, or the cast fails.
		MathContainerProperties tableProperties = (MathContainerProperties) this.mathObject.getMathObject();
		// A third row counted against a list of two adds one entry; rows already listed are only
		// counted.
		if (this.tableRowCount > tableProperties.getProperties().getCount()) {
			MatrixColumnList rows = tableProperties.getProperties();
			AlignmentProperties newRow = new AlignmentProperties();
			rows.add(newRow, 1);
		}
	}

	final OfficeMath getMathObject() {
		return mathObject;
	}

	final String getTagName() {
		return tagName;
	}

	final int getIndex() {
		return index;
	}

	final void setIndex(int value) {
		index = value;
	}

	final boolean isStarted() {
		return startIndex != -1;
	}

	final int getDistance() {
		// Stays -1 until markStartIndex is called.
		if (startIndex != -1)
			return index - startIndex;
		return -1;
	}

	final boolean isEvenOffset() {
		return startIndex != -1 && ((index - startIndex) % 2 == 0);
	}

	final boolean isFlagged() {
		return flagged;
	}

	final void setFlagged(boolean value) {
		flagged = true;
	}

	private int startIndex;
	private int index;
	private int tableRowCount;
	private MathMlElementInfo parent;
	private OfficeMath mathObject;
	private String tagName;
	private boolean flagged;
}
