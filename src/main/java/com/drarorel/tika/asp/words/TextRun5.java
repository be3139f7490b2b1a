package com.drarorel.tika.asp.words;

/**
 * A text run over a document node. Text, font and position are computed on first use and cached.
 */
class TextRun5 extends LayoutEntity
{
	protected String text;

	TextRun5(DocumentPart source) throws Exception
	{
	  this(source, null);
	}

	TextRun5(DocumentPart source, String text) throws Exception
	{
	  super(source);
	  this.text = text;
	}
}
