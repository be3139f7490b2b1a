/*
 * Holds a pair of borders together with first, last and visible flags for a span of text, and
 * works out once whether either border has a non-zero type.
 */
package tika.words.internal;

public final class TextStyle
{
    public TextStyle(FormatPair borders, boolean isFirst, boolean isLast, boolean isVisible)
    {
        this.first = isFirst;
        this.last = isLast;
        this.visible = isVisible;
        this.borders = borders;
        // Both borders must be non-null; a zero type on each leaves hasDecoration false.
        hasDecoration = this.borders.getFirst().getType() != 0 ||
            this.borders.getSecond().getType() != 0;
    }

    final FormatPair getBorders()
    {
        return borders;
    }

    final boolean isFirst()
    {
        return first;
    }

    final boolean isLast()
    {
        return last;
    }

    final boolean isVisible()
    {
        return visible;
    }

    final boolean hasDecorationFlag()
    {
        return hasDecoration;
    }

    private FormatPair borders;
    private boolean first;
    private boolean last;
    private boolean visible;
    private boolean hasDecoration;
}
