/*
 * Margin box edges with the margin- prefix, built empty, from four values, or from a StyleBlock.
 */
package com.drarorel.tika.asp.words;

final class MarginSpacing extends BoxEdges
{
    MarginSpacing()
    {
        super("margin-");
    }

    MarginSpacing(double top, double right, double bottom, double left)
    {
        this();
        this.setTop(top);
        this.setRight(right);
        this.setBottom(bottom);
        this.setLeft(left);
    }

    MarginSpacing(StyleBlock style)
    {
        this();
        this.readFrom(style);
    }

    private MarginSpacing(MarginSpacing paddings)
    {
        super(paddings);
    }

    @Override
    public final Object copy()
    {
        // Copying through the private constructor keeps the MarginSpacing type.
        return new MarginSpacing(this);
    }

    final MarginSpacing sideTop(int fontSize, boolean top)
    {
        // Both side helpers cast the base result, so they rely on rotateEdges and rotateEdgesBack
        // returning a MarginSpacing.
        return (MarginSpacing) this.rotateEdges(fontSize, top);
    }

    final MarginSpacing sideBottom(int fontSize, boolean top)
    {
        return (MarginSpacing) this.rotateEdgesBack(fontSize, top);
    }
}
