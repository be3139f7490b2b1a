package com.drarorel.tika.asp.words;

/**
 * Paragraph formatting of a layout line box (the frame properties of a LineBoxNode).
 */
final class ParagraphFormat3 extends PropertiesBase
{
	ParagraphFormat3(DocumentContext2 owner)
	{
		super(owner);
	}

	@Override
	protected final void addHashFields()
	{
	}

	static FloatingShapeProperties defaultFrame;
}
