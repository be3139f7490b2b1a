/*
 * Maps the margin shorthand onto the four side rules from the registry; each getter makes a new
 * ShapeFinder on every call, with the flag set to true.
 */
package com.drarorel.tika.asp.words;

final class MarginShorthandRule extends AbstractFourSideShorthand
{
    MarginShorthandRule(PropertyRegistry src)
    {
        super("margin");
        this.source = src;
    }

    @Override
    protected final ShapeFinder getTop()
    {
        return new ShapeFinder(this.source.getMarginTop(), true);
    }

    @Override
    protected final ShapeFinder getRight()
    {
        return new ShapeFinder(this.source.getMarginRight(), true);
    }

    @Override
    protected final ShapeFinder getBottom()
    {
        return new ShapeFinder(this.source.getMarginBottom(), true);
    }

    @Override
    protected final ShapeFinder getLeft()
    {
        return new ShapeFinder(this.source.getMarginLeft(), true);
    }

    private PropertyRegistry source;
}
