/*
 * Field-separator node: it passes character 20 to the shared field-character base, reports its
 * node type and sends visitors to visitFieldSeparator. It may carry an OLE object extractor, which
 * only the four-argument constructor sets.
 */
package com.drarorel.tika.asp.words;

public class FieldSeparator extends FieldChar
{
	private OleObjectExtractor oleObject;

	FieldSeparator(DocumentBase doc, RunAttrCollection runPr, int type)
	{
		super(doc, (char) 20, runPr, type);
        this.oleObject = null;
	}

	FieldSeparator(DocumentBase doc, RunAttrCollection runPr, int type, OleObjectExtractor oleObject)
	{
		super(doc, (char)20, runPr, type);
		this.oleObject = oleObject;
	}

	@Override
	public int getNodeType()
	{
		return NodeType.FIELD_SEPARATOR;
	}

	final OleObjectExtractor getOleObject()
	{
		return this.oleObject;
	}

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		return visitorActionToBool(visitor.visitFieldSeparator(this));
	}
}
