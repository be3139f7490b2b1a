package com.drarorel.tika.asp.words.internal;

public final class PdfDocument extends PdfObject
{
	public PdfDocument(DocumentContext context, float width, float height)
	{
		super(context);
	}
}
