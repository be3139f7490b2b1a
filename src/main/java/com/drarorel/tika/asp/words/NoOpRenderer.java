package com.drarorel.tika.asp.words;

/** 
 Mapper that applies no attributes.
*/
final class NoOpRenderer extends AttributeMapper
{
	/** 
	 Applies no rendering properties.
	*/
	@Override
	protected final void applyAttributes(XmlNode node, PropertyMapBuilder builder)
	{
	}
}
