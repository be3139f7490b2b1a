/*
 * Builds one shared property bag of default paragraph values, keyed by small integer indices and
 * created once when the class is initialised.
 */
package tika.words;

final class ParagraphDefaults extends PropertyBag2
{
    private ParagraphDefaults()
    {
        // Keys 11 and 15 to 19 are left unset, and key 20 is set to null explicitly.
        setItem(0, 0);
        setItem(1, 0);
        setItem(2, 914400);
        setItem(3, Boolean.TRUE);
        setItem(4, 3);
        setItem(5, Boolean.FALSE);
        setItem(6, 0);
        setItem(7, Boolean.FALSE);
        setItem(8, 0);
        setItem(9, 0);
        setItem(10, Boolean.FALSE);
        setItem(12, new NumericValue());
        setItem(13, new PropertySet2());
        setItem(14, new PropertySet2());
        setItem(20, null);
    }

    static ParagraphDefaults getInstance()
    {
        return instance;
    }

    private static ParagraphDefaults instance;
    static
    {
        instance = new ParagraphDefaults();
    }
}
