/*
 * Base for range marker nodes that hold an id, author, name, revision date and
 * displaced-by-custom-XML value, plus a packed column word. The interface id accessors share
 * nodeId with getId and setId, and the node has no parent id.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;

abstract class RangeMarkerNode extends Node implements IdHolder, DisplacedByCustomXmlAware
{  	
	private int nodeId;
	
	private int displacedByCustomXml;
	
	private int columnFlags;
	
	private String author;
	
	private String name;
	
	private DateValue revisionState;

	protected RangeMarkerNode(DocumentBase document, int id, String author, String name, DateValue revisionState, int displacedByCustomXml)
	{
		super(document);
		this.nodeId = id;
		this.author = author;
		this.name = name;
		this.revisionState = revisionState;
		this.displacedByCustomXml = displacedByCustomXml;
	}
	
	final int getId()
	{
		return nodeId;
	}
	
	final void setId(int value)
	{
		nodeId = value;
	}
	
	final String getAuthor()
	{
		return author;
	}
	
	final void setAuthor(String value)
	{
		author = value;
	}

	final DateValue getRevisionState()
	{
		return revisionState;
	}
	
	final void setRevisionState(DateValue value)
	{
		revisionState = value;
	}
	
	final String getName()
	{
		return name;
	}
	
	final void setName(String value)
	{
		name = value;
	}

	@Override
	public int getDisplacedByCustomXml() {
		return displacedByCustomXml;
	}

	@Override
	public void setDisplacedByCustomXml(int value) {
		displacedByCustomXml = value;
		
	}

	@Override
	public int getIdInternal() {
		return nodeId;
	}

	@Override
	public void setIdInternal(int value) {
		nodeId = value;		
	}

	@Override
	public int getParentIdInternal() {
		return -1;
	}

	@Override
	public void setParentIdInternal(int value) {		
	}
	
	/**
	 * Bit 15 records that column bounds were set, and either setter turns it on.
	 */
	final boolean isColumn()
	{
		return (columnFlags & 1 << 15) == (1 << 15);
	}
	
	/**
	 * Bits 0-6 hold the first column, so values wrap modulo 128.
	 */
	final int getFirstColumn()
	{
		return columnFlags & 0x7F;
	}
	
	final void setFirstColumn(int value)
	{
		columnFlags = columnFlags & ~0x7F | value & 0x7F | 1 << 15;
	}
	
	/**
	 * Bits 8-14 store the last column plus one, so an unset word reads as -1. For example,
	 * setLastColumn(4) stores 5 and getLastColumn then returns 4.
	 */
	final int getLastColumn()
	{
		return ((columnFlags & 0x7F00) >> 8) - 1;
	}
	
	final void setLastColumn(int value)
	{
		columnFlags = columnFlags & ~0x7F00 | (value + 1 & 0x7F) << 8 | 1 << 15;
	}
}
