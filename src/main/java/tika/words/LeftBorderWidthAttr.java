/*
 * Width property "border-left-width"; the flag goes straight to ValueFilter.
 */
package tika.words;

final class LeftBorderWidthAttr extends ValueFilter
{
    LeftBorderWidthAttr(boolean legacyAutoHandling)
    {
        super("border-left-width", legacyAutoHandling);
    }
}
