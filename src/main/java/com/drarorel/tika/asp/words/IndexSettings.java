/*
 * Reads an index field's options once in the constructor and turns them into ready values: it
 * applies default separators, limits the column count and length, reduces the letter range to two
 * keys and compiles the heading. The getters and has-methods then only report these cached values.
 * getHeadingFor depends on parseHeading having set at most one of heading or headingFormat.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 Index settings read from a FieldIndex and cached.
 */
final class IndexSettings
{
	IndexSettings(FieldIndex field) throws Exception
	{
		this.bookmarkName = field.getBookmarkName();
		// Clamps the column count to 0..4: 7 gives 4, -2 gives 0 and an absent switch gives 0,
		// which hasColumns reports as no columns.
		this.columns = computeColumns(field);

		this.sequenceSeparator = stringOrDefault(field.getSequenceSeparator(), "-");
		this.pageNumberSeparator = stringOrDefault(field.getPageNumberSeparator(), ", ");
		this.entryTypeCore = IndexFieldHelper.firstCharCode(field.getEntryType());
		this.pageRangeSeparator = stringOrDefault(field.getPageRangeSeparator(), "–");
		this.crossReferenceSeparator = stringOrDefault(field.getCrossReferenceSeparator(), ". ");
		this.pageNumberListSeparator = stringOrDefault(field.getPageNumberListSeparator(), ", ");
		this.letterRange = parseLetterRange(field.getLetterRange());
		this.runSubentriesOnSameLine = field.getRunSubentriesOnSameLine();
		this.sequenceName = field.getSequenceName();

		field.getUseYomi();
		field.getLanguageId();

		parseHeading(field.getHeading());
	}

	private static int computeColumns(FieldIndex field)
		throws Exception
	{
		return Math.min(4, Math.max(0, field.hasNumberOfColumns() ? field.getNumberOfColumnsValue().getInt(0) : 0));
	}

	// Separators longer than 15 characters are truncated.
	private static String stringOrDefault(String value, String defaultValue)
	{
		// Only null falls back to the default, so an explicitly empty separator stays empty.
		if (value == null) return defaultValue;
		if (value.length() > 15) return value.substring(0, 15);
		return value;
	}

	/**
	 * Null stays null, so hasLetterRange is false. Text shorter than two characters, or a reversed
	 * range, gives "", so hasLetterRange is true but hasLetterRangeText is false. Only the first
	 * and last characters count, so "A-Z" and "AZ" give the same two heading keys.
	 */
	private static String parseLetterRange(String letterRange)
	{
		if (letterRange == null) return null;
		letterRange = MessageFormatter.normalize(letterRange);

		if (letterRange.length() < 2) return "";

		char begin = StreamUtil.headingKey(letterRange.charAt(0));
		char end = StreamUtil.headingKey(letterRange.charAt(letterRange.length() - 1));
		if (begin > end) return "";

		return new String(new char[]{begin, end});
	}

	/**
	 * Compiles the heading into a format where the first A or a becomes {0}, for example "-A-"
	 * gives "-{0}-" and "AA" gives "{0}A". Braces are doubled so they stay literal when formatted.
	 * Text with no letters, for example "---", is kept as the fixed heading. Any other letter
	 * before the first A, as in "Letter A", makes the heading a single space and stops.
	 */
	private void parseHeading(String heading)
	{
		if (!StringUtil2.isNotEmpty(heading)) return;

		boolean applied = false;
		StringBuilder headingFormat = new StringBuilder();
		for (int i = 0; i < heading.length(); i++)
		{
			char c = heading.charAt(i);
			switch (c)
			{
				case 'A':
				case 'a':
					if (applied)
					{
						headingFormat.append(c);
					}
					else
					{
						NodeUtils.append(headingFormat, "{0}");
						applied = true;
					}

					break;
				case '{':
					NodeUtils.append(headingFormat, "{{");
					break;
				case '}':
					NodeUtils.append(headingFormat, "}}");
					break;
				default:
					if (!applied && Character.isLetter(c))
					{
						this.heading = ControlChar.SPACE;
						return;
					}

					headingFormat.append(c);
					break;
			}
		}

		if (applied)
			this.headingFormat = headingFormat.toString();
		else
			this.heading = heading;
	}

	final String getHeadingFor(char letter)
	{
		// A fixed heading applies to every letter.
		if (heading != null) return heading;

		// The letter takes the place of the first 'A' in the heading.
		if (headingFormat != null)
			return MessageFormatter.formatValue(headingFormat, letter);

		return null;
	}

	final boolean hasHeading()
	{
		return heading != null || headingFormat != null;
	}

	final String getBookmarkName()
	{
		return bookmarkName;
	}

	final boolean hasBookmark()
	{
		return bookmarkName != null;
	}

	final int getColumns()
	{
		return columns;
	}

	final boolean hasColumns()
	{
		return columns > 0;
	}

	final String getSequenceSeparator()
	{
		return sequenceSeparator;
	}

	final String getPageNumberSeparator()
	{
		return pageNumberSeparator;
	}

	final int getEntryTypeCore()
	{
		return entryTypeCore;
	}

	final String getPageRangeSeparator()
	{
		return pageRangeSeparator;
	}

	final String getCrossReferenceSeparator()
	{
		return crossReferenceSeparator;
	}

	final String getPageNumberListSeparator()
	{
		return pageNumberListSeparator;
	}

	final String getLetterRange()
	{
		return letterRange;
	}

	final boolean hasLetterRange()
	{
		return letterRange != null;
	}

	final boolean hasLetterRangeText()
	{
		return StringUtil2.isNotEmpty(letterRange);
	}

	final boolean getRunSubentriesOnSameLine()
	{
		return runSubentriesOnSameLine;
	}

	final boolean hasSequenceName()
	{
		return sequenceName != null;
	}

	private String bookmarkName;
	private int columns;
	private String sequenceSeparator;
	private String pageNumberSeparator;
	private int entryTypeCore;
	private String pageRangeSeparator;
	private String crossReferenceSeparator;
	private String pageNumberListSeparator;
	private String letterRange;
	private boolean runSubentriesOnSameLine;
	private String sequenceName;
	private String heading;
	private String headingFormat;
}
