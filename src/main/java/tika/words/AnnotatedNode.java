/*
 * Holds the state of a range start that NodeRange3 pairs with an end by id: the id, author, name,
 * a DateTimeValue, a displacement count and packed column bounds. The single nodeId field backs
 * both getId/setId and getIdInternal/setIdInternal, so either pair changes the same id. No parent
 * id is stored: getParentIdInternal returns -1 and its setter discards the value.
 */
package tika.words;

import tika.words.internal.DateTimeValue;

abstract class AnnotatedNode
	extends Node
	implements IdentifiedNode3, DisplacementHolder
{
	private int nodeId;
	// bits 0-6: first column, bits 8-14: last column + 1, bit 15: column flag
	private int columnFlags;
	private String author;
	private String name;
	private DateTimeValue linkedPart;
	private int displacedCount;

	protected AnnotatedNode(DocumentBase document, int id, String author, String name, DateTimeValue linkedPart, int displacedCount)
	{
		super(document);
		this.nodeId = id;
		this.author = author;
		this.name = name;
		this.linkedPart = linkedPart;
		this.displacedCount = displacedCount;
	}


	final int getId()
	{
		return this.nodeId;
	}


	final void setId(int value)
	{
		this.nodeId = value;
	}


	final String getAuthor()
	{
		return this.author;
	}


	final void setAuthor(String value)
	{
		this.author = value;
	}


	final DateTimeValue getLinkedPart()
	{
		return this.linkedPart;
	}


	final void setLinkedPart(DateTimeValue value)
	{
		this.linkedPart = value;
	}


	final String getName()
	{
		return this.name;
	}


	final void setName(String value)
	{
		this.name = value;
	}


	@Override
	public int getDisplacedByCustomXml()
	{
		return this.displacedCount;
	}


	@Override
	public void setDisplacedByCustomXml(int value)
	{
		this.displacedCount = value;
	}


	@Override
	public int getIdInternal()
	{
		return this.nodeId;
	}


	@Override
	public void setIdInternal(int value)
	{
		this.nodeId = value;
	}


	@Override
	public int getParentIdInternal()
	{
		return -1;
	}


	@Override
	public void setParentIdInternal(int value)
	{
		// ignored
	}


	final boolean isColumn()
	{
		return (this.columnFlags & 0x8000) == 32768;
	}


	final int getFirstColumn()
	{
		return this.columnFlags & 0x7F;
	}


	final void setFirstColumn(int value)
	{
		// Keeps only the low 7 bits, so 130 is stored as 2, and sets bit 15, which isColumn then
		// reports as true.
		this.columnFlags = (this.columnFlags & ~0x7F) | (value & 0x7F) | 0x8000;
	}


	final int getLastColumn()
	{
		// Bits 8-14 hold the column plus one, so a field that was never set yields -1.
		return ((this.columnFlags & 0x7F00) >> 8) - 1;
	}


	final void setLastColumn(int value)
	{
		// Stores value + 1 in 7 bits: 4 is kept as 5, while 127 wraps to 0 and reads back as -1.
		this.columnFlags = (this.columnFlags & ~0x7F00) | (((value + 1) & 0x7F) << 8) | 0x8000;
	}
}
