package com.drarorel.tika.asp.words;

/**
 * This span carries only leading and trailing kinds. Its level is always 0 and its payload is
 * always null, so callers of getPayload must handle null.
 */
final class KindPairSpan extends LayoutBox
{
    KindPairSpan(StyledElement leadingEl, PropertySet leadingProps, PropertySet leadingKind, PropertySet trailingKind)
    		 {
        super (leadingEl, leadingProps);
        this.leadingKind = leadingKind;
        this.trailingKind = trailingKind;
    }

    @Override
    final int getLevel()
    {
        return 0;
    }

    @Override
    final com.drarorel.tika.asp.words.PartSequence getPayload()
    {
        return null;
    }

    @Override
    final com.drarorel.tika.asp.words.PropertySet getLeadingKind()
    {
        return this.leadingKind;
    }

    @Override
    final com.drarorel.tika.asp.words.PropertySet getTrailingKind()
    {
        return this.trailingKind;
    }

    private com.drarorel.tika.asp.words.PropertySet leadingKind;

    private com.drarorel.tika.asp.words.PropertySet trailingKind;
}
