/*
 * Gathers scored candidate spans by walking from the start of a cursor's range up to a target
 * position, then returns them only when line-break rules accept the result. collectCandidates does
 * the walk, isBreakAllowed filters each candidate, and selectRun compares the collected total with
 * the needed count. The same cursor is reused across calls and rewound at the start of each
 * selection.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class RunSelector {

	RunSelector(RangeCursor range)
		throws Exception {
		this.reader = new RangeCursor(range);
	}

	final ElementIndex selectRun(
		chunkidex at,
		int neededCount,
		boolean requireLower,
		LineBreakRules rules,
		boolean isFirst)
		throws Exception {
		ElementIndex runs;
		// Rewinding first lets the selector be called repeatedly; collectCandidates leaves the
		// cursor at the target position.
		reader.startFromBegin();
		runs = collectCandidates(reader, at, isFirst);
		boolean isAccepted = true;
		int initialType = NodeUtils.getSpanType(at.getNode());
		// Example: neededCount 10 with a collected total of 7 gives 3; with size units 8,
		// maxBreakDiff is 4 and 3 < 4 passes that test.
		int missingCount = neededCount - runs.getTotal();
		int maxBreakDiff =
			at.getNode().getContext().getSizeUnits() / 2;
		// before stands one step back from where the walk ended, on the element preceding the
		// target.
		RangeCursor before = new RangeCursor(reader);
		before.movePrevious();

		if (missingCount > 0) {
			isAccepted = rules.canBreakAtLineStart(reader)
				&& missingCount < maxBreakDiff
				&& !at
					.getNode()
					.getContext()
					.getFormatSet()
					.getFontInfo()
					.isCached();
		} else {
			// Otherwise the first matching case decides, so a deleted current node outranks a
			// deleted previous one and both outrank the requireLower checks.
			if (NodeUtils.isSpecialType(initialType)) {
				isAccepted = rules.canBreakAtLineEnd(reader)
					|| (neededCount <= maxBreakDiff && !requireLower);
			} else if (
				reader.currentNode().isDeleted()
					&& rules.canBreakAroundPunct(reader)) {
				isAccepted = false;
			} else if (
				before.currentNode().isDeleted()
					&& rules.canBreakAroundPunct(before)) {
				isAccepted = true;
			} else if (requireLower && initialType != 25) {
				isAccepted = false;
			} else if (requireLower) {
				isAccepted =
					before.currentNode() == at.getNode()
						|| before.currentNode().getLevelOverride()
							== at
								.getNode()
								.getLevelOverride();

			}
		}
		if (isAccepted) {
			return runs;
		}
		return null;
	}

	/**
	 * Walks pairs of adjacent span types, starting from pseudo-type 29 on the left; each pair
	 * looks up a sizer in FormatTable, and the span closing the pair is scored and added under the
	 * sizer's bits. The loop ends only after the cursor reaches at's node and index, so at must be
	 * reachable by these moves.
	 */
	private static ElementIndex
		collectCandidates(RangeCursor reader, chunkidex at, boolean isFirst)
			throws Exception {
		final ElementIndex runs = new ElementIndex();
		Span start = reader.currentNode();
		int leftType = 29;
		boolean lastElem = false;
		boolean compatibleMode = isFirst;
		while (true) {
			// type 30 marks the end of the scanned range
			int rightType =
				lastElem
					? 30
					: NodeUtils.getSpanType(reader.currentNode());
			// Set when the cursor stands on the target; the next pass then sees type 30 and scores
			// the target's node as the final span.
			lastElem =
				(reader.currentNode() == at.getNode()
					&& reader.getIndex() == at.getIndex());
			BlockSizer after =
				FormatTable.find(
					leftType,
					rightType,
					(compatibleMode
						&& !reader
							.currentNode()
							.getContext()
							.getFormatSet()
							.getFontInfo()
							.isCached()));
			// Before the end, the scored span is the one just left (start); at the end it is the
			// node under the cursor.
			Span end =
				rightType == 30
					? reader.currentNode()
					: start;
			// Spans with a cached font keep a sizer only for pairs FormatTable lists.
			if (end.getContext().getFormatSet().getFontInfo().isCached()
				&& !FormatTable.isListed(leftType, rightType)) {
				after = null;
			}
			if (after != null) {
				// For leftType 24 the count is width less a quarter of size units per length unit:
				// width 100, size units 8, length 5 gives 100 - 2*5 = 90.
				int unitCount =
					leftType == 24
						? end.getWidth()
							- ((end.getContext().getSizeUnits() / 4)
								* end.getLength())
						: after.blocksFor(
							end.getContext().getSizeUnits());

				if (isBreakAllowed(end, unitCount)) {
					runs.addElement(end, after.getBits(), unitCount);
				}
			}
			if (rightType == 30) {
				break;
			}
			// On the target's node the cursor steps within it; elsewhere it jumps to the next
			// sibling, which must be a Span, remembering the node it left.
			if (!lastElem) {
				if (reader.currentNode() == at.getNode()) {
					reader.moveNext();
				} else {
					start = reader.currentNode();
					reader.setPosition((Span) start.getNextSibling());
				}
			}
			leftType = rightType;
		}
		return runs;
	}

	/**
	 * Rejects zero or negative counts, then admits only the three listed type codes; a text entity
	 * also needs no forced break with its next and either a spacing adjust above unitCount or a
	 * same-script last character.
	 */
	private static boolean isBreakAllowed(Span in, int unitCount)
		throws Exception {
		if (unitCount <= 0) {
			return false;
		}
		switch (in.getTypeCode()) {
			case 9217:
				TextEntity el = CollectionUtil.cast(in, TextEntity.class);
				if (el.needsBreakWithNext()) {
					return false;
				}
				if (el.getSpacingAdjust() > unitCount
					|| endsWithBreakChar(el)) {
					return true;

				}
				return false;
			case 10754:
			case 10782:
				return true;
			default:
				break;
		}
		return false;
	}

	/**
	 * Expects non-empty text; charAt(length - 1) throws on an empty string.
	 */
	private static boolean endsWithBreakChar(TextEntity in) throws Exception {
		return in.isSameScriptAt(in.getText().charAt(in.getText().length() - 1));
	}

	private RangeCursor reader;
}
