/*
 * Holds a section style's SectionFormat and a pending flag that starts true and can only be
 * cleared; SectionImporter copies the flag into NoColumnBalance.
 */
package com.drarorel.tika.asp.words;

class SectionState extends FamilyStyle
{
    final SectionFormat getSectionProps()
    {
        return mSectionProps;
    }

    final void setSectionProps(SectionFormat value)
    {
        mSectionProps = value;
    }

    final boolean isPending()
    {
        return mPending;
    }

    final void clearPending(boolean b)
    {
        mPending = false;
    }

    private boolean mPending = true;

    private SectionFormat mSectionProps;
}
