package com.drarorel.tika.asp.words;

public class FieldEnd extends FieldChar
{

	// '\u0015' is the field end control character.
	FieldEnd(DocumentBase doc, RunAttrCollection runPr, int type, boolean hasSeparator)
	{
		super(doc, '\u0015', runPr, type);
		this.separatorFlag = hasSeparator;
	}

	@Override
	public int getNodeType()
	{
		return NodeType.FIELD_END;
	}

	public boolean hasSeparator()
	{
		return this.separatorFlag;
	}

	/**
	 * Separator presence can be changed after construction, and hasSeparator reports the current
	 * value.
	 */
	final void setSeparator(boolean hasSeparator)
	{
		this.separatorFlag = hasSeparator;
	}

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		return visitorActionToBool(visitor.visitFieldEnd(this));
	}

	private boolean separatorFlag;
}
