/*
 * Supplies TOC field options for the case where there is no field. Every switch reads as off,
 * except paragraph outline levels, which are used, and table skipping, which is a settable flag.
 * The getters for values that only exist with a switch throw IllegalStateException.
 */
package tika.words;

final class NoTocFieldOptions implements TocFieldOptions
{
	
	@Override
	public final boolean isBookmarkRangeSpecified() { return false; }
	
	@Override
	public final boolean getIncludeTocEntryFields() { return false; }
	
	@Override
	public final boolean isEntryLevelRangeSpecified() { return false; }
	
	@Override
	public final boolean isTableOfFigures() { return false; }
	
	@Override
	public final boolean isHeadingLevelRangeSpecified() { return false; }
	
	@Override
	public final boolean getAreCustomStylesSpecified() { return false; }
	
	@Override
	public final boolean getUseParagraphOutlineLevel() { return true; }

	@Override
	public final String getTableOfFiguresLabel()
	{
		throw new IllegalStateException();
	}
	
	@Override
	public final ValueRange getTocEntryLevelRange()
	{
		throw new IllegalStateException();
	}

	/**
	 * Unlike the other range getters this one does not throw: it returns a new default ValueRange
	 * on each call, even though isHeadingLevelRangeSpecified is false.
	 */
	@Override
	public final ValueRange getHeadingLevelRangeParsed()
	{
		return new ValueRange();
	}
	
	@Override
	public final String getCaptionlessTableOfFiguresLabel()
	{
		throw new IllegalStateException();
	}
	
	@Override
	public final Bookmark getRangeBookmark()
	{
		throw new IllegalStateException();
	}
	
	@Override
	public final int getEntryTypeCore(){ throw new IllegalStateException(); }
	
	@Override
	public final int getLevelForCustomStyle(Paragraph p, Style style) { throw new IllegalStateException(); }
	
	/**
	 * With no field, both field bounds are null.
	 */
	@Override
	public final FieldEnd getEnd() { return null; }
	
	@Override
	public final FieldStart getStart() { return null; }
	
	@Override
	public final boolean getSkipTables()
	{
		return this.skipTables;
	}

	public final void setSkipTables(boolean skipTables)
	{
		this.skipTables = skipTables;
	}
	
	/**
	 * Starts false and is the only mutable state.
	 */
	private boolean skipTables;
}
