/*
 * Declares eight boolean switches, all but getSkipTables able to throw. It also gives the entry
 * and heading level ranges, two figure labels, a range Bookmark, an entry type, and the field's
 * start and end.
 */
package tika.words;

/**
* Options of a TOC field.
**/
interface TocFieldOptions
{
	public abstract boolean isBookmarkRangeSpecified() throws Exception;
	public abstract boolean getIncludeTocEntryFields() throws Exception;
	public abstract boolean isEntryLevelRangeSpecified() throws Exception;
	public abstract boolean isTableOfFigures() throws Exception;
	public abstract boolean isHeadingLevelRangeSpecified() throws Exception;
	public abstract boolean getAreCustomStylesSpecified() throws Exception;
	public abstract boolean getUseParagraphOutlineLevel() throws Exception;
	public abstract String getTableOfFiguresLabel() throws Exception;
	public abstract ValueRange getTocEntryLevelRange();
	public abstract ValueRange getHeadingLevelRangeParsed();
	public abstract String getCaptionlessTableOfFiguresLabel() throws Exception;
	public abstract Bookmark getRangeBookmark() throws Exception;
	public abstract int getEntryTypeCore();
	/**
	 * Maps a Paragraph and a Style to an int level; unlike the range getters, this may throw.
	 */
	public abstract int getLevelForCustomStyle(Paragraph p, Style paragraphStyle) throws Exception;
	public abstract FieldEnd getEnd();
	public abstract FieldStart getStart();
	public abstract boolean getSkipTables();
}
