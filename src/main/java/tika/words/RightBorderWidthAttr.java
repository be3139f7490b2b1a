/*
 * Width property "border-right-width"; the flag goes straight to ValueFilter.
 */
package tika.words;

final class RightBorderWidthAttr extends ValueFilter
{
    RightBorderWidthAttr(boolean legacyAutoHandling)
    {
        super("border-right-width", legacyAutoHandling);
    }
}
