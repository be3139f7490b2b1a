/*
 * Pairs an editable-range start and end under one id. syncIds copies rangeId onto whichever nodes
 * are present. removeNodes detaches parented nodes from their tree and clears both references,
 * after which hasStart and hasEnd return false.
 */
package com.drarorel.tika.asp.words;

final class EditableRangePair {
	final void syncIds() {
		if (rangeStart != null) {
			rangeStart.setId(rangeId);
		}
		if (rangeEnd != null) {
			rangeEnd.setId(rangeId);
		}
	}

	final void removeNodes() {
		if (rangeStart != null) {
			if (rangeStart.getParentNode() != null) {
				rangeStart.remove();
			}
			rangeStart = null;
		}
		if (rangeEnd != null) {
			if (rangeEnd.getParentNode() != null) {
				rangeEnd.remove();
			}
			rangeEnd = null;
		}
	}

	final boolean hasStart() {
		return rangeStart != null;
	}

	final boolean hasEnd() {
		return rangeEnd != null;
	}

	EditableRangeEnd rangeEnd;
	EditableRangeStart rangeStart;
	int rangeId;
}
