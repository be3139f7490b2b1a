/*
 * One cross-reference row: type 0 free, 1 in use and 2 compressed, as XRefTable creates them, with
 * an offset and a generation number.
 */
package com.drarorel.tika.asp.words.internal;

public final class XRefEntry
{
	public XRefEntry(int type, int offset, int generation)
	{
		this.type = type;
		this.offset = offset;
		this.generation = generation;
	}
	
	final public int getType()
	{
		return this.type;
	}
	
	final public int getOffset()
	{
		return this.offset;
	}
	
	final public int getGeneration()
	{
		return this.generation;
	}
	
	private int type;
	private int offset;
	private int generation;
}
