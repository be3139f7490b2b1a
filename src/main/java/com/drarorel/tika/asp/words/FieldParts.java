/*
 * Groups the start, optional separator and end characters of one field and keeps them consistent.
 * parse walks from any one of them through the document, counting nesting, to find the matching
 * others, and throws IllegalStateException on unbalanced characters, mismatched field types or a
 * separator the end does not report. Once assembled, type, lock and dirty changes are applied to
 * every part present. computeFieldType derives the type from the code text, and removeParts
 * detaches whichever parts are set.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class FieldParts {
	private FieldSeparator separator;
	private FieldEnd end;
	private FieldStart start;

	public FieldParts() {
	}

	FieldParts(FieldStart aStart, FieldSeparator aSep, FieldEnd aEnd) {
		start = aStart;
		separator = aSep;
		end = aEnd;
	}

	final String getFieldCode(boolean aIncludeNested) {
		ExportFlags aFlags = new ExportFlags();
		aFlags.setIncludeHidden(start.getFont().getHidden());
		aFlags.setKeepFieldCodes(!aIncludeNested);
		// Text runs from the start up to the separator, or the end if there is none; hidden text
		// counts only when the start's font is hidden.
		return TextExtractor.extractTextWithOptions(start, false, getSeparatorOrEnd(), false, aFlags);
	}

	/**
	 * Walks the start's siblings up to the separator or end, collecting run text only at depth 0,
	 * so nested fields of nesting types are skipped. A non-nesting field start at depth 0 stops
	 * the walk unless the outer field's type is 67.
	 */
	private String readResultText(boolean aIncludeHidden) {
		StringBuilder aSb = new StringBuilder();
		Node aNode = start.getNextSibling();
		FieldChar aFc = getSeparatorOrEnd();

		for (int aLevel = 0; aNode != null; aNode = aNode.getNextSibling()) {
			if (aNode == aFc) {
				break;
			}

			boolean aBreak = false;
			switch (aNode.getNodeType()) {
			case NodeType.FIELD_START:
				if (FieldTypes.isNestingType(((FieldStart) aNode).getFieldType())) {
					aLevel++;
				} else {
					aBreak = aLevel == 0 && (start.getFieldType() != 67);
				}
				break;
			case NodeType.FIELD_END:
				if (FieldTypes.isNestingType(((FieldEnd) aNode).getFieldType())) {
					aLevel--;
				}
				break;
			case NodeType.RUN:
				if ((aLevel == 0) && (aIncludeHidden || !((Run) aNode).isDeletedOrHidden())) {
					NodeUtils.appendTo(aSb, aNode.getText());
				}
				break;
			default:
				break;
			}
			if (aBreak) {
				break;
			}
		}

		return aSb.toString();
	}

	final void setFieldType(int aType) {
		start.setFieldType(aType);
		end.setFieldType(aType);
		if (separator != null) {
			separator.setFieldType(aType);
		}
	}

	final int computeFieldType() {
		String aText;
		// A sibling walk cannot reach a separator or end under another parent, so that case uses
		// full extraction instead.
		if (start.getParentNode() != getSeparatorOrEnd().getParentNode()) {
			aText = getFieldCode(true);
		} else {
			aText = readResultText(start.isDeletedOrHidden());
		}

		return FieldTypes.typeFromCode(aText);
	}

	final void normalizeFieldTypes() {
		setFieldType(computeFieldType());
	}

	final void removeParts() {
		if (start != null) {
			start.remove();
		}

		if (separator != null) {
			separator.remove();
		}

		if (end != null) {
			end.remove();
		}
	}

	final FieldChar getSeparatorOrEnd() {
		return separator != null ? separator : end;
	}

	final int getFieldType() {
		return start.getFieldType();
	}

	final FieldStart getStart() {
		return start;
	}

	final void setStart(FieldStart aVal) {
		start = aVal;
	}

	final FieldSeparator getSeparator() {
		return separator;
	}

	final void setSeparator(FieldSeparator aVal) {
		separator = aVal;
	}

	final boolean hasSeparator() {
		return separator != null;
	}

	final FieldEnd getEnd() {
		return end;
	}

	final void setEnd(FieldEnd aVal) {
		end = aVal;
	}

	final void setLocked(boolean aOn) {
		start.isLocked(aOn);
		end.isLocked(aOn);
		if (separator != null) {
			separator.isLocked(aOn);
		}
	}

	final void setDirty(boolean aOn) {
		start.isDirty(aOn);
		end.isDirty(aOn);
		if (separator != null) {
			separator.isDirty(aOn);
		}
	}

	final void refreshFlags() {
		// Flags are unified: if any part is dirty, all become dirty; likewise for locked.
		boolean aState = (start.isDirty() || end.isDirty() || ((separator != null) && separator.isDirty()));
		setDirty(aState);
		aState = (start.isLocked() || end.isLocked() || ((separator != null) && separator.isLocked()));
		setLocked(aState);
	}

	static FieldParts parse(FieldChar aFc) {
		FieldParts aParts = parseNode(aFc);
		// The end's own separator flag must agree with whether a separator was found.
		if (aParts.end.hasSeparator() != (aParts.separator != null)) {
			throw invalidModelError();
		}
		return aParts;
	}

	/**
	 * A start scans forward and an end scans backward. A separator scans both ways: forward to
	 * reach the end, backward to reach the start.
	 */
	static FieldParts parseNode(FieldChar aFc) {
		FieldParts aRes = new FieldParts();
		switch (aFc.getNodeType()) {
		case NodeType.FIELD_START: {
			aRes = scan(aRes, aFc, true);
			break;
		}
		case NodeType.FIELD_SEPARATOR: {
			aRes = scan(aRes, aFc, true);
			aRes = scan(aRes, aFc, false);
			break;
		}
		case NodeType.FIELD_END: {
			aRes = scan(aRes, aFc, false);
			break;
		}
		default:
			throw invalidModelError();
		}
		return aRes;
	}

	static FieldParts scan(FieldParts aParts, FieldChar aFc, boolean aDir) {
		boolean aIsParsed = (aFc.getNodeType() == NodeType.FIELD_SEPARATOR);
		LevelCounter aCounter = new LevelCounter(aDir, aIsParsed);
		if (aIsParsed) {
			// Resetting keeps a separator recorded by the forward pass from tripping the duplicate
			// check in the backward pass if it is met again.
			aParts.separator = null;
		}

		NodeCursor aCur = aDir ? NodeCursor.endAt(aFc) : NodeCursor.startAt(aFc);
		while (true) {
			Node aNode = aCur.getNode();
			switch (aNode.getNodeType()) {
			case NodeType.FIELD_START: {
				// Only a start at the counter's matching level is recorded; in a backward scan
				// that completes the parse.
				if (aCounter.increment()) {
					aParts.start = (FieldStart) aNode;
					checkSameType(aParts.start, aFc);
					if (!aDir) {
						return aParts;
					}
				}
				break;
			}
			case NodeType.FIELD_SEPARATOR: {
				if (aCounter.isAtBase()) {
					if (aParts.separator != null) {
						throw invalidModelError();
					}
					aParts.separator = (FieldSeparator) aNode;
					checkSameType(aParts.separator, aFc);
				}
				break;
			}
			case NodeType.FIELD_END: {
				if (aCounter.decrement()) {
					aParts.end = (FieldEnd) aNode;
					checkSameType(aParts.end, aFc);
					if (aDir) {
						return aParts;
					}
				}
				break;
			}
			}

			// A move may land on the same node, so it repeats until the node changes; failing to
			// move means the characters are unbalanced.
			do {
				if (!aCur.moveWithOptions(null, aDir, true, true, false, false)) {
					throw invalidModelError();
				}
			} while (aCur.getNode() == aNode);
		}
	}

	private static void checkSameType(FieldChar aFc, FieldChar aFc2) {
		if (aFc.getFieldType() != aFc2.getFieldType())
			throw invalidModelError();
	}

	/**
	 * Returned rather than thrown so callers write throw and the compiler sees the branch end.
	 */
	private static IllegalStateException invalidModelError() {
		return new IllegalStateException("Invalid document model. Operation can not be completed.");
	}
}
