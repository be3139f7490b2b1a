/*
 * Math shape converter whose finishing hook does nothing and whose convertToShape answers false
 * for every math object.
 */
package com.drarorel.tika.asp.words;

/** Math shape converter that converts nothing. */
final class NullMathVisitor extends MathShapeConverter
{
	NullMathVisitor(Document document)
	{
		super(document, 0);
	}

	@Override protected final void finishConversion(OfficeMath officeMath, Shape shape) {}
	@Override protected final boolean convertToShape(OfficeMath officeMath, DocumentSaveVisitor visitor) { return false; }
}
