/*
 * BoxEdges subclass built with the padding- prefix that copies through its copy constructor;
 * withFlags casts the result of rotateEdges, which throws ClassCastException unless that result is
 * of this class.
 */
package com.drarorel.tika.asp.words;

final class PaddingPrefixProperty extends BoxEdges{
    PaddingPrefixProperty() {
        super("padding-");
    }

    private PaddingPrefixProperty(PaddingPrefixProperty other) {
        super(other);
    }

    @Override
    public final Object copy()
    {
        return new PaddingPrefixProperty(this);
    }

    final PaddingPrefixProperty withFlags(int flags, boolean createEmpty)
    {
        return (PaddingPrefixProperty)this.rotateEdges(flags, createEmpty);
    }
}
