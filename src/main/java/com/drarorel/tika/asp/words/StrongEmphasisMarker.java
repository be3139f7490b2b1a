/*
 * A delimiter token of kind 0x3C whose delimiter text starts as "**". canCloseWith succeeds only
 * for flanking type 1, and then switches the delimiter to "__" and rewrites the token's text to
 * match.
 */
package com.drarorel.tika.asp.words;

final class StrongEmphasisMarker extends DelimiterToken
{
    StrongEmphasisMarker(LineBuilderStack chain, Run underlineRun)
    {
        super(chain);
        super.setStyled(underlineRun);
    }

    @Override
    final boolean canCloseWith()
    {
        if (getFlankingType() != 1)
            return false;

        // Rewrites the text only when the marker differs, so repeated calls make no further
        // replaceText calls.
        if (!"__".equals(this.marker))
        {
            this.marker = "__";
            this.replaceText(this.marker);
        }

        return true;
    }

    @Override
    protected final int getKind()
    {
        return 0x3C;
    }

    @Override
    protected final String getDelimiter()
    {
        return this.marker;
    }


    private String marker = "**";
}
