package com.drarorel.tika.asp.words.internal;

/** Represents an object that writes text content to PDF. */
public abstract class ContentWriter
{
	/** Writes contents of the stream. */
	public abstract void writeBegin(PdfOutput writer)
		throws Exception;
	
	/** Writes contents of the stream. */
	public abstract void writeEnd(PdfOutput writer)
		throws Exception;
	
	/** Writes contents of the stream. */
	public abstract void writeEmpty(PdfOutput writer)
		throws Exception;
	
	/** Writes contents of the stream. */
	public abstract void writeRange(int pdfPageIndex, int pageIndex, PdfOutput writer)
		throws Exception;
}
