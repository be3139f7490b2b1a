package tika.words;

abstract class NonNegativeLengthProperty extends Property2
{
    protected NonNegativeLengthProperty(String name)
    {
        super(name, false, null);
    }

    /**
     * Checks whether the specified value is a valid value for this 
     * property.
     * 
     * @return True for non-negative length values, otherwise false.
     */
    @Override
    protected final boolean isValidValue(CssValue value)
    {
        // Only type-4 values whose number is zero or more pass. 0.0 is accepted and -1 is
        // rejected.
        if (value.getType() == 4 && value.getNumber() >= 0.0)
        {
            return true;
        }
        return false;
    }
}
