/*
 * Four values set by the constructor and only read afterwards; no method changes them.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A package relationship: its id, its type URI, its target (a part name relative to the source
 * part, or an external URI) and whether the target lies outside the package.
 */
public final class Relationship
{
	/**
	 * Values are stored as given, without checks; a null id makes Relationships.getById throw when
	 * it reaches this relationship.
	 */
	public Relationship(String id, String relationshipType, String target, boolean isExternal)
	{
		this.id = id;
		this.relationshipType = relationshipType;
		this.target = target;
		this.isExternal = isExternal;
	}

	public final String getId()
	{
		return this.id;
	}

	public final String getRelationshipType()
	{
		return this.relationshipType;
	}

	public final String getTarget()
	{
		return this.target;
	}

	/** Whether the target is an external URI (TargetMode="External") rather than a part. */
	public final boolean isExternal()
	{
		return this.isExternal;
	}

	private String id;
	private String relationshipType;
	private String target;
	private boolean isExternal;
}
