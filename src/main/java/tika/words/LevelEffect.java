/*
 * Effect holding a single double level, which takes part in equality and hashing on top of the
 * base effect's own fields.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.MathUtil;

/**
	Stores the level parameter of an effect.
*/
final class LevelEffect extends Effect2
{
    @Override
    public final boolean equals(Object obj)
    {
        if (!super.equals(obj))
            return false;

        // The cast relies on super.equals having returned false for any object that is not a
        // LevelEffect.
        LevelEffect that = (LevelEffect)obj;

        return MathUtil.areEqual(that.level, this.level);
    }

    @Override
    public final int hashCode()
    {
        int hash = super.hashCode();

        hash ^= BoolHash.hash(level);

        return hash;
    }

    @Override
    final int getType() 
    { 
    	return 7; 
    }

    private double level;
    
    final double getLevel() 
    { return level; }
    
    final void setLevel(double aValue) 
    { level = aValue; }
}
