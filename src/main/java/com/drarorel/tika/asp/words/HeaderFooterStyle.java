/*
 * Carries what the header-footer properties parser reads: a section format, page-margin sub
 * options, the min-height and height lengths stored as offset and index, and the dynamic-spacing
 * flag.
 */
package com.drarorel.tika.asp.words;

final class HeaderFooterStyle extends OdfNamedStyle
{
    final SectionFormat getStyle()
    {
        return mFormat;
    }

    final void setStyle(SectionFormat value)
    {
        mFormat = value;
    }

    final StyleContext getSubOptions()
    {
        return mSubOptions;
    }

    final int getOffset()
    {
        return mOffset;
    }

    final void setOffset(int value)
    {
        mOffset = value;
    }

    final int getIndex()
    {
        return mIndex;
    }

    final void setIndex(int value)
    {
        mIndex = value;
    }

    final boolean isEnabled()
    {
        return mIsEnabled;
    }

    final void setEnabled(boolean value)
    {
        mIsEnabled = value;
    }

    private SectionFormat mFormat;
    /**
     * Created with the object and never replaced, so callers write margins straight into the
     * instance that getSubOptions returns.
     */
    private StyleContext mSubOptions = new StyleContext();
    private int mOffset;
    private int mIndex;
    private boolean mIsEnabled = false;
}
