package tika.words;

/**
 * Stores styles of a four-sided border.
 */
final class BorderSet2
{
    final BorderSettings getTop()
    {
        return top;
    }

    final void setTop(BorderSettings top)
    {
        this.top = top;
    }

    final BorderSettings getLeft()
    {
        return left;
    }

    final void setLeft(BorderSettings left)
    {
        this.left = left;
    }

    final BorderSettings getBottom()
    {
        return bottom;
    }

    final void setBottom(BorderSettings bottom)
    {
        this.bottom = bottom;
    }

    final BorderSettings getRight()
    {
        return right;
    }

    final void setRight(BorderSettings right)
    {
        this.right = right;
    }

    /**
     * Checks whether all sides in a border are the same (width, style and color).
     * */
    final boolean isUniform()
    {
        // hasAllSides must run first, because the later checks dereference all four sides. Uniform
        // also requires a nonzero top line style and a top color that is neither the black key nor
        // transparent. Only then are width, style and color compared across all sides.
        return hasAllSides()
            && top.getLineStyle() != 0
            && !tika.words.internal.ColorValue.equal(top.getShading(), tika.words.internal.ColorValue.BLACK_KEY)
            && !tika.words.internal.ColorValue.equal(top.getShading(), tika.words.internal.ColorValue.TRANSPARENT)
            && hasSameWeight()
            && hasSameStyle()
            && hasSameColor();
    }

    /**
     * Checks whether border has all four sides set.
     * */
    private boolean hasAllSides()
    {
        return top != null && left != null && right != null && bottom != null;
    }

    /**
     * Helper method checking whther all border sides have the same weight.
     * */
    private boolean hasSameWeight()
    {
        // Widths must match exactly, since == is used on all four sides.
        return top.getWidth() == left.getWidth() &&
            top.getWidth() == right.getWidth() &&
            top.getWidth() == bottom.getWidth();
    }

    /**
     * Helper method checking whther all border sides have the same style.
     * */
    private boolean hasSameStyle()
    {
        return top.getLineStyle() == left.getLineStyle() &&
            top.getLineStyle() == right.getLineStyle() &&
            top.getLineStyle() == bottom.getLineStyle();
    }

    /**
     * Helper method checking whther all border sides have the same color.
     * */
    private boolean hasSameColor()
    {
        // Colors are compared through ColorValue.equal, with top as the reference for each side.
        return tika.words.internal.ColorValue.equal(top.getShading(), left.getShading()) &&
            tika.words.internal.ColorValue.equal(top.getShading(), right.getShading()) &&
            tika.words.internal.ColorValue.equal(top.getShading(), bottom.getShading());
    }

    private BorderSettings top;
    private BorderSettings left;
    private BorderSettings bottom;
    private BorderSettings right;
}
