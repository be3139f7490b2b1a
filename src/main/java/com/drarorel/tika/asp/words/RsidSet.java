package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntKeyMap;

// Collects the RSID values of a document.
final class RsidSet
{
	/**
	 * Null, MIN_VALUE and 0 are ignored, and a repeated value is kept once. A non-Integer argument
	 * fails the cast.
	 */
	final void add(Object o)
	{
        if(o == null)
        {
            return;
        }
        
        if(((Integer)o).intValue() == Integer.MIN_VALUE)
        {
            return;
        }
        
        if(((Integer)o).intValue() == 0)
        {
            return;
        }
        
        if(rsids.containsKey((Integer) o) == false)
        {
			// Only the keys matter. 0 is a placeholder value.
			rsids.put(((Integer)o).intValue(), 0);
        }
	}
	
// Retrieves a value from this RSID set by providing an index.
// <param name="index">The index of the RSID to retrieve.</param>
// <returns>An Int32 representing an RSID value.</returns>
    final int get(int index)
    {
    	// The index must lie within 0 to getCount() - 1.
    	return rsids.getKeyAt(index);
    }
    
    final int getCount()
    {
        return rsids.getCount();
    }
    
	// Clears all contents of the RSIDs collection.
    final void clear()
    {
    	rsids.clear();
    }
	
	// Creates a copy of this object.
	// <returns>A copy of this object.</returns>
	public final RsidSet copy()
	{
		// The copy gets its own map, so later adds to either set do not affect the other.
		RsidSet set = new RsidSet();
        for(int i = 0; i < rsids.getCount(); i++)
        {
        	set.rsids.put(rsids.getKeyAt(i), 0);
        }
		return set;
	}
	
	private IntKeyMap<Object> rsids = new IntKeyMap<Object>();
}
