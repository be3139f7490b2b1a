/*
 * Holds one diagram node's data: owner and target keys, a numeric type, fill, line and effect
 * styles, a link to a parent node, and two string maps. The maps are created on first access, so
 * their getters never return null and callers add entries to the returned map directly.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;
import java.util.Map;

final class DiagramNode extends BaseNode {

	private Key owner;
	/**
	 * Starts as 2 until setType changes it.
	 */
	private int type = 2;
	private Key target;
	private ElementContainer fillStyle;
	private FormatProperties lineStyle;
	private DiagramPresentationSet effectStyle;
	/**
	 * Only an upward link is kept; nothing in this class records a node's children.
	 */
	private DiagramNode parentNode;
	private HashMap<String, String> attributes;
	private HashMap<String, String> extras;

	final Key getOwner()
	{
		return owner;
	}

	final void setOwner(Key owner)
	{
		this.owner = owner;
	}

	final int getType()
	{
		return type;
	}

	final void setType(int type)
	{
		this.type = type;
	}

	final Key getTarget()
	{
		return target;
	}

	final void setTarget(Key target)
	{
		this.target = target;
	}

	final ElementContainer getFillStyle()
	{
		return fillStyle;
	}

	final void setFillStyle(ElementContainer fillStyle)
	{
		this.fillStyle = fillStyle;
	}

	final FormatProperties getLineStyle()
	{
		return lineStyle;
	}

	final void setLineStyle(FormatProperties lineStyle)
	{
		this.lineStyle = lineStyle;
	}

	final DiagramPresentationSet getEffectStyle()
	{
		return effectStyle;
	}

	final void setEffectStyle(DiagramPresentationSet effectStyle)
	{
		this.effectStyle = effectStyle;
	}

	final DiagramNode getParentNode()
	{
		return parentNode;
	}

	final void setParentNode(DiagramNode parentNode)
	{
		this.parentNode = parentNode;
	}

	final Map<String, String> getAttributes()
	{
		if (attributes == null)
			attributes = new HashMap<String, String>();
		
		return attributes;
	}

	final Map<String, String> getExtras()
	{
		if (extras == null)
		{
			extras = new HashMap<String, String>();
		}
		
		return extras;
	}

}
