/*
 * Bundles the character, paragraph and border parts of one registered style; any part may be null.
 * The one-argument constructors leave the other two parts null, and no method here changes the
 * parts after construction.
 */
package tika.words;

final class StyleEntry2
{
    StyleEntry2(LineSeries charFormat)
    {
        this(charFormat, null, null);
    }

    StyleEntry2(ChartElementGroup paragraphFormat)
    {
        this(null, paragraphFormat, null);
    }

    StyleEntry2(LineSeries charFormat, ChartElementGroup paraFormat, BorderStyle listFormat)
    {
        this.charFormat = charFormat;
        this.paraFormat = paraFormat;
        this.listFormat = listFormat;
    }

    final LineSeries getCharFormat()
    {
        return this.charFormat;
    }

    final ChartElementGroup getParaFormat()
    {
        return this.paraFormat;
    }

    final BorderStyle getListFormat()
    {
        return this.listFormat;
    }

    private LineSeries charFormat;
    private ChartElementGroup paraFormat;
    private BorderStyle listFormat;
}
