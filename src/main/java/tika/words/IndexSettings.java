/*
 * Reads the options of an index field once in the constructor and keeps them as normalized values
 * for the code that builds the index. Missing separators get defaults and long ones are cut, the
 * column count is clamped, the letter range is reduced to two upper-case letters, and the heading
 * becomes either a literal string or a format with a {0} slot for the entry letter. The getters
 * only return what the constructor stored.
 */
package tika.words;

final class IndexSettings
{
	IndexSettings(FieldIndex index) throws Exception
	{
		bookmarkName = index.getBookmarkName();
		columns = readColumns(index);
		sequenceSeparator = orDefault(index.getSequenceSeparator(), "-");
		pageNumberSeparator = orDefault(index.getPageNumberSeparator(), ", ");
		entryType = FieldUtils.firstCharCode(index.getEntryType());
		pageRangeSeparator = orDefault(index.getPageRangeSeparator(), "\u2013");
		crossReferenceSeparator = orDefault(index.getCrossReferenceSeparator(), ". ");
		pageNumberListSeparator = orDefault(index.getPageNumberListSeparator(), ", ");
		letterRange = parseLetterRange(index.getLetterRange());
		runSubentriesOnSameLine = index.getRunSubentriesOnSameLine();
		sequenceName = index.getSequenceName();
		index.getUseYomi();
		index.getLanguageId();
		parseHeading(index.getHeading());
	}

	/**
	 * A field without the columns option gives 0; a value of 7 gives 4 and -2 gives 0.
	 */
	private static int readColumns(FieldIndex index) throws Exception
	{
		// Clamped to the range 0..4.
		//
		return Math.min(4, Math.max(0, index.hasNumberOfColumns() ? index.getNumberOfColumnsOption().getIntValue(0) : 0)); 
	}

	/**
	 * Only null takes the default, so an empty string given by the field is kept as it is.
	 */
	private static String orDefault(String value, String dflt)
	{
		// Longer strings are cut to 15 characters.
		//
		if (value == null)
			return dflt;
		else if (value.length() > 15)
			return value.substring(0, 15);

		return value;
	}

	/**
	 * Null stays null so hasLetterRange reports the option as absent; a range that normalizes to
	 * fewer than two characters, or whose first letter sorts after its last, becomes an empty
	 * string. Only the first and last characters count, upper-cased: if normalizing leaves a-z the
	 * result is AZ, while c-a gives an empty string.
	 */
	private static String parseLetterRange(String letterRange)
	{
		if (letterRange == null)
			return null;

		String x;

		if ((x = tika.words.internal.MessageFormatter.normalize(letterRange)).length() < 2)
			return "";

		char first = tika.words.internal.CharUtils.toUpper(x.charAt(0));
		char last = tika.words.internal.CharUtils.toUpper(x.charAt(x.length() - 1));

		if (first > last)
			return "";
		else
			return new String(new char[] { first, last });
	}

	/**
	 * The first A or a becomes the {0} slot and later ones stay literal; braces are doubled so
	 * MessageFormatter treats them as text. A letter other than A before that slot makes the
	 * heading ControlChar.space. With no slot, the original heading is stored unchanged. For
	 * example (A) becomes ({0}), and {A} becomes {{{0}}}.
	 */
	private void parseHeading(String heading)
	{
		if (!tika.words.internal.StringUtil.hasChars(heading))
			return;

		boolean replaced = false;
		StringBuilder sb = new StringBuilder();

		for (int ix = 0; ix < heading.length(); ix++)
		{
			switch (heading.charAt(ix))
			{
				case 'A':
				case 'a':

					if (replaced)
					{
						sb.append(heading.charAt(ix));
					}
					else
					{
						tika.words.internal.CollectionUtil.<String>append(sb, "{0}");
						replaced = true;
					}
					
					break;

				case '}':
					tika.words.internal.CollectionUtil.<String>append(sb, "}}");
					break;

				case '{':
					tika.words.internal.CollectionUtil.<String>append(sb, "{{");
					break;

				default:

					if (!replaced && Character.isLetter(heading.charAt(ix)))
					{
						this.heading = ControlChar.space;
						return;
					}

					sb.append(heading.charAt(ix));
					break;
			}
		}

		if (replaced)
		{
			headingFormat = sb.toString();
		}
		else
		{
			this.heading = heading;
		}
	}

	/**
	 * A literal heading wins over a format; with neither, null is returned.
	 */
	final String formatHeading(char letter)
	{
		if (heading != null)
			return heading;

		if (headingFormat != null)
			return tika.words.internal.MessageFormatter.format(headingFormat, letter);

		return null;
	}

	final boolean hasHeading()
	{
		return this.heading != null || this.headingFormat != null;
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
		return entryType;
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

	final boolean hasValidLetterRange()
	{
		return tika.words.internal.StringUtil.hasChars(letterRange);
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
	private int entryType;
	private String pageRangeSeparator;
	private String crossReferenceSeparator;
	private String pageNumberListSeparator;
	private String letterRange;
	private boolean runSubentriesOnSameLine;
	private String sequenceName;
	private String headingFormat;
	private String heading;
}
