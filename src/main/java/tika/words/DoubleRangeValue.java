package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

/** 
 An effect that holds two double values.
*/
final class DoubleRangeValue extends Effect2
{
    @Override
    final int getType()
    {
        // Fixed type code for this effect kind.
        return 16;
    }

    /** 
     Returns true if two instances hold the same value.
    
     @param obj The object the current object is compared to.
     @return True if objects are considered equal.
    */
    @Override
    public final boolean equals(Object obj)
    {
        // The cast below depends on the base comparison rejecting unrelated objects.
        if (!super.equals(obj))
            return false;
        DoubleRangeValue p = (DoubleRangeValue)obj;
        return CollectionUtil.objectEquals(p.valueB, valueB) &&
            MathUtil.areEqual(p.valueA, valueA);
    }

    /** 
     Returns a hash code for the instance.
    
     @return hash code.
    */
    @Override
    public final int hashCode()
    {
        int hash = super.hashCode();
        // XOR combines the values, so swapping A and B yields the same hash.
        hash ^= BoolHash.hashDouble(valueA);
        hash ^= BoolHash.hashDouble(valueB);
        return hash;
    }

    final double getValueA()
    {
        return valueA;
    }

    final void setValueA(double value)
    {
        valueA = value;
    }

    final double getValueB()
    {
        return valueB;
    }

    final void setValueB(double value)
    {
        valueB = value;
    }

    private double valueA, valueB;
}
