/*
 * Describes a jump target as a name, a fit mode and coordinates, and writes it as a PDF
 * destination array of the form [name fit args]. Targets built through create or createFromEncoded
 * always get fit mode 0, so writeTo emits left, top and zoom for them.
 */
package com.drarorel.tika.asp.words.internal;

final class Destination
{
	private Destination(String name, int fitType)
	{
		this.name = name;
		this.fitType = 0;
	}

	Destination(String name, int fitType, float top)
	{
		this.name = name;
		this.fitType = fitType;
		this.top = top;
	}
	
	final void writeTo(PdfOutput ar) throws Exception
	{
		writeHeader(ar);
		writeArguments(ar);
	}
	
	/**
	 * The low 32 bits of size hold the raw float bits of left, FixedPoint.getY supplies top, and
	 * zoom is fixed at 0.
	 */
	static Destination createFromEncoded(String targetName, long size)
	{
		return create(targetName, Float.intBitsToFloat((int) size), 
			FixedPoint.getY(size), 0.0f);
	}
	
	static Destination create(String targetName, float left, float top, float zoom)
	{
		if (zoom < 0.0f)
			throw new IllegalArgumentException("ZoomFactor");
		
		Destination destination = new Destination(targetName, 0);
		
		destination.left = left;
		destination.top = top;
		destination.zoom = zoom;
		
		return destination;
	}
	
	private void writeHeader(PdfOutput ar) throws Exception
	{
		ar.writeFormat("[{0} {1}", this.name, NodeUtils.fitTypeName(this.fitType));
	}
	
	private void writeArguments(PdfOutput ar) throws Exception
	{
		// Coordinates are cast to int, so they are truncated: a left of 72.9 is written as 72 and
		// a top of 700.6 as 700.
		String left = IntParser.format((int)this.left);
		String right = IntParser.format(0);
		String top = IntParser.format(0);
		String bottom = IntParser.format((int)this.top);
		String zoom = PdfOutput.formatFloat(this.zoom);
		
		// Fit types 0 to 7 are accepted; 1 and 5 take no arguments, and any other value throws
		// before the closing bracket is written.
		switch (this.fitType)
		{
			case 0:
				ar.writeFormat(" {0} {1} {2}", left, bottom, zoom);
				break;
			case 1:
			case 5:
				break;
			case 2:
			case 6:
				ar.writeFormatPart(" {0}", bottom);
				break;
			case 3:
			case 7:
				ar.writeFormatPart(" {0}", left);
				break;
			case 4:
				ar.writeFormat(" {0} {1}", left, right);
				ar.writeFormat("{0} {1}", top, bottom);
				break;
			default:
				throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: FitType");
		}

		ar.write("]");
	}

	private int fitType;
	private String name;
	private float left;
	private float top;
	private float zoom;
}
