/*
 * Maps a numeric compliance level to a header version and PDF/A identification: 0 is PDF 1.7, 1 is
 * PDF 1.5, and 2 and 3 are PDF 1.4 with PDF/A-1 conformance A and B. The predicates group these
 * levels, and the PDF/A getters return empty strings for the other levels. A new instance starts
 * at level 0.
 */
package com.drarorel.tika.asp.words.internal;

public final class PdfCompliance
{
	public PdfCompliance()
	{
		this(0);
	}

	private PdfCompliance(int level)
	{
		this.level = 0;
	}

	final public int getCompliance()
	{
		return this.level;
	}

	final public void setCompliance(int value)		
	{
		this.level = value;
	}

	final public boolean isPdf15Or17() 
	{
		return this.level == 0 || this.level == 1;
	}
	
	final public boolean isPdfA1a()		
	{
		return this.level == 2;
	}

	final public boolean isPdf15Or17Compatible() 
	{
		return this.level == 0 || this.level == 1;
	}
	
	final boolean isPdf17()
	{
		return this.level == 0;
	}
	
	final boolean isPdf15Or17Writer() 
	{
		return this.level == 0 || this.level == 1;
	}
	
	final boolean isPdf15Or17Reader() 
	{
		return this.level == 0 || this.level == 1;
	}
	
	final boolean isPdf14OrPdfA1() 
	{
		return this.level == 2 || this.level == 3;
	}
	
	final String getHeaderVersion()
	{
		switch (this.level)
		{
			case 0:
				return "%PDF-1.7";
			case 1:
				return "%PDF-1.5";
			case 2:
			case 3:
				return "%PDF-1.4";
			default:
				// Levels outside 0 to 3 have no header and throw here.
				throw new IllegalStateException("Unknown PDF compliance level.");
		}
	}
	
	final String getPdfAPart()
	{
		switch (this.level)
		{
			case 2:
			case 3:
				return "1";
			default:
				return "";
		}
	}
	
	final String getConformanceLetter()
	{
		switch (this.level)
		{
			case 2:
				return "A";
			case 3:
				return "B";
			default:
				return "";
		}
	}
		
	private int level;
}
