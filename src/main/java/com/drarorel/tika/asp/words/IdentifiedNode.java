/*
 * Base for document nodes that carry an integer id and a displaced-by-custom-XML value. The
 * package accessors and the IdHolder and DisplacedByCustomXmlAware methods read and write the same
 * two fields.
 */
package com.drarorel.tika.asp.words;

abstract class IdentifiedNode extends Node implements IdHolder, DisplacedByCustomXmlAware
{
	private int nodeId;
	
	private int displacedByCustomXml;

	protected IdentifiedNode(DocumentBase document, int nodeId, int displacedByCustomXml)
	{
		super(document);
		this.nodeId = nodeId;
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

	final int getDisplacement()
	{
		return displacedByCustomXml;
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

	/**
	 * These nodes have no parent id: the getter always reports -1 and the setter discards its
	 * value.
	 */
	@Override
	public int getParentIdInternal() {
		return -1;
	}

	@Override
	public void setParentIdInternal(int value) {		
	}
	
}
