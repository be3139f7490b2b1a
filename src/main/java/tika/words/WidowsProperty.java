/*
 * Declares widows with a numeric default of 2.0; only terms of value type 3 are valid.
 */
package tika.words;

final class WidowsProperty extends Property2
{

    WidowsProperty()
    {
        super("widows", true, new NumberValue(2.0));
    }


    @Override
    protected final boolean isValidValue(ItemSink term)
    {
        if (term.getValueType() == 3)
            return true;

        return false;
    }
}
