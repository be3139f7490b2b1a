/*
 * Defines "border-spacing" with a default of zero; a term matches only when it passes
 * hasRestriction with the constructor flag and its numeric value is not negative, so -2 is always
 * rejected.
 */
package tika.words;

final class BorderSpacingAttr extends Property2
{
    private boolean restricted;

    BorderSpacingAttr(boolean isHorizontal)
    {
        super("border-spacing", true, ItemSink.ZERO);
        this.restricted = isHorizontal;
    }

    @Override
    protected final boolean matches(ItemSink term)
    {
        if (term.hasRestriction(restricted) && term.numericValue() >= 0.0)
        {
            return true;
        }
        return false;
    }
}
