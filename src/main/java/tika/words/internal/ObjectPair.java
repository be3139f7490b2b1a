package tika.words.internal;

final class ObjectPair implements ValueSource
{
    static ObjectPair of(Object both)
    {
        return new ObjectPair(both, both);
    }

    ObjectPair() { }

    ObjectPair(Object first)
    {
        this.first = first;
    }

    private ObjectPair(Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }

    ObjectPair(ObjectPair source)
    {
        this.first = source.first;
        this.second = source.second;
        this.flag = source.flag;
    }

    @Override
    public final Object getValueObject()
    {
        return first;
    }

    final void setFirst(Object value)
    {
        first = value;
    }

    @Override
    public final Object getValueRaw()
    {
        return second;
    }

    final void setSecond(Object value)
    {
        second = value;
    }

    @Override
    public final boolean hasValue()
    {
        return flag;
    }

    final void setFlag(boolean value)
    {
        flag = value;
    }

    final boolean valuesEqual()
    {
        return Checks.objectsEqual(first, second);
    }

    /**
     The first object.
     */
    private Object first;
    /**
     The second object.
     */
    private Object second;
    /**
     The flag.
     */
    private boolean flag;
}
