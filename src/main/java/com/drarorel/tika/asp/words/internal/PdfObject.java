package com.drarorel.tika.asp.words.internal;

public abstract class PdfObject
{
	protected PdfObject(DocumentContext context)
	{
		this.context = context;
	}

	private DocumentContext context;
}
