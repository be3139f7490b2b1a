/*
 * Holds cross-reference entries keyed by object number, seeded with entry 0 as the free head with
 * generation 65535; both writers call get for 0 to count-1.
 */
package com.drarorel.tika.asp.words.internal;

public final class XRefTable
{
	public XRefTable()
	{
		this.entries.put(0, new XRefEntry(0, 0, 65535));
	}
	
	final public void addInUse(int objectId, int offset)
	{
		this.entries.put(objectId, new XRefEntry(1, offset, 0));
	}
	
	final public void addCompressed(int objectId, int offset, int generation)
	{
		this.entries.put(objectId, new XRefEntry(2, offset, generation));
	}
	
	final public IntKeyMap<XRefEntry> getEntries()
	{
		return this.entries;
	}
	
	private IntKeyMap<XRefEntry> entries = new IntKeyMap<XRefEntry>();
}
