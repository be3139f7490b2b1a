package com.drarorel.tika.asp.words.internal;

public final class PdfOutput
{
	public PdfOutput(InputSource stream)
	{
		this(stream, null);
	}

	public PdfOutput(InputSource stream, XRefTable xref)
	{
		this.stream = stream;
		this.xref = xref;
	}

	private InputSource stream;
	private XRefTable xref;
}
