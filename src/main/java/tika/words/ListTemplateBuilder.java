/*
 * Builds NumberedListTemplate objects in three ways: from a label whose digit runs become level
 * placeholders, from a single start number and style, or from separate format, start-number and
 * style strings. Levels are written into formats as the character whose code is the level number
 * (0 to 8), and per-level styles and start numbers go into a map and a ChangeSet that are copied
 * onto the template. The class also reads a list-level record from a stream into its package
 * fields, and writes the document theme as hex into an RTF themedata group.
 */
package tika.words;

import gti.cn.tika.words.net.System.OverflowException;

import java.util.HashMap;
import java.util.Map;

class ListTemplateBuilder
{

	/**
	 * Returns null when the label holds no digits; otherwise the key's level number plus one is
	 * the number of levels needed, and digit runs are matched to levels from the right end of the
	 * label.
	 */
	static NumberedListTemplate fromStringPattern(String listLabelPattern, int key)
	{
		int wordCount = countWords(listLabelPattern);
		if (wordCount == 0)
			return null;

		ListTemplateKey templateKey = new ListTemplateKey(key);
		// Runs beyond the needed level count are kept as literal text at the front; "1.2.3" with
		// level number 1 needs two levels, so extra is 1 and "1" stays literal.
		int extra = (wordCount > (templateKey.getListLevelNumber() + 1)) ? wordCount - (templateKey.getListLevelNumber() + 1) : 0;
		// A shortfall moves the first placeholder up: "5" with level number 2 needs three levels,
		// so missing is 2 and the run becomes level 2 with start number 5.
		int missing = ((templateKey.getListLevelNumber() + 1) > wordCount) ? (templateKey.getListLevelNumber() + 1 - wordCount) : 0;

		StringBuilder numberFormat = new StringBuilder();
		HashMap<Integer, Integer> numberStyles = new HashMap<Integer, Integer>();
		tika.words.internal.ChangeSet levelNumbers = new tika.words.internal.ChangeSet();

		// With the "1.2.3" example the format becomes "1." then char 0, ".", char 1, with style 0
		// and start numbers 2 and 3 for levels 0 and 1.
		buildFormat(listLabelPattern, extra, missing, numberFormat, numberStyles, levelNumbers);

		NumberedListTemplate template = new NumberedListTemplate(templateKey, listLabelPattern, true);
		template.setStart(1);
		template.setNumberFormat(numberFormat.toString());
		for (Map.Entry<Integer, Integer> entry : numberStyles.entrySet())
		{
			template.setStyleAt(entry.getKey(), entry.getValue());
		}
		tika.words.internal.ChangeSet.Enumerator levelsEnumerator = levelNumbers.entries();
		while (levelsEnumerator.moveNext())
		{
			template.setSpacingAt(levelsEnumerator.getKey(), levelsEnumerator.getValue());
		}
		return template;
	}

	static NumberedListTemplate fromNumbers(int nestingLevel, int start, int type)
	{
		ListTemplateKey key = new ListTemplateKey(nestingLevel);

		// The label is the start number formatted in the given style with a period after it.
		String value = NumberFormats.formatNumber(start, type, true);
		String formattedText = tika.words.internal.MessageFormatter.format("{0}.", value);

		NumberedListTemplate template = new NumberedListTemplate(key, formattedText, false);
		template.setStart(1);
		String format = "{0}.";
		// The format holds the level's placeholder character followed by a period, matching the
		// placeholder encoding used by the other builders.
		format = tika.words.internal.MessageFormatter.format(format, (char)key.getListLevelNumber());
		template.setNumberFormat(format);
		template.setNumberStyle(type);
		template.setSpacing(start);

		return template;
	}

	/**
	 * The format's level placeholders are first turned into level characters, styles and start
	 * numbers are then assigned to the levels in ascending order, and the label is the format with
	 * each placeholder replaced by its formatted start number.
	 */
	static NumberedListTemplate fromFormats(String numberFormat, String levelSpacing, String levelNumberStyles, int nestingLevel)
	{
		ListTemplateKey key = new ListTemplateKey(nestingLevel);
		numberFormat = expandPlaceholders(numberFormat);
		String[] levelNumberStylesWords, levelSpacingWords;
		levelNumberStylesWords = splitWords(levelNumberStyles);
		// Styles cover every level present in the format plus the template's own level, so the map
		// has an entry for each level character that later steps look up.
		HashMap<Integer, Integer> numberStyles = buildLevelMap(levelNumberStylesWords, numberFormat, key.getListLevelNumber());
		levelSpacingWords = splitWords(levelSpacing);
		// Start numbers are given only to levels that appear in the format and have a numbered
		// style.
		tika.words.internal.ChangeSet levelsSpacing = buildLevelRuns(levelSpacingWords, numberFormat, numberStyles);
		String listLabelPattern = substitutePlaceholders(numberFormat, numberStyles, levelsSpacing);

		NumberedListTemplate template = new NumberedListTemplate(key, listLabelPattern, true);
		template.setStart(1);
		template.setNumberFormat(numberFormat);
		for (Map.Entry<Integer, Integer> entry : numberStyles.entrySet())
		{
			template.setStyleAt(entry.getKey(), entry.getValue());
		}
		tika.words.internal.ChangeSet.Enumerator levelsEnumerator = levelsSpacing.entries();
		while (levelsEnumerator.moveNext())
		{
			template.setSpacingAt(levelsEnumerator.getKey(), levelsEnumerator.getValue());
		}
		return template;
	}

		/** The number of digit runs within text. */
		private static int countWords(String text)
		{
			// Each outer pass consumes one digit run and then one separator run, so the index
			// always advances; "1.2a" counts 2 and an empty string counts 0.
			int count = 0;
			int textIndex = 0;
			while (textIndex < text.length())
			{
				int wordStartIndex = textIndex;
				// Skip digits.
				while ((textIndex < text.length()) && (tika.words.internal.StringUtil.isDigit(text.charAt(textIndex))))
				{
								textIndex++;
				}
				int length = textIndex - wordStartIndex;
				if (length > 0)
				{
								count++;
				}
				// Skip separator.
				while ((textIndex < text.length()) && (!tika.words.internal.StringUtil.isDigit(text.charAt(textIndex))))
				{
								textIndex++;
				}
			}
			return count;
		}

		/**
		 * The first skipLevelCount digit runs are copied as text, the rest become consecutive
		 * level characters from startLevel up, and every non-digit character is copied unchanged.
		 */
		private static void buildFormat(String listLabelPattern, int skipLevelCount, int startLevel, StringBuilder numberFormat, HashMap<Integer, Integer> numberStyles, tika.words.internal.ChangeSet levelNumbers)
		{
			int level = startLevel;
			int charIndex = 0;
			while ((charIndex < listLabelPattern.length()))
			{
				int wordStartIndex = charIndex;
				// Number run.
				while ((charIndex < listLabelPattern.length()) && (tika.words.internal.StringUtil.isDigit(listLabelPattern.charAt(charIndex))))
				{
								charIndex++;
				}
				int length = charIndex - wordStartIndex;
				if (length > 0)
				{
					String word = listLabelPattern.substring(wordStartIndex, wordStartIndex + length);
					if (skipLevelCount > 0)
					{
						tika.words.internal.CollectionUtil.appendText(numberFormat, word);
						skipLevelCount--;
					}
					else
					{
						numberFormat.append((char)level);
						tika.words.internal.CollectionUtil.addEntry(numberStyles, level, 0);
						// The digit run's value becomes that level's start number, falling back to
						// 1 when it cannot be parsed.
						levelNumbers.add(level, parseLevelNumber(word));
						level++;
					}
				}
				// Text separator.
				while ((charIndex < listLabelPattern.length()) && (!tika.words.internal.StringUtil.isDigit(listLabelPattern.charAt(charIndex))))
				{
								numberFormat.append(listLabelPattern.charAt(charIndex));
								charIndex++;
				}
			}
		}

		private static String expandPlaceholders(String listLabelPattern)
		{
			StringBuilder listLabelPatternBuilder = new StringBuilder(listLabelPattern);
			for (int i = 0; i < 9; i++)
			{
				// Each of the nine CssUtils placeholders is replaced with a one-character string
				// whose code is the level index.
				tika.words.internal.CollectionUtil.replaceAll(listLabelPatternBuilder, CssUtils.getLevelPlaceholder(i), tika.words.internal.MessageFormatter.repeat((char)i, 1));
			}
			return listLabelPatternBuilder.toString();
		}

		/**
		 * Style words are consumed only by levels in use, so the nth word belongs to the nth used
		 * level in ascending order; levels with no word left get style 0. With levels 0 and 2 in
		 * use, the first word styles level 0 and the second level 2.
		 */
		private static HashMap<Integer, Integer> buildLevelMap(String[] levelNumberStyles, String listLabelPattern, int listLevelNumber)
		{

			HashMap<Integer, Integer> styles = new HashMap<Integer, Integer>();
			int wordIndex = 0;

			for (int i = 0; i < 9; i++)
			{
				if ((listLabelPattern.indexOf((char)i) != -1) || (i == listLevelNumber))
				{
					if (wordIndex < levelNumberStyles.length)
					{
						String word = levelNumberStyles[wordIndex];
						int style = DateParser.parseNumberStyle(word);
						tika.words.internal.CollectionUtil.addEntry(styles, i, style);
					}
					else
					{
						tika.words.internal.CollectionUtil.addEntry(styles, i, 0);
					}
					wordIndex++;
				}
			}
			return styles;
		}

		/**
		 * Like buildLevelMap, words are consumed only by qualifying levels in ascending order, and
		 * a level with no word left starts at 1.
		 */
		private static tika.words.internal.ChangeSet buildLevelRuns(String[] levelSpacingWords, String listLabelPattern, HashMap<Integer, Integer> levelStyles)
		{
			tika.words.internal.ChangeSet levelsSpacing = new tika.words.internal.ChangeSet();
			int i;
			int wordIndex = 0;
			for (i = 0; i < 9; i++)
			{
				if ((listLabelPattern.indexOf((char)i) != -1) && (ListLabelBuilder.isNumberedStyle(levelStyles.get(i))))
				{
					if (wordIndex < levelSpacingWords.length)
					{
						levelsSpacing.add(i, parseLevelNumber(levelSpacingWords[wordIndex]));
					}
					else
					{
						levelsSpacing.add(i, 1);
					}
					wordIndex++;
				}
			}
			return levelsSpacing;
		}

		private static String[] splitWords(String str)
		{
			// Empty entries are dropped, so runs of spaces such as "1  2" still give two words.
			return tika.words.internal.MessageFormatter.split(str, new String[] { " " }, tika.words.internal.SplitOptions.REMOVE_EMPTY_ENTRIES);
		}

		/**
		 * A word that is not a number or overflows int yields 1 instead of an exception.
		 */
		private static int parseLevelNumber(String word)
		{
			int level;
			try
			{
				level = tika.words.internal.CollectionUtil.toInt((Object)word);
			}
			catch (NumberFormatException ex)
			{
				level = 1;
			}
			catch (OverflowException ex)
			{
				level = 1;
			}
			return level;
		}

		private static String substitutePlaceholders(String listLabelPattern, HashMap<Integer, Integer> levelStyles, tika.words.internal.ChangeSet levelsSpacing)
		{
			StringBuilder listLabelPatternBuilder = new StringBuilder(listLabelPattern);
			for (int i = 0; i < 9; i++)
			{
				char level = (char)i;
				if (listLabelPattern.indexOf(level) != -1)
				{
					// Every level character in the pattern got a style entry from buildLevelMap,
					// so this unboxing finds a value for each level reached here.
					int style = levelStyles.get(i);
								String value = NumberFormats.formatNumber(levelsSpacing.get(i), style, true);
					tika.words.internal.CollectionUtil.replaceAll(listLabelPatternBuilder, Character.toString(level), value);
				}
			}
			return listLabelPatternBuilder.toString();
		}

		/**
		 * Fields are read in the record's fixed order, 26 bytes in all: three single bytes, a
		 * flags byte, two skipped bytes, then five ints of which the second is skipped.
		 */
		ListTemplateBuilder(tika.words.internal.StreamReader stream) throws Exception
	{
		this.type = stream.readByte();
		this.alignment = stream.readByte();
		this.followChar = stream.readByte();
		byte flags = stream.readByte();
		// Bit 0x04 of the flags byte sets hasTemplateCode and bit 0x08 sets isLegal.
		this.hasTemplateCode = (((int)(0xFF & flags)) & 0x04) != 0;
		this.isLegal = (((int)(0xFF & flags)) & 0x08) != 0;
		stream.readByte(); // Skip a byte.
		stream.readByte(); // Skip a byte.
		this.startAt = stream.readInt();
		stream.readInt(); // Skipped value.
		this.restartLevel = stream.readInt();
		this.tabStop = stream.readInt();
		this.indent = stream.readInt();
	}

	/**
	 * Writes nothing unless the context has theme fonts and the document has theme data.
	 */
	static void writeTheme(RtfContext2 context) throws Exception
	{
		if (!context.hasThemeFonts())
			return;
		Theme mainTheme = context.getDocument().getThemeData();
		if (mainTheme == null)
			return;

		RtfWriter writer = context.getWriter();

		byte[] dataBytes = themeBytes(context.getDocument());
		writer.openGroupWithControl("\\*\\themedata");
		writer.writeSpace();
		// The counter starts at 10, so the first writeNewlineIfNeeded call comes after 119 bytes
		// and later ones after every 129.
		int test = 10;
		for (int i = 0; i < dataBytes.length; i++)
		{
			writer.writeHexByte(dataBytes[i]);
			test++;
			if (test == 129) { writer.writeNewlineIfNeeded(); test = 0; }
		}
		writer.closeGroup();
		writer.writeNewlineIfNeeded();
	}

	/**
	 * The theme is written as a theme part into a fresh OOXML package, which is prepared and then
	 * saved into a byte buffer; those saved package bytes are what writeTheme hex-encodes.
	 */
	private static byte[] themeBytes(Document document) throws Exception
	{
		// Use OOXML saving to get the theme binary data.
		OoxmlSaver saver = new OoxmlSaver();
		OoxmlSaveOptions saveOptions = new OoxmlSaveOptions();
		ShapeSaver request = new ShapeSaver(document, null, "", saveOptions);
		saver.setRequest(request);
		boolean isFlatOpcPkg = false;
		MainDocumentWriter mainDocumentPart = new MainDocumentWriter(saver, null);
		// Recreate theme.
		MainDocumentWriter.writeThemePart(document.getThemeData(), mainDocumentPart, isFlatOpcPkg);
		// Save package parts to stream.
		tika.words.internal.CollectionUtil.preparePackage((tika.words.internal.OoxmlPackage) mainDocumentPart.getPackage(), true);
		tika.words.internal.PackagePreparer.prepare((tika.words.internal.OoxmlPackage) mainDocumentPart.getPackage(), true);

		tika.words.internal.ByteBuffer2 result = new tika.words.internal.ByteBuffer2();
		mainDocumentPart.getPackage().save(result);
		return result.toArray();
	}

	/**
	 * These fields are set only by the stream constructor.
	 */
	int startAt;
	int tabStop;
	int indent;
	byte type;
	byte alignment;
	byte followChar;
	int restartLevel;
	boolean hasTemplateCode;
	boolean isLegal;
}
