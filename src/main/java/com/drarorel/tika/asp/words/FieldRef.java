/*
 * Computes the result of a reference field. After checking the bookmark name and finding the
 * bookmark, it has FieldBookmarkHelper insert or locate the bookmarked paragraph, then picks one
 * output by switch in a fixed priority: \n, then \r, then \w, then \p alone, and otherwise
 * FieldBookmarkHelper.updateBookmarkField. The number builders first resolve a ListCounter from
 * fields in the paragraph or from its list label. They pass it to ListNumberingProcessor, filtered
 * to delimiter characters when \t is set. Each number goes through normalizeNumberText. The field
 * also works as a merge field under its bookmark name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.RefBoolean;

import java.util.ArrayList;
import java.util.Iterator;

public class FieldRef extends Field implements MailMergeField, SwitchedField
{
	@Override
	final int getFieldKind() throws Exception
	{
		// \p with no paragraph-number switch gives kind 0 at once; otherwise the helper decides
		// from the bookmark name and whether a number was requested.
		boolean isParagraphNumberRequested = isParagraphNumberRequested();

		if (!isParagraphNumberRequested && getInsertRelativePosition())
			return 0;

		return FieldBookmarkHelper.resolveBookmarkState(this, getBookmarkName(), isParagraphNumberRequested);
	}

	@Override
	final FieldCommand createResult() throws Exception
	{
		if (!StringUtil2.isNotEmpty(getBookmarkName()))
			return new TextWriteCommand(this, "Error! No bookmark name given.");

		Bookmark bookmark = FieldTypes.findBookmark(this, getBookmarkName());
		if (bookmark == null)
			return new TextWriteCommand(this, "Error! Reference source not found.");

		// The RefBoolean works as an out parameter: insertBookmarkParagraph sets it, and only the
		// final updateBookmarkField branch reads it.
		RefBoolean bookmarkDeletedRef = new RefBoolean(false);
		Paragraph paragraph = FieldBookmarkHelper.insertBookmarkParagraph(this, bookmark, isParagraphNumberRequested(), bookmarkDeletedRef);
		boolean isBookmarkDeleted = bookmarkDeletedRef.get();

		String noteText;
		// The order of these checks sets precedence, so with both \n and \w present only \n is
		// used.
		if (getInsertParagraphNumber())
		{
			noteText = buildNumberOrNull(bookmark, paragraph, getSuppressNonDelimiters());
			return createResultWithPosition(bookmark, noteText);
		}

		String paragraphNumberPathText;
		if (getInsertParagraphNumberInRelativeContext())
		{
			// The field's own paragraph is the position that shared leading list levels are
			// measured against.
			paragraphNumberPathText = buildParagraphNumber(bookmark, paragraph, getStart().getParentParagraph(),
				getSuppressNonDelimiters(), getNumberSeparator());
			return createResultWithPosition(bookmark, paragraphNumberPathText);
		}

		if (getInsertParagraphNumberInFullContext())
		{
			noteText = buildNumberWithFormat(bookmark, paragraph, getSuppressNonDelimiters(), getNumberSeparator());
			return createResultWithPosition(bookmark, noteText);
		}

		// \p reaches this branch only when no number switch is set; with one,
		// createResultWithPosition appends the position text instead.
		if (getInsertRelativePosition())
		{
			String paragraphAnchor = FieldBookmarkHelper.compareBookmarkPosition(this, bookmark);
			return new TextFieldCommand(this, paragraphAnchor);
		}

		return FieldBookmarkHelper.updateBookmarkField(this, bookmark, paragraph, isBookmarkDeleted);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
	{
		// The seven flag switches at indices 0 to 6 map to 1; "\d", which carries the separator
		// text read by getNumberSeparator, maps to 2; unknown names map to 0.
		switch (switchNames.indexOf(switchName))
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				return 1;
			case 7:
				return 2;
			default:
				return 0;
		}
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public String getMergeFieldName() throws Exception
	{
		return getBookmarkName();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public boolean canWorkAsMergeField()
	{
		return true;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public boolean isMergeValueRequired()
	{
		return true;
	}

	public String getBookmarkName() throws Exception
	{
		return getFieldCodeInfo().resolveName(0);
	}

	public void setBookmarkName(String value) throws Exception
	{
		getFieldCodeInfo().setArgumentAt(0, value);
	}

	public String getNumberSeparator() throws Exception
	{
		return getFieldCodeInfo().getText("\\d", false);
	}

	public void setNumberSeparator(String value) throws Exception
	{
		getFieldCodeInfo().setText("\\d", value);
	}

	public boolean getIncludeNoteOrComment() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\f");
	}

	public void setIncludeNoteOrComment(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\f", value);
	}

	private boolean isParagraphNumberRequested() throws Exception
	{
		return getInsertParagraphNumber() || getInsertParagraphNumberInRelativeContext() || getInsertParagraphNumberInFullContext();
	}

	public boolean getInsertHyperlink() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\h");
	}

	public void setInsertHyperlink(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\h", value);
	}

	public boolean getInsertParagraphNumber() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\n");
	}

	public void setInsertParagraphNumber(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\n", value);
	}

	public boolean getInsertRelativePosition() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\p");
	}

	public void setInsertRelativePosition(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\p", value);
	}

	public boolean getInsertParagraphNumberInRelativeContext() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\r");
	}

	public void setInsertParagraphNumberInRelativeContext(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\r", value);
	}

	public boolean getSuppressNonDelimiters() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\t");
	}

	public void setSuppressNonDelimiters(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\t", value);
	}

	public boolean getInsertParagraphNumberInFullContext() throws Exception
	{
		return getFieldCodeInfo().isKnown("\\w");
	}

	public void setInsertParagraphNumberInFullContext(boolean value) throws Exception
	{
		getFieldCodeInfo().setSwitchValue("\\w", value);
	}

	/**
	 * With a null bookmark, resolveListCounter skips the bookmark-based field lookups and uses the
	 * paragraph's first field or its label list.
	 */
	static String buildNumberText(Paragraph paragraph, Paragraph paragraphPos, boolean noContext, String separator) throws Exception
	{
		return buildParagraphNumber(null, paragraph, paragraphPos, noContext, null);
	}

	private static String buildParagraphNumber(Bookmark bookmark, Paragraph paragraph, Paragraph paragraphPos,
			boolean noContext, String separator) throws Exception
	{
		ListCounter list;
		// When no list can be resolved, the result is "0".
		if ((list = resolveListCounter(bookmark, paragraph)) == null)
			return normalizeNumberText(null);

		ListCounter listPos = findMatchingListInfo(list, paragraphPos);
		// Count the leading levels shared with the list at the field's position.
		int levelIndex = 0;
		if (listPos != null)
		{  
			for (int i = 0; i < list.getCurrentLevel(); i++)
			{
				ListLevel levelPos = listPos.getListLevel(i);
				ListLevel level = list.getListLevel(i);
				if (levelPos == level)
				{
					int numberPos = listPos.getNumber(i);
					int number = list.getNumber(i);

					if (numberPos == number)
						levelIndex++;
					else
						break;
				}
				else
					break;
			}
		}

		String numbers = ListNumberingProcessor.buildLabelText(list, levelIndex, getNumberFormatter(noContext), separator);

		return normalizeNumberText(numbers);
	}
	
	/**
	 * Walks every paragraph of the main document in order, up to and including the position, and
	 * keeps the last one whose list shares the same level-0 ListLevel object. The result is the
	 * list state closest at or before the field, or null if none shares the level.
	 */
	private static ListCounter findMatchingListInfo(ListCounter list, Paragraph position)
	{
		ListLevel listItem = list.getListLevel(0);

		ListCounter result = null;
		Iterator iterator = position.getMainDocument().getChildNodes(NodeType.PARAGRAPH, true).iterator();
		while (iterator.hasNext())
		{
			Paragraph p = (Paragraph) iterator.next();
			ListCounter temp = findListInfoForParagraph(p);

			boolean sameList = temp != null && temp.getListLevel(0) == listItem;

			if (sameList)
				result = temp;

			if (p == position)
				break;
		}

		return result;
	}

	static String buildNumberFromParagraph(Paragraph paragraph, boolean limited) throws Exception
	{
		return buildNumberOrNull(null, paragraph, limited);
	}

	private static String buildNumberOrNull(Bookmark bookmark, Paragraph paragraph, boolean limited) throws Exception
	{
		String replacementText = buildListLabelOrNull(bookmark, paragraph, limited);

		return normalizeNumberText(replacementText);
	}

	static String getParagraphLabelText(Paragraph paragraph)
	{
		// A paragraph that is not a list item gives "0".
		if (!paragraph.isListItem())
			return normalizeNumberText("");
		ListLabel label = paragraph.getListLabel();

		// Locate the first and last number placeholders of the level's number format.
		int startOffset = -1;
		int endOffset = -1;
		for (int i = 0; i < label.getListLevel().getNumberFormat().length(); i++)
		{
			if (ListLevel.isControlChar(label.getListLevel().getNumberFormat().charAt(i)))
			{
				startOffset = startOffset != -1 ? startOffset : i;
				endOffset = label.getListLevel().getNumberFormat().length() - i - 1;
			}
		}

		String result = label.formatRevisionLabelText();

		if (startOffset > 0)
		{
			result = MessageFormatter.remove(result, 0, startOffset);
		}

		if (endOffset > 0)
		{
			result = MessageFormatter.removeFrom(result, result.length() - endOffset);
		}

		return normalizeNumberText(result);
	}

	static String buildNumberFromListLabel(Paragraph paragraphFormat, boolean limitedToText , String separator)
			throws Exception
	{
		return buildNumberWithFormat((Bookmark)null, paragraphFormat, limitedToText,(String)null);
	}

	/**
	 * The boolean only chooses the delimiter filter, and the string goes to buildLabelText as its
	 * separator, starting from level index 0.
	 */
	private static String buildNumberWithFormat(Bookmark bookmark, Paragraph paragraphFormat, boolean useInvariantCulture,
		String numberSuperscriptingTypeString) throws Exception
	{
		ListCounter listInfo;
		if ((listInfo = resolveListCounter(bookmark, paragraphFormat)) == null)
			return normalizeNumberText(null);

		return normalizeNumberText(ListNumberingProcessor.buildLabelText(listInfo, 0, getNumberFormatter(useInvariantCulture), numberSuperscriptingTypeString));
	}

	private static TextScanner getNumberFormatter(boolean useInvariantCulture)
	{
		// True selects the one shared DelimiterFilter; false passes null.
		return useInvariantCulture ? DelimiterFilter.INSTANCE : null;
	}

	private TextFieldCommand createResultWithPosition(Bookmark bookmark, String paragraphNumberText) throws Exception
	{
		if (getInsertRelativePosition())
		{
			// The capacity covers the number, a space and a short position word; the builder grows
			// if the position text is longer.
			StringBuilder builder = new StringBuilder(paragraphNumberText.length() + 5 + 1);
			NodeUtils.append(builder, paragraphNumberText);
			builder.append(' ');
			NodeUtils.append(builder, FieldBookmarkHelper.compareBookmarkPosition(this, bookmark));
			paragraphNumberText = builder.toString();
		}

		return new TextFieldCommand(this, paragraphNumberText);
	}

	// Empty text becomes "0"; a single trailing period is dropped.
	private static String normalizeNumberText(String note)
	{
		if (!StringUtil2.isNotEmpty(note))
			return "0";

		return (note.charAt(note.length() - 1) != '.') ? note : MessageFormatter.remove(note, note.length() - 1, 1);
	}

	private static ListCounter findListInfoForParagraph(Paragraph paragraph)
	{
		ListCounter tempInfo;

		// List information from the paragraph's first field takes precedence over the paragraph's
		// own label list.
		if ((tempInfo = getListInfoOfFirstField(paragraph)) != null)
			return tempInfo;
		else
			return paragraph.getListLabel().getRevisionLabelList();
	}

	private static String buildListLabelOrNull(Bookmark bookmark, Paragraph paragraph, boolean useInvariantCulture)
			throws Exception
	{
		ListCounter listInfo;
		if ((listInfo = resolveListCounter(bookmark, paragraph)) == null)
			return null;

		return ListNumberingProcessor.buildLabelTextWithFilter(listInfo,
			getNumberFormatter(useInvariantCulture));
	}

	private static ListCounter resolveListCounter(Bookmark bookmark, Paragraph paragraph) throws Exception
	{
		// Fallback order: a field whose range holds the bookmark start, then the paragraph's label
		// list, then a field starting inside the bookmark, then the paragraph's first field. Null
		// is returned only when all four fail.
		ArrayList<Field> fields = collectParagraphFields(paragraph);

		ListCounter listInfo = toListCounter(findFieldContainingBookmark(bookmark, fields));
		if (listInfo == null)
			listInfo = paragraph.getListLabel().getRevisionLabelList();
		if (listInfo == null)
			listInfo = toListCounter(findFieldInBookmarkRange(bookmark, fields));
		if (listInfo == null)
			listInfo = toListCounter(getFirstField(fields));

		return listInfo;
	}

	private static ListCounter toListCounter(Field field)
	{
		return field == null ? null : AutoNumHelper.resolveListInfo(field);
	}

	private static ListCounter getListInfoOfFirstField(Paragraph paragraph)
	{
		return toListCounter(findFirstFieldInParagraph(paragraph));
	}

	private static Field findFirstFieldInParagraph(Paragraph paragraph)
	{
		ArrayList<Field> fields = FieldMatchingVisitor.collectFields(paragraph, false, 90);
		return getFirstField(fields);
	}

	private static Field getFirstField(ArrayList<Field> paragraphFields)
	{
		return paragraphFields.size() == 0 ? null : paragraphFields.get(0);
	}

	private static Field findFieldContainingBookmark(Bookmark bookmark, ArrayList<Field> paragraphFields)
	{
		if (paragraphFields.size() == 0)
			return null;

		if (bookmark == null)
			return null;

		for (Field field : paragraphFields){
			// A field matches when the bookmark's start node is among the nodes collected from the
			// field's range.
			if (TypedNodeCollector.collect(field.getRange(), 9).contains(bookmark.getBookmarkStart()))
				return field;
		}
		return null;
	}
	private static Field findFieldInBookmarkRange(Bookmark bookmark, ArrayList<Field> paragraphFields)
			throws Exception
	{
		if (paragraphFields.size() == 0)
			return null;

		if (bookmark == null)
			return null;

		// Gathers the field starts inside the bookmark's range; a paragraph field matches when its
		// start node is one of them.
		ArrayList<FieldChar> fieldChars = new ArrayList<FieldChar>();
		for (Node node : bookmark.getRange())
			if (node.getNodeType() == NodeType.FIELD_START)
				fieldChars.add((FieldChar) node);
		for (Field field : paragraphFields)
		{
			if (fieldChars.contains(field.getStart()))
				return field;
		}

		return null;
	}

	private static ArrayList<Field> collectParagraphFields(Paragraph paragraph)
	{
		return FieldMatchingVisitor.collectFields(paragraph, false, 90);
	}
    private final static KeywordTable switchNames = new KeywordTable("\\f", "\\h", "\\n",
    		"\\p", "\\r", "\\t", "\\w", "\\d");
    
    /**
     * shouldKeep is true only for the fourteen punctuation characters listed below, so
     * shouldKeep('.') is true and shouldKeep('a') is false. onTextAppended does nothing and
     * adjustLength returns its index unchanged.
     */
    static final class DelimiterFilter implements TextScanner
    {
		private DelimiterFilter() { }
		@Override
		public final void onTextAppended(int index) { }
		@Override
		public final boolean shouldKeep(char ch)
		{
			return isDelimiterChar(ch);
		}
		private static boolean isDelimiterChar(char ch)
		{
			switch (ch)
			{
				case '/':
				case '\\':
				case '|':
				case ':':
				case ';':
				case '-':
				case ',':
				case '.':
				case '(':
				case ')':
				case '{':
				case '}':
				case '[':
				case ']':
					return true;
				default:
					return false;
			}
		}
		@Override
		public final int adjustLength(int index) { return index; }
		/**
		 * A single instance is shared, which works because the filter keeps no state.
		 */
		static DelimiterFilter INSTANCE = new DelimiterFilter();
    }
}
