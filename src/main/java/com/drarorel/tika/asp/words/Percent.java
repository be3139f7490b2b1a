/*
 * Holds a percentage as an integer count of hundredths of a percent. It can be built from that
 * count or from a double percent. It compares, hashes and copies by that single count.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MathUtil;

class Percent implements Cloneable
    {
	private int value;

    Percent()
        {
    	
        }

    public final Percent copy()
        {
        return (Percent)memberwiseClone();
        }

        /**
         * 
         * @param percent value * 100
         */
        Percent(int percent)
        {
        value = percent;
        }

        /**
         * 
         * @param percent percent value
         */
        static Percent ofPercent(double percent)
        {
        // The cast truncates toward zero, so 12.345 becomes 1234 and -0.019 becomes -1; by Java
        // narrowing rules NaN gives 0 and out-of-range values clamp to the int limits.
        return new Percent((int)(percent * 100));
        }

        private boolean sameValue(Percent other)
        {
        if (NodeUtils.referenceEquals(null, other))
        	return false;
        if (NodeUtils.referenceEquals(this, other))
        	return true;
        if (other.value == value)
            return true;
        return false;
        }

        @Override
        public boolean equals(Object obj)
            {
            if (NodeUtils.referenceEquals(null, obj))
            	return false;
            if (NodeUtils.referenceEquals(this, obj))
            	return true;
            // This is an exact class check, so a subclass instance never equals a Percent even
            // when it holds the same value.
            if (obj.getClass() != Percent.class)
                return false;
            return sameValue((Percent)obj);
            }
        
        @Override
        public int hashCode()
            {
            // Returning the stored count keeps hash codes consistent with equals, which compares
            // only that count.
            return value;
            }





    final int getValue() { return value; }
    /**
     * The division is done in double, so 1234 gives 12.34 rather than the integer 12.
     */
    final double getPercent() { return (double)value / 100; }
    final double getRoundedPercent() { return MathUtil.round(getPercent()); }

    /**
     * The class implements Cloneable, so clone is not expected to throw; the copy holds its own
     * int value.
     */
    private Object memberwiseClone() { try { return clone(); } catch(CloneNotSupportedException exception) { throw new IllegalStateException(exception); } }
    } // Percent
