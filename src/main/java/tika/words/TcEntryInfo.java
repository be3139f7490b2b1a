/*
 * Snapshots a TC entry field at construction: its result range, type identifier, level,
 * omit-page-number flag, and any text beyond the first code argument.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class TcEntryInfo
{
    /**
     * Initializes a new instance of the TcEntryInfo class.
     */
    TcEntryInfo(FieldTC tc) throws Exception
    {
        range = tc.getResultRange();
        typeIdentifier = tc.getTypeIdentifier();
        level = tc.getLevel();
        omitPageNumber = tc.getOmitPageNumber();

        // Arguments after the first are joined, each preceded by one space, so arguments a, b and
        // c give " b c"; with fewer than two arguments extraText is null.
        if (tc.getCodeParser().getArguments().size() > 1)
        {
            StringBuilder excess = new StringBuilder();
            for (int i = 1; i < tc.getCodeParser().getArguments().size(); i++)
            {
                excess.append(' ');
                CollectionUtil.append(excess, tc.getCodeParser().getArgument(i));
            }
            extraText = excess.toString();
        }
        else
            extraText = null;
    }
    
    private FieldRange range;
    final FieldRange getRange()
    {
        return range;
    }
    
    private String typeIdentifier;
    final String getTypeIdentifier()
    {
        return typeIdentifier;
    }
    
    private int level;
    final int getLevel()
    {
        return level;
    }
    
    private boolean omitPageNumber;
    final boolean getOmitPageNumber()
    {
        return omitPageNumber;
    }
    
    private String extraText;
    final String getExtraText()
    {
        return extraText;
    }

}
