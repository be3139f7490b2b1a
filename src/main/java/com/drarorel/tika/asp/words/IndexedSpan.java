/*
 * Layout box carrying a depth level and a part sequence, with empty leading and trailing kinds.
 */
package com.drarorel.tika.asp.words;

final class IndexedSpan extends LayoutBox
{
    IndexedSpan(StyledElement el, PropertySet props, int level, PartSequence partSequence)
    		{
        super (el, props);
        this.level = level;
        this.payloadType = partSequence;
    }

    @Override
    final PropertySet getLeadingKind()
    {
        return PropertySet.EMPTY;
    }

    @Override
    final PropertySet getTrailingKind()
    {
        return PropertySet.EMPTY;
    }

    @Override
    final int getDepth()
    {
        return this.level;
    }

    @Override
    final PartSequence getContent()
    {
        return this.payloadType;
    }

    private int level;

    private PartSequence payloadType;
}
