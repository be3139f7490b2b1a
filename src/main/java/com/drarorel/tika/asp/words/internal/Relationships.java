/*
 * Keeps relationships in an ArrayList in the order they were added and finds them by a linear
 * scan, so lookups slow down as the count grows. Ids are unique within one instance:
 * addRelationshipWithId rejects a repeated id, and addRelationship picks a free one and then goes
 * through it. The source name is only stored; no method here resolves targets against it.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The relationships that start from one part (or from the package), in the order they were added.
 */
public final class Relationships implements Iterable<Relationship>
{
	/** Relationships of the package itself, whose targets resolve from the package root. */
	public Relationships()
	{
		this("/");
	}

	/** Relationships of the part with the given name, whose targets resolve relative to it. */
	public Relationships(String sourceName)
	{
		this.sourceName = sourceName;
	}

	/** The name of the part the relationships start from ("/" for the package). */
	public final String getSourceName()
	{
		return this.sourceName;
	}

	public final int getCount()
	{
		return this.items.size();
	}

	/** The relationship with the given id, or null. */
	public final Relationship getById(String id)
	{
		for (Relationship relationship : this.items)
			if (relationship.getId().equals(id))
				return relationship;
		return null;
	}

	/** The first relationship of the given type, or null. */
	public final Relationship getByType(String relationshipType)
	{
		for (Relationship relationship : this.items)
			if (relationship.getRelationshipType().equals(relationshipType))
				return relationship;
		return null;
	}

	/** Removes the relationship with the given id; an unknown id changes nothing. */
	public final void remove(String id)
	{
		Relationship relationship = getById(id);
		if (relationship != null)
			this.items.remove(relationship);
	}

	/**
	 * Adds a relationship under a new id, "rId" followed by the lowest number not yet used from
	 * the count up, and returns that id.
	 */
	public final String addRelationship(String relationshipType, String target, boolean isExternal)
	{
		// The search starts at the count plus one, so freed low numbers are not reused. After rId1
		// is removed from rId1 to rId3, the count is 2, rId3 is taken, and rId4 is returned.
		int number = this.items.size() + 1;
		while (getById("rId" + number) != null)
			number++;

		String id = "rId" + number;
		addRelationshipWithId(id, relationshipType, target, isExternal);
		return id;
	}

	/** Adds a relationship under the given id. An id already in use throws. */
	public final void addRelationshipWithId(String id, String relationshipType, String target, boolean isExternal)
	{
		// The check is exact and case-sensitive, so rId1 and rid1 may both be present.
		if (getById(id) != null)
			throw new IllegalArgumentException("A relationship with this id already exists.");

		this.items.add(new Relationship(id, relationshipType, target, isExternal));
	}

	@Override
	public final Iterator<Relationship> iterator()
	{
		// This is the list's own iterator, so its remove changes this collection, and adding while
		// iterating makes it throw ConcurrentModificationException.
		return this.items.iterator();
	}

	private String sourceName;
	private ArrayList<Relationship> items = new ArrayList<Relationship>();
}
