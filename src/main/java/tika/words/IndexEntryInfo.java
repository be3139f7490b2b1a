/*
 * Captures an XE index-entry field's settings once, at construction, into private fields so later
 * code can read them without going back to the field. Each value is copied from the matching
 * FieldXE getter. The has... methods report whether the optional bookmark name and page-number
 * replacement were present by testing those strings against null.
 */
package tika.words;

final class IndexEntryInfo
{
    /**
     * Initializes a new instance of the IndexEntryInfo class.
     */
    IndexEntryInfo(FieldXE xe) throws Exception
    {
        range = xe.getTextProperty();
        text = xe.getText();
        bold = xe.isBold();
        italic = xe.isItalic();
        entryType = xe.getEntryType();
        // Derived from entryType through FieldUtils.firstCharCode, so it depends only on the first
        // character of that string.
        entryTypeCore = FieldUtils.firstCharCode(entryType);
        pageRangeBookmarkName = xe.getPageRangeBookmarkName();
        pageRange = xe.getPageNumberReplacementProperty();
        pageNumberReplacement = xe.getPageNumberReplacement();
        yomi = xe.getYomi();
    }
    
    private FieldRange range;
    final FieldRange getRange()
    {
        return range;
    }
    
    private String text;
    final String getText()
    {
        return text;
    }
    
    private boolean bold;
    final boolean isBold()
    {
        return bold;
    }
    
    private boolean italic;
    final boolean isItalic()
    {
        return italic;
    }
    
    private String entryType;
    final String getEntryType()
    {
        return entryType;
    }
    
    private int entryTypeCore;
    final int getEntryTypeCore()
    {
        return entryTypeCore;
    }
    
    private String pageRangeBookmarkName;
    final String getPageRangeBookmarkName()
    {
        return pageRangeBookmarkName;
    }
    
    final boolean hasPageRangeBookmarkName()
    {
        return pageRangeBookmarkName != null;
    }
    
    private FieldRange pageRange;
    final FieldRange getPageRange()
    {
        return pageRange;
    }
    
    private String pageNumberReplacement;
    final String getPageNumberReplacement()
    {
        return pageNumberReplacement;
    }
    
    final boolean hasPageNumberReplacement()
    {
        return pageNumberReplacement != null;
    }
    
    private String yomi;
    final String getYomi()
    {
        return yomi;
    }

}
