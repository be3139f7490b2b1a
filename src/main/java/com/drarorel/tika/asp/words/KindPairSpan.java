package com.drarorel.tika.asp.words;

/**
 * This span carries only leading and trailing kinds. Its depth is always 0 and its content is
 * always null, so callers of getContent must handle null.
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
    final int getDepth()
    {
        return 0;
    }

    @Override
    final com.drarorel.tika.asp.words.PartSequence getContent()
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
