/*
 * Width property "border-top-width"; the flag goes straight to ValueFilter.
 */
package tika.words;

final class TopBorderWidthAttr extends ValueFilter
{
    TopBorderWidthAttr(boolean legacyAutoHandling)
    {
        super("border-top-width", legacyAutoHandling);
    }
}
