/*
 * Computes the result of a page-reference field. It resolves the bookmark named by the field's
 * first argument, asks the field context's handler for that bookmark's page number, and wraps the
 * number in a text command. It returns an error text when the name is empty or the bookmark cannot
 * be found. With the \p switch and no general or \# format, the number becomes a relative phrase:
 * "above" or "below" when the bookmark is on the field's own page outside a table, otherwise "on
 * page N". The bookmark start node is cached and looked up again once it loses its parent.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

public class FieldPageRef extends Field implements SwitchedField
{

	/**
	 * Is true only when a name is given and its bookmark start can be found; the call may refill
	 * the cached start node as a side effect.
	 */
	final boolean isBookmarkPageDefined() throws Exception 
	{
		if (StringUtil2.isNotEmpty(getBookmarkName()))
			if (getBookmarkStartNode() != null) return true;
		return false;
	}

	@Override
	final FieldCommand createResult() throws Exception
	{
		if (!StringUtil2.isNotEmpty(getBookmarkName()))
		{
			return new TextWriteCommand(this, "Error! No bookmark name given.");
		}

		// The context is loaded before its handler is asked for the page number.
		getFieldContext().ensureLoaded();
		Value pageNumber = getFieldContext().getHandler().toFieldRef(this);
		// A missing page number gives an error text only when the bookmark itself is missing; with
		// a bookmark found, no command is returned.
		if (pageNumber == null)
		{
			if (getBookmarkStartNode() == null)
			{
				return new TextWriteCommand(this, "Error! Bookmark not defined.");
			}

			return null;
		}

		// The relative position text is only used when no general or numeric format is applied.
		if (getInsertRelativePosition()
				&& getFormat().getGeneralFormats().getCount() == 0 && !getFieldCodeInfo().isKnown("\\#"))
		{
			// Assumes the page finder returns an IntegerValue here; any other Value type
			// throws ClassCastException.
			String resultText = describePagePosition((IntegerValue) pageNumber);
			return new TextFieldCommand(this, resultText);
		}

		return new TextFieldCommand(this, pageNumber);
	}

	private String describePagePosition(IntegerValue pageNumber) throws Exception
	{
		// The page value is read as a double and truncated to an int.
		int pageIndex = (int) pageNumber.asDouble();

		// Inside a table the page number is always spelled out, even when the bookmark is on the
		// same page.
		if (isInsideTable())
			return formatPageNumber(pageIndex);

		// The field's own page is taken from its main document's page layout, which
		// getPageLayoutOrBuild builds if needed; findEntity locates the field start in that
		// layout.
		int fieldPageIndex = FieldEntity.getPageNumber(getStart().getMainDocument().getPageLayoutOrBuild().findEntity(getStart()));

		// For example, with the bookmark on page 3 and the field on page 5, the result is "on page
		// 3".
		if (fieldPageIndex != pageIndex)
			return formatPageNumber(pageIndex);

		// On the same page, the result is "above" when the bookmark start comes before the field
		// start in document order, otherwise "below".
		return Node.isBeforeInDocument(getBookmarkStartNode(), getStart()) ? "above" : "below";
	}

	private static String formatPageNumber(int pageIndex)
	{
		return MessageFormatter.format("on page {0}", Integer.valueOf(pageIndex));
	}

	@Override
	final Section getSection() throws Exception
	{
		// This is the section holding the bookmark start, not the field, or null when the bookmark
		// cannot be found.
		return getBookmarkStartNode() != null ? (Section)(getBookmarkStartNode()).getAncestor(NodeType.SECTION) : null;
	}

	final Node getBookmarkStartNode() throws Exception
	{
		// A cached node is reused only while it still has a parent; once detached, the bookmark is
		// found again by name.
		if (this.bookmarkStartNode == null || this.bookmarkStartNode.getParentNode() == null)
		{
			if (!StringUtil2.isNotEmpty(getBookmarkName()))
				return null;

			Bookmark bookmark = FieldTypes.findBookmark(this, getBookmarkName());

			if (bookmark == null)
				return null;

			this.bookmarkStartNode = bookmark.getBookmarkStart();
		}

		return this.bookmarkStartNode;
	}

	final void setBookmarkStartNode(Node value)
	{
		this.bookmarkStartNode = value;
	}
	private Node bookmarkStartNode;

	public String getBookmarkName() throws Exception
	{
		return getFieldCodeInfo().resolveName(0);
	}

	public void setBookmarkName(String value) throws Exception
	{
		getFieldCodeInfo().setArgumentAt(0, value);
	}

	public boolean getInsertHyperlink() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\h");
	}

	public void setInsertHyperlink(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\h", value);
	}

	public boolean getInsertRelativePosition() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\p");
	}

	public void setInsertRelativePosition(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\p", value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
	{
		// "\h" and "\p" map to 1; every other name maps to 0.
		switch (switchNames.indexOf(switchName))
		{
			case 0:
			case 1:
				return 1;
			default:
				return 0;
		}
	}

	private static final KeywordTable switchNames = new KeywordTable("\\h", "\\p");
}
