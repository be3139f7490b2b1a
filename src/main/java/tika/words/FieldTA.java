/*
 * Exposes the switches of a TA field as typed properties that read and write the field code
 * through getCodeInfo. \b and \i are presence flags, while \c, \l, \r and \s carry values.
 * switchTable fixes the index of each switch for getSwitchType.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
* Mark an item of content as an entry in a table of authorities.                 */
public class FieldTA extends Field implements SwitchedField
{
    public boolean isBold() throws Exception
    { return getCodeInfo().isKnown("\\b"); }
    public void isBold(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\b", value); }

    public String getEntryCategory() throws Exception
    { return getCodeInfo().getSwitchValue("\\c", false); }
    /**
     * The category is written as an integer switch value, unlike the citation and bookmark
     * switches, which are set as plain strings.
     */
    public void setEntryCategory(String value) throws Exception
    { getCodeInfo().setIntSwitchValue("\\c", value); }

    public boolean isItalic() throws Exception
    { return getCodeInfo().isKnown("\\i"); }
    public void isItalic(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\i", value); }

    public String getLongCitation() throws Exception
    { return getCodeInfo().getSwitchValue("\\l", false); }
    public void setLongCitation(String value) throws Exception
    { getCodeInfo().setSwitchValue("\\l", value); }

    public String getPageRangeBookmarkName() throws Exception
    { return getCodeInfo().getSwitchValue("\\r", false); }
    public void setPageRangeBookmarkName(String value) throws Exception
    { getCodeInfo().setSwitchValue("\\r", value); }

    /**
     * True whenever \r is present in the code, whether or not a bookmark name follows it.
     */
    final boolean hasPageRangeSwitch() throws Exception
    { return getCodeInfo().isKnown("\\r"); }

    public String getShortCitation() throws Exception
    { return getCodeInfo().getSwitchValue("\\s", false); }
    public void setShortCitation(String value) throws Exception
    { getCodeInfo().setSwitchValue("\\s", value); }

    /**
     * Returns the document range of the \l value rather than its text.
     */
    final FieldRange getLongCitationRange() throws Exception
    { return getCodeInfo().getSwitchRange("\\l"); }

    @Override
    @ReservedForInternalUse @Deprecated public int getSwitchType(String switchName)
    {
        // The flags at indexes 0 and 1 map to 1, the valued switches at indexes 2 to 5 map to 2,
        // and unknown names give 0.
        switch (switchTable.indexOf(switchName))
        {
            case 0:
            case 1:
                return 1;

            case 2:
            case 3:
            case 4:
            case 5:
                return 2;
        }

        return 0;
    }

    private static final KeywordTable switchTable =
        new KeywordTable("\\b", "\\i", "\\c", "\\l", "\\r", "\\s");

}
