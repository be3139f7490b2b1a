/*
 * Immutable pair of nullable objects with value equality.
 */
package tika.words.internal;

public final class Pair
{
    public Pair(Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns false for null or whenever CollectionUtil.castOrNull yields no Pair. Otherwise both
     * members are compared in order through CollectionUtil.objectsEqual, so (a, b) and (b, a)
     * differ even though they hash alike.
     */
    @Override
    public final boolean equals(Object anObject)
    {
        if (anObject == null)
            return false;
        Pair pair = CollectionUtil.castOrNull(anObject, Pair.class);
        if (pair == null)
            return false;
        return this.equalsPair(pair);
    }

    private boolean equalsPair(Pair rhs)
    {
        if (rhs == null)
            return false;

        if (CollectionUtil.objectsEqual(first, rhs.first) &&
            CollectionUtil.objectsEqual(second, rhs.second))
            return true;

        return false;
    }

    @Override
    public final int hashCode()
    {
        // A null member contributes 0 to the hash. The XOR means (a, b) and (b, a)
        // hash alike, and (a, a) hashes to 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    private Object first;
    private Object second;

    public final Object getFirst()
    {
        return first;
    }

    public final Object getSecond()
    {
        return second;
    }
}
