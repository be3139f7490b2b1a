/*
 * Converts OfficeMath nodes to shapes through MathShapeConverter; once each shape exists, the
 * node's serialized math is stored in a shape attribute.
 */
package com.drarorel.tika.asp.words;

/**
 * Builds shapes for Office Math objects.
 */
final class OfficeMathShapeBuilder extends MathShapeConverter
{
	OfficeMathShapeBuilder(Document doc)
	{
        super(doc, 31);
	}

	/*--------------------protected method--------------------*/

	@Override
	protected final void onShapeCreated(OfficeMath node, Shape shape) throws Exception
	{
		shape.setShapeAttr(780, NodeUtils.serializeMath(node, true));
	}
}
