/*
 * Reads and writes the switches of an index-entry field code through getFieldCodeInfo(): argument
 * 0 holds the entry text, \b and \i are on/off flags, and \f, \r, \t and \y carry text values. The
 * package-private checks combine these switches with the node tree. isValidFor accepts the field
 * only when its start reaches a document through shape or group-shape ancestors alone and its
 * entry text does not end in ':'. getPageRangeBookmark resolves the \r name against the page
 * layout.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

public class FieldXE extends Field implements SwitchedField {
	/**
	 * Position in this table matters: getSwitchType maps by index, so entries 0–1 are the flag
	 * switches and 2–5 are the text switches.
	 */
	private static final KeywordTable switchNames = new KeywordTable("\\b",
			"\\i", "\\f", "\\r", "\\t", "\\y");

	/**
	 * indexEntry may be null, and then the field's own text is checked instead. Tree placement is
	 * tested first, so a misplaced field is rejected without reading any text.
	 */
	final boolean isValidFor(XeIndexEntry indexEntry) throws Exception {
		if (!isValid()) {
			return false;
		}
		return hasPlainSwitchText(indexEntry);
	}

	private boolean isValid() {
		Node curAn = getStart();
		// Climbs one ancestor at a time. Shapes and group shapes are passed through, reaching a
		// document accepts, any other node type rejects, and running out of ancestors also
		// rejects.
		while ((curAn = curAn.getAncestorOfType(0)) != null) {
			switch (curAn.getNodeType()) {
			case NodeType.DOCUMENT:
				return true;
			case NodeType.SHAPE:
			case NodeType.GROUP_SHAPE:
				break;
			default:
				return false;
			}
		}
		return false;
	}

	private boolean hasPlainSwitchText(XeIndexEntry indexEntry2) throws Exception {
		String text;
		text = indexEntry2 != null ? indexEntry2.getText() : getText();

		if (text == null) {
			return false;
		}

		int index;
		index = StringUtil2.lastCharIndex(text);

		// An index of -1 means no character was found, so the text fails. Otherwise the text fails
		// only when the character at that index is ':'.
		if (index != -1 && text.charAt(index) != ':') {
			return true;
		}

		return false;
	}

	final BookmarkMarker getPageRangeBookmark(XeIndexEntry indexEntry) throws Exception {
		String name;
		name = indexEntry != null ? indexEntry.getPageRangeBookmarkName() : getPageRangeBookmarkName();

		if (!StringUtil2.isNotEmpty(name)) {
			return null;
		}

		BookmarkMarker bm;
		bm = (getStart()).getMainDocument().getPageLayoutOrBuild().findBookmarkEntity(name);

		// A found bookmark is discarded when the node type of its getAncestorOfType(0) ancestor
		// differs from that of the field start, so both must sit under the same kind of container.
		if (bm != null && (getFirstChildType(bm.getNode()) != getFirstChildType(getStart()))) {
			return null;
		}

		return bm;
	}

	private static int getFirstChildType(Node f) {
		return f.getAncestorOfType(0).getNodeType();
	}

	final String formatPageNumber(int raw) {
		Section parentSection;
		parentSection = (Section) getStart().getAncestor(NodeType.SECTION);
		// The number style comes from the page setup of the section enclosing the field start; the
		// cast assumes that ancestor is a Section.
		return NumberFormatter.formatNumber(raw, parentSection.getPageSetup().getPageNumberStyle(), false);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName) {
		// Returns 1 for \b and \i, 2 for \f, \r, \t and \y, and 0 for any name not in the table.
		switch (switchNames.indexOf(switchName)) {
		case 0:
		case 1:
			return 1;

		case 2:
		case 3:
		case 4:
		case 5:
			return 2;

		default:
			return 0;
		}
	}

	public String getText() throws Exception {
		return getFieldCodeInfo().resolveName(0);
	}

	public void setText(String value) throws Exception {
		getFieldCodeInfo().setArgumentAt(0, value);
	}

	final CursorRange getTextNode() throws Exception {
		return getFieldCodeInfo().getRangeAt(0);
	}

	public boolean isBold() throws Exception {
		return getFieldCodeInfo().isKnown("\\b");
	}

	public void isBold(boolean value) throws Exception {
		getFieldCodeInfo().setSwitchValue("\\b", value);
	}

	public String getEntryType() throws Exception {
		return getFieldCodeInfo().getText("\\f", false);
	}

	public void setEntryType(String value) throws Exception {
		getFieldCodeInfo().setText("\\f", value);
	}

	public boolean isItalic() throws Exception {
		return getFieldCodeInfo().isKnown("\\i");
	}

	public void isItalic(boolean value) throws Exception {
		getFieldCodeInfo().setSwitchValue("\\i", value);
	}

	public String getPageRangeBookmarkName() throws Exception {
		return getFieldCodeInfo().getText("\\r", false);
	}

	public void setPageRangeBookmarkName(String value) throws Exception {
		getFieldCodeInfo().setText("\\r", value);
	}

	public boolean hasPageRangeBookmarkName() throws Exception {
		return getFieldCodeInfo().isKnown("\\r");
	}

	public String getPageNumberReplacement() throws Exception {
		return getFieldCodeInfo().getText("\\t", false);
	}

	public void setPageNumberReplacement(String value) throws Exception {
		getFieldCodeInfo().setText("\\t", value);
	}

	final CursorRange getPageNumberReplacementNode() throws Exception {
		return getFieldCodeInfo().getRange("\\t");
	}

	public String getYomi() throws Exception {
		return getFieldCodeInfo().getText("\\y", false);
	}

	public void setYomi(String value) throws Exception {
		getFieldCodeInfo().setText("\\y", value);
	}
}
