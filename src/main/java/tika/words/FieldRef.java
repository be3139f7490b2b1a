/*
 * Builds the shown result of a bookmark reference field from its parsed field code, where switches
 * choose between the bookmarked content, a list paragraph number in one of three forms, or a
 * relative position. buildResult checks the bookmark name, finds the bookmark and its paragraph
 * through BookmarkFieldHelper, then picks a form in the fixed priority \n, \r, \w, then \p. Every
 * number form goes through findListDefinition to pick list counter state and through
 * normalizeNumber, which turns an empty label into "0". The switchNames table at the end gives the
 * indices that getSwitchType maps to switch kinds.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.RefBoolean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a REF field in a Microsoft Word document that manages bookmark references.
 */
public class FieldRef extends Field implements ConditionField, SwitchedField {
	/** @category 非公开成员 */
	@Override
	final int calcNumber() throws Exception {
		// True when any of \n, \r or \w is present.
		boolean paragraphNumber = hasParagraphNumber();
		// With \p and no numbering switch the number is 0, and the helper is not consulted.
		if (!paragraphNumber && getInsertRelativePosition())
			return 0;
		// Otherwise the mode comes from BookmarkFieldHelper, told whether a paragraph number was
		// asked for.
		int referenceMode = BookmarkFieldHelper.getReferenceMode(this, getBookmarkName(), paragraphNumber);
		return referenceMode;
	}

	/** @category 非公开成员 */
	@Override
	final FieldResult buildResult() throws Exception {
		// A missing or blank name yields an error text result before any bookmark lookup is tried.
		if (!StringUtil.hasText(getBookmarkName()))
			return new TextField(this, "Error! No bookmark name given.");
		Bookmark bookmark = FieldTypes.findBookmark(this, getBookmarkName());
		// An unknown bookmark name gives a different error text, so the two failures stay
		// distinguishable.
		if (bookmark == null)
			return new TextField(this, "Error! Reference source not found.");
		// RefBoolean acts as an out-parameter: findBookmarkParagraph sets it, and it is read only
		// after that call returns.
		RefBoolean refBoolean = new RefBoolean(false);
		Paragraph paragraph = BookmarkFieldHelper.findBookmarkParagraph(this, bookmark, hasParagraphNumber(), refBoolean);
		boolean below = refBoolean.get();
		// Order sets priority: \n beats \r, which beats \w; \p is only checked when none of them
		// is set, and otherwise buildNumberResult appends the position to the number.
		if (getInsertParagraphNumber())
			return buildNumberResult(bookmark, formatParagraphNumberFor(bookmark, paragraph, getSuppressNonDelimiters()));
		else if (getInsertParagraphNumberInRelativeContext())
			return buildNumberResult(bookmark, formatNumberContext(bookmark, paragraph, getStart().getParentParagraph(),
					getSuppressNonDelimiters(), getNumberSeparator()));
		else if (getInsertParagraphNumberInFullContext())
			return buildNumberResult(bookmark, formatBookmarkNumber(bookmark, paragraph, getSuppressNonDelimiters(),
					getNumberSeparator()));
		else {
			if (getInsertRelativePosition()) {
				// \p on its own yields just the position text, with no number in front.
				String bookmarkPosition = BookmarkFieldHelper.getBookmarkPosition(this, bookmark);
				return new StaticFieldResult(this, bookmarkPosition);
			} else {
				// No switch that changes the form was given, so the referenced content is built,
				// using the paragraph and the flag set above.
				return BookmarkFieldHelper.applyBookmarkResult(this, bookmark, paragraph, below);
			}
		}
	}

	/** @category 非公开成员 */
	@ReservedForInternalUse
	@Deprecated
	@Override
	public int getSwitchType(String switchName) {
		// Indices follow the order of switchNames: \f, \h, \n, \p, \r, \t and \w give 1, \d at
		// index 7 gives 2 since it carries a separator value, and any other index gives 0.
		switch (switchNames.indexOf(switchName)) {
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

	/** @category 非公开成员 */
	@ReservedForInternalUse
	@Deprecated
	@Override
	public String getMergeFieldName() throws Exception {
		// The bookmark name also serves as the merge field name.
		return getBookmarkName();
	}

	/** @category 非公开成员 */
	@ReservedForInternalUse
	@Deprecated
	@Override
	public boolean canWorkAsMergeField() {
		return true;
	}

	/** @category 非公开成员 */
	@ReservedForInternalUse
	@Deprecated
	@Override
	public boolean isMergeValueRequired() {
		return true;
	}

	public String getBookmarkName() throws Exception {
		// Argument 0 of the field code holds the bookmark name.
		return getParsedCode().lookupName(0);
	}

	public void setBookmarkName(String value) throws Exception {
		getParsedCode().setArgument(0, value);
	}

	public String getNumberSeparator() throws Exception {
		// The \d value is the separator that the \r and \w forms pass on to label building.
		return getParsedCode().getSwitchValue("\\d", false);
	}

	public void setNumberSeparator(String value) throws Exception {
		getParsedCode().setSwitchValue("\\d", value);
	}

	public boolean getIncludeNoteOrComment() throws Exception {
		return getParsedCode().isKnown("\\f");
	}

	public void setIncludeNoteOrComment(boolean value) throws Exception {
		getParsedCode().setSwitch("\\f", value);
	}

	/** @category 非公开成员 */
	private boolean hasParagraphNumber() throws Exception {
		return getInsertParagraphNumber() || getInsertParagraphNumberInRelativeContext()
				|| getInsertParagraphNumberInFullContext();
	}

	public boolean getInsertHyperlink() throws Exception {
		return getParsedCode().isKnown("\\h");
	}

	public void setInsertHyperlink(boolean value) throws Exception {
		getParsedCode().setSwitch("\\h", value);
	}

	public boolean getInsertParagraphNumber() throws Exception {
		return getParsedCode().isKnown("\\n");
	}

	public void setInsertParagraphNumber(boolean value) throws Exception {
		getParsedCode().setSwitch("\\n", value);
	}

	public boolean getInsertRelativePosition() throws Exception {
		return getParsedCode().isKnown("\\p");
	}

	public void setInsertRelativePosition(boolean value) throws Exception {
		getParsedCode().setSwitch("\\p", value);
	}

	public boolean getInsertParagraphNumberInRelativeContext() throws Exception {
		return getParsedCode().isKnown("\\r");
	}

	public void setInsertParagraphNumberInRelativeContext(boolean value) throws Exception {
		getParsedCode().setSwitch("\\r", value);
	}

	public boolean getSuppressNonDelimiters() throws Exception {
		return getParsedCode().isKnown("\\t");
	}

	public void setSuppressNonDelimiters(boolean value) throws Exception {
		getParsedCode().setSwitch("\\t", value);
	}

	public boolean getInsertParagraphNumberInFullContext() throws Exception {
		return getParsedCode().isKnown("\\w");
	}

	public void setInsertParagraphNumberInFullContext(boolean value) throws Exception {
		getParsedCode().setSwitch("\\w", value);
	}

	static String formatRelativeNumber(Paragraph pos, Paragraph relatedTo, boolean suppressNonDelimiters,
			String separator) throws Exception {
		// Passing a null bookmark makes findListDefinition skip both bookmark-based field
		// searches, so only the paragraph's own fields and label are used.
		return formatNumberContext(null, pos, relatedTo, suppressNonDelimiters, null);
	}

	/** @category 非公开成员 */
	private static String formatNumberContext(Bookmark bookmark, Paragraph paragraph, Paragraph related,
			boolean suppressNonDelimiters, String separator) throws Exception {
		// A paragraph with no list state gives "0" by way of normalizeNumber.
		ListCounterState target = findListDefinition(bookmark, paragraph);
		if (target == null)
			return normalizeNumber(null);
		// The nearest list state at or before the related paragraph whose level 0 is the same
		// ListLevel object as the target's, or null.
		ListCounterState ancestor = findSiblingList(target, related);
		// Counts leading levels where the ancestor and target share both the level object and the
		// counter; the loop stops at the first mismatch, so later agreement does not count.
		// Example: levels 0 and 1 match and level 2 differs, giving 2.
		int levelIndex = 0;
		if (ancestor != null)
			for (int i = 0; i < target.getCurrentLevel(); i++) {
				ListLevel ancestorLevel = ancestor.getLevelAt(i);
				ListLevel targetLevel = target.getLevelAt(i);
				int ancestorNumber = ancestor.getNumber(i);
				int targetNumber = target.getNumber(i);
				boolean matchedAncestor = ancestorLevel == targetLevel && ancestorNumber == targetNumber;
				if (!matchedAncestor)
					break;
				++levelIndex;
			}
		// The count of matching levels goes to buildLabelText as its second argument, so the
		// shared leading part is handled there.
		String labelText = ListLabelBuilder.buildLabelText(target, levelIndex, getDelimiterFilter(suppressNonDelimiters),
				separator);
		return normalizeNumber(labelText);
	}

	/** @category 非公开成员 */
	private static ListCounterState findSiblingList(ListCounterState target, Paragraph edge) {
		// Candidates must share this level 0 object to count as the same list.
		ListLevel edgeLevel = target.getLevelAt(0);
		ListCounterState result = null;
		// Paragraphs are walked in document order and the last match is kept, so the result is the
		// closest match at or before the edge paragraph.
		NodeCollection everyPart = edge.getMainDocument().getChildNodes(8, true);
		for (Iterator it = everyPart.iterator(); it.hasNext();) {
			Object rawCandidate = it.next();
			Paragraph candidate = (Paragraph) rawCandidate;
			ListCounterState candidateList = getListDefinition(candidate);
			boolean levelMatch = candidateList != null && candidateList.getLevelAt(0) == edgeLevel;
			if (levelMatch) {
				result = candidateList;
			}
			// The edge paragraph is tested before the loop stops, so it can match itself.
			if (candidate == edge)
				break;
		}
		return result;
	}

	static String formatParagraphNumber(Paragraph position, boolean suppressNonDelimiters) throws Exception {
		return formatParagraphNumberFor(null, position, suppressNonDelimiters);
	}

	/** @category 非公开成员 */
	private static String formatParagraphNumberFor(Bookmark bookmark, Paragraph position,
			boolean suppressNonDelimiters) throws Exception {
		// Builds the whole label with buildLabel; a null result from a paragraph with no list
		// state becomes "0".
		String listNumber = formatListNumber(bookmark, position, suppressNonDelimiters);
		return normalizeNumber(listNumber);
	}

	static String formatListLabel(Paragraph paragraph) {
		// A paragraph that is not a list paragraph gives "0", since normalizeNumber treats "" as
		// empty.
		if (!paragraph.isListParagraph())
			return normalizeNumber("");
		ListLabel label = paragraph.getListLabel();
		int start = -1;
		int end = -1;
		// start becomes the index of the first character that isControlChar accepts, and end the
		// count of format characters after the last one. Example: length 5 with accepted
		// characters at 1 and 2 gives start 1 and end 2.
		for (int i = 0; i < label.getListLevel().getNumberFormat().length(); i++) {
			char ch = label.getListLevel().getNumberFormat().charAt(i);
			if (ListLevel.isControlChar(ch)) {
				start = (start != -1) ? start : i;
				end = label.getListLevel().getNumberFormat().length() - i - 1;
			}
		}
		String text = label.getRevisionLabelText();
		// Both stay -1 when no character is accepted, so nothing is trimmed. Continuing the
		// example, label "(3)." loses one leading character to become "3).", then two trailing
		// characters to become "3".
		if (start > 0)
			text = MessageFormatter.remove(text, 0, start);
		if (end > 0)
			text = MessageFormatter.truncate(text, text.length() - end);
		return normalizeNumber(text);
	}

	static String formatFullContextNumber(Paragraph paragraph, boolean suppressNonDelimiters, String separator)
			throws Exception {
		return formatBookmarkNumber((Bookmark) null, paragraph, suppressNonDelimiters, (String) null);
	}

	/** @category 非公开成员 */
	private static String formatBookmarkNumber(Bookmark bookmark, Paragraph paragraph, boolean suppressNonDelimiters,
			String separator) throws Exception {
		// The full-context form always builds the label from level 0 and uses the given separator.
		ListCounterState target = findListDefinition(bookmark, paragraph);
		String number = null;
		if (target != null) {
			CharacterScanner filter = getDelimiterFilter(suppressNonDelimiters);
			String sep = separator;
			CharacterScanner delimiters = filter;
			number = ListLabelBuilder.buildLabelText(target, 0, delimiters, sep);
		}
		return normalizeNumber(number);
	}

	/** @category 非公开成员 */
	private static CharacterScanner getDelimiterFilter(boolean suppressNonDelimiters) {
		// A null scanner means \t is off and label characters are not filtered.
		return (suppressNonDelimiters ? DelimiterFilter.instance : null);
	}

	/** @category 非公开成员 */
	private StaticFieldResult buildNumberResult(Bookmark bookmark, String value) throws Exception {
		String numberFormat = value;
		// With \p the result is the number, a space, then the position text; the capacity given is
		// only a sizing hint.
		if (getInsertRelativePosition()) {
			StringBuilder sb = new StringBuilder(value.length() + 5 + 1);
			CollectionUtil.append(sb, value);
			sb.append(' ');
			CollectionUtil.append(sb, BookmarkFieldHelper.getBookmarkPosition(this, bookmark));
			numberFormat = sb.toString();
		}
		return new StaticFieldResult(this, numberFormat);
	}

	/** @category 非公开成员 */
	private static String normalizeNumber(String value) {
		// Null or text-free input becomes "0". Otherwise one trailing period is dropped, so "2.1."
		// becomes "2.1" but "3.." becomes "3.".
		if (!StringUtil.hasText(value))
			return "0";
		return (value.charAt(value.length() - 1) == '.') ? MessageFormatter.remove(value, value.length() - 1, 1) : value;
	}

	/** @category 非公开成员 */
	private static ListCounterState getListDefinition(Paragraph paragraph) {
		// A list state taken from a field in the paragraph is preferred over the paragraph's
		// revision list number.
		return (findFieldListDefinition(paragraph) != null) ? findFieldListDefinition(paragraph)
				: paragraph.getListLabel().getRevisionListNumber();
	}

	/** @category 非公开成员 */
	private static String formatListNumber(Bookmark bookmark, Paragraph paragraph, boolean suppressNonDelimiters)
			throws Exception {
		ListCounterState target = findListDefinition(bookmark, paragraph);
		if (target == null)
			return null;
		return ListLabelBuilder.buildLabel(target, getDelimiterFilter(suppressNonDelimiters));
	}

	/** @category 非公开成员 */
	private static ListCounterState findListDefinition(Bookmark bookmark, Paragraph paragraph) throws Exception {
		// Searches in order: the field whose span holds the bookmark start, else the paragraph's
		// revision list number, then a field starting inside the bookmark, then the first field in
		// the paragraph; the first non-null result wins.
		ArrayList<Field> ownerFields = getParagraphFields(paragraph);
		ListCounterState listDefinition = null;
		if (toListDefinition(findFieldByBookmarkStart(bookmark, ownerFields)) == null)
			listDefinition = paragraph.getListLabel().getRevisionListNumber();
		else
			listDefinition = toListDefinition(findFieldByBookmarkStart(bookmark, ownerFields));
		if (listDefinition == null)
			listDefinition = toListDefinition(findFieldByBookmarkRange(bookmark, ownerFields));
		if (listDefinition == null)
			listDefinition = toListDefinition(firstField(ownerFields));
		return listDefinition;
	}

	/** @category 非公开成员 */
	private static ListCounterState toListDefinition(Field f) {
		// A null field yields null, so each fallback in findListDefinition can be chained without
		// its own check.
		if (f == null)
			return null;
		return AutoNumHelper.getListPosition(f);
	}

	/** @category 非公开成员 */
	private static ListCounterState findFieldListDefinition(Paragraph p) {
		return toListDefinition(findFirstListField(p));
	}

	/** @category 非公开成员 */
	private static Field findFirstListField(Paragraph p) {
		ArrayList<Field> fields = FieldVisitorBase.collectFields(p, false, 90);
		return firstField(fields);
	}

	/** @category 非公开成员 */
	private static Field firstField(ArrayList<Field> fields) {
		// An empty list yields null rather than throwing.
		if (fields.size() == 0)
			return null;
		return fields.get(0);
	}

	/** @category 非公开成员 */
	private static Field findFieldByBookmarkStart(Bookmark bookmark, ArrayList<Field> fields) {
		// A null bookmark returns null here, which is how callers with no bookmark fall through to
		// the other sources.
		if (fields.size() == 0 || bookmark == null)
			return null;
		for (Field f : fields) {
			// The first field whose span contains the bookmark's start node wins, so list order
			// decides between overlapping fields.
			ArrayList<Node> bookmarkStarts = NodeCollector2.collect(f.getFieldSpan(), 9);
			if (bookmarkStarts.contains(bookmark.getBookmarkStart()))
				return f;
		}
		return null;
	}

	/** @category 非公开成员 */
	private static Field findFieldByBookmarkRange(Bookmark bookmark, ArrayList<Field> fields) throws Exception {
		if (fields.size() == 0 || bookmark == null)
			return null;
		// This search works the other way round: it matches a field whose start node lies inside
		// the bookmark's span.
		ArrayList<Node> nodes = NodeCollector2.collect(bookmark.getSpan(), 22);
		for (Field f : fields) {
			boolean contains = nodes.contains(f.getStart());
			if (contains)
				return f;
		}
		return null;
	}

	/** @category 非公开成员 */
	private static ArrayList<Field> getParagraphFields(Paragraph paragraph) {
		return FieldVisitorBase.collectFields(paragraph, false, 90);
	}

	/** @category 非公开成员 */
	static final class DelimiterFilter implements CharacterScanner {
		private DelimiterFilter() {
		}

		/** @category 非公开成员 */
		static DelimiterFilter instance = new DelimiterFilter();

		@Override
		public final void onAppend(int length) {
		}

		@Override
		public final boolean shouldInclude(char codePoint) {
			return isDelimiter(codePoint);
		}

		@Override
		public final int adjustLength(int length) {
			return length;
		}

		private static boolean isDelimiter(char codePoint) {
			switch (codePoint) {
				case 40: // '('
				case 41: // ')'
				case 44: // ','
				case 45: // '-'
				case 46: // '.'
				case 47: // '/'
				case 58: // ':'
				case 59: // ';'
				case 91: // '['
				case 92: // '\\'
				case 93: // ']'
				case 123: // '{'
				case 124: // '|'
				case 125: // '}'
					return true;
				default:
					return false;
			}
		}
	}

	/**
	 * Entry positions are the indices that getSwitchType switches on, so reordering these names
	 * changes switch kinds.
	 */
	private static final KeywordTable switchNames = new KeywordTable(new String[] { "\\f", "\\h", "\\n", "\\p", "\\r", "\\t",
			"\\w", "\\d" });
}
