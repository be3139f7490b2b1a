/*
 * Immutable key for two ints: equals compares both fields and hashCode combines them the same way,
 * so equal pairs always hash alike.
 */
package com.drarorel.tika.asp.words;

/**
 * Pair of ints used as a map key. Unlike IntPair, two keys with the same values are equal and
 * have the same hash code.
 */
final class PairKey
{
    PairKey(int first, int second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof PairKey))
            return false;

        PairKey other = (PairKey) obj;
        return first == other.first && second == other.second;
    }

    @Override
    public int hashCode()
    {
        // Field order matters: (1, 2) hashes to 33 and (2, 1) to 63. Large values wrap around in
        // int arithmetic without error.
        return 31 * first + second;
    }

    private final int first;
    private final int second;
}
