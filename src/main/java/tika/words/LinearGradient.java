/*
 * A property value built from a term list. The constructors gather two, three or up to six CSS
 * values into a TermList in order, skipping nulls; or they wrap given arguments in one
 * "linear-gradient" function term; or they copy another instance.
 */
package tika.words;

class LinearGradient extends PropertyValue
{
    LinearGradient(CssValue topStyle, CssValue topWidth)
    {
        super(buildPair(topStyle, topWidth));
    }

    LinearGradient(LinearGradient source)
    {
        super(source);
    }

    private static TermList buildPair(CssValue first, CssValue second)
    {
        // The result keeps first before second and drops nulls, so it holds zero to two terms.
        TermList parts = new TermList();
        if (first != null)
            parts.add(first);
        if (second != null)
            parts.add(second);
        parts.getCount();
        return parts;
    }

    LinearGradient(CssValue topStyle, CssValue topWidth,
        CssValue rightStyle, CssValue rightWidth,
        BackgroundPositionPair bottomLeftWidth)
    {
        super(buildQuad(topStyle, topWidth, rightStyle, rightWidth,
            bottomLeftWidth));
    }

    /**
     * The arguments become a single function term named "linear-gradient" instead of a plain list.
     */
    LinearGradient(TermList arguments)
    {
        super(new FunctionTerm("linear-gradient", arguments));
    }

    private static TermList buildQuad(CssValue topStyle,
        CssValue topWidth, CssValue rightStyle, CssValue rightWidth,
        BackgroundPositionPair bottomLeftWidth)
    {
        // Values are added in parameter order, with the pair's first and second items last; a
        // non-null pair always adds both, for at most six terms.
        TermList parts = new TermList();
        if (topStyle != null)
            parts.add(topStyle);
        if (topWidth != null)
            parts.add(topWidth);
        if (rightStyle != null)
            parts.add(rightStyle);
        if (rightWidth != null)
            parts.add(rightWidth);
        if (bottomLeftWidth != null)
        {
            parts.add(bottomLeftWidth.getFirst());
            parts.add(bottomLeftWidth.getSecond());
        }
        parts.getCount();
        return parts;
    }

    LinearGradient(CssValue bottomStyle, CssValue bottomWidth,
        CssValue leftStyle)
    {
        super(buildTriple(bottomStyle, bottomWidth, leftStyle));
    }

    LinearGradient(LinearGradient source, byte tag)
    {
        super(source);
    }

    private static TermList buildTriple(CssValue bottomStyle,
        CssValue bottomWidth, CssValue leftStyle)
    {
        // Values are added in parameter order with nulls left out, for at most three terms.
        TermList parts = new TermList();
        if (bottomStyle != null)
            parts.add(bottomStyle);
        if (bottomWidth != null)
            parts.add(bottomWidth);
        if (leftStyle != null)
            parts.add(leftStyle);
        parts.getCount();
        return parts;
    }
}
