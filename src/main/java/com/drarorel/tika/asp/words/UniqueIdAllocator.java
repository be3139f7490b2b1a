package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;

import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.SecureRandomUtils;

/** 
 Provides unique integer IDs.
*/
final class UniqueIdAllocator
{
	/** 
	 Ensures that the value of the given id is unique.
	 If current id is not unique then generates a new one and returns it instead.
	 
	 @param id Current value of identifier
	 @return Unique identifier.
	*/
	final int allocateId(int id)
	{
		// Every returned id is recorded. A taken id is replaced by a random candidate, retried
		// until one is free.
		if (usedIds.add(id))
		{
			return id; // Current value of id is unique, no sense to generate a new one

		}
		return this.allocateId(UniqueIdAllocator.randomHash());
	}

	static int randomHash()
	{
		return Math.abs(ClassId.newId().hashCode());
	}

	/** 
	 Storage for ids, which are already used.
	*/
	private ObjectSet<Integer> usedIds = new ObjectSet<Integer>();
}
