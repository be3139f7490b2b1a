/*
 * Wraps an index that may be -1 or any non-negative value; the constructor rejects anything below
 * -1.
 */
package com.drarorel.tika.asp.words;

final class BoundedIndex {
	
	private int value;

	BoundedIndex(int index)
	{
        if (index < -1)
        {
            throw new IllegalArgumentException("Unexpected value.");
        }
        
        value = index;
	}

	final int getValue()
	{
		return value;
	}

}
