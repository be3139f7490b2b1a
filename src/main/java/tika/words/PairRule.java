package tika.words;

/// <summary>
/// Rule that takes a pair of values
/// </summary>

final class PairRule extends FormulaGroup
{
    //Combines the group
    //@param resultFyt Result values
    @Override
    protected final ResultValue combine(ValueList resultFyt)
    {
        // Reads exactly indexes 0 and 1; both must be true. This matches the count of 2 fixed
        // below.
        return new BooleanValue(resultFyt.get(0).asBoolean() && resultFyt.get(1).asBoolean());
    }

    //Accepts the type
    //@param fytype Token type
    @Override
    protected final boolean acceptsType(int fytype)
    {
        // No token type is accepted.
        return false;
    }

    //Min count
    //<returns>Returns 2</returns>
    @Override
    protected final int minCount()
    {
        return 2;
    }

    //Max count
    //<returns>Returns 2</returns>
    @Override
    protected final int maxCount()
    {
        return 2;
    }
}
