/*
 * A single shared property bag of fallback line values, keyed by slot number, which LineFormat
 * installs as the parent of each new format's properties.
 */
package tika.words;

final class LineDefaults extends PropertyBag2
{

    private LineDefaults()
    {
        setItem(3, 2);
        setItem(6, 255);
        setItem(0, 0.0D);
        setItem(2, 0);
        setItem(4, Boolean.FALSE);
        setItem(5, new DashStyle());
        setItem(1, 0.0D);
        setItem(9, new EmptyShading());
        setItem(7, new DefaultTextRun());
        setItem(8, new ValueNode());
    }

    static LineDefaults getInstance()
    {
        return INSTANCE;
    }

    private static LineDefaults INSTANCE = new LineDefaults();

}
