/*
 * Turns a paragraph's style outline level into a 1-based heading level under TOC field options,
 * returning -1 when the paragraph does not count as a heading. Outline levels 0 to 8 map to 1 to
 * 9. A level inside the parsed heading range is returned; otherwise custom-style matching is used
 * when it is configured.
 */
package tika.words;

final class HeadingLevelResolver
{

	final int resolveLevel(Paragraph paragraph) throws Exception
	{
		Style style = paragraph.getEffectiveStyle(1);
		boolean canCheckOutlineLevel = (this.options.isEntryLevelRangeSpecified() || this.options.getIncludeTocEntryFields());

		// When entry-level or TOC-entry-field options are set and no heading range is given, style
		// levels are not consulted at all.
		if (!this.options.isHeadingLevelRangeSpecified() && canCheckOutlineLevel)
			return -1;

		return this.resolveStyleLevel(paragraph, style, this.options.getHeadingLevelRangeParsed());
	}

	private int resolveStyleLevel(Paragraph paragraph, Style style, ValueRange range) throws Exception
	{
		if (style.getParagraphFormat() == null)
			return -1;

		// Any stored level outside 0 to 8 maps to -1 before the range check.
		int outlineLevel = mapOutlineLevel(style.getParagraphFormat().getOutlineLevel());
		
		if (range.isInRange(outlineLevel))
			return outlineLevel;

		if (!options.getAreCustomStylesSpecified())
			return -1;

		return options.getLevelForCustomStyle(paragraph, style);
	}

	static int getParagraphLevel(Paragraph paragraph)
	{
		// The fetched value is unboxed, then shifted by one through mapOutlineLevel; for example,
		// 2 becomes 3.
		int outlineLevel = (Integer)paragraph.fetchAttribute(1280, 1);
		return mapOutlineLevel(outlineLevel);
	}

	private static int mapOutlineLevel(int level)	  
	{
		switch (level)
		{
			case 0: return 1;
			case 1: return 2;
			case 2: return 3;
			case 3: return 4;
			case 4: return 5;
			case 5: return 6;
			case 6: return 7;
			case 7: return 8;
			case 8: return 9;
		}
		return -1;
	}

	final int resolveFromContext(InlineContext context, Paragraph paragraph) throws Exception
	{
		return resolveFromContextRange(context, this.options.getHeadingLevelRangeParsed(), paragraph);
	}

	final int resolveFromContextRange(InlineContext context, ValueRange range, Paragraph paragraph) throws Exception
	{
		RunProperties2 runPr = context.getRunPr_IInline();
		Document document = context.getDocument_IInline();
		StyleCollection styles = document.getStyles();
		// The run's style id is resolved to an index and the style is looked up again by that
		// index; a null style yields -1.
		int index = styles.getByIstd(runPr.getStyleId(), 10).getStyleIndex();
		Style style = styles.getByIndex(index, false);
		if (style != null)
		{
			return this.resolveStyleLevel(paragraph, style, range);
		}
		return -1;
	}

	HeadingLevelResolver(TocFieldOptions options)
	{
		this.options = options;
	}
	
	private TocFieldOptions options;
}
