/*
 * Describes one graphics state that sets stroke and fill alpha, under a name that content streams
 * use to select it. PdfResourceManager reuses an instance whose alphas match through hasSameAlpha
 * and writes it along with its other resources.
 */
package com.drarorel.tika.asp.words.internal;

/** Represents a graphics state dictionary with stroke and fill alpha values
 * in a PDF document. */
final class PdfTransparencyState extends PdfObject
	implements NamedValueInfo
{
	/** Creates a new <see ref="PdfTransparencyState"> object for the given
	 * PDF library document context.
	 * 
	 * @param context The PDF library document context.
	 * @param resourceName Name of the transparency state.
	 * @param strokeAlpha Stroke alpha.
	 * @param fillAlpha Fill alpha. */
	PdfTransparencyState(DocumentContext context, String resourceName,
		float strokeAlpha, float fillAlpha)
	{
		super(context);
		
		this.resourceName = resourceName;
		this.strokeAlpha = strokeAlpha;
		this.fillAlpha = fillAlpha;
	}
	
	/** Writes the PDF object's textual content to the given writer. */
	@Override
	protected final void writeBody(PdfOutput writer)
		throws Exception
	{
		writer.write("<<");
		
		writer.writeEntry("/Type", "/ExtGState");
		
		// Only PDF 1.5 or 1.7 compliance keeps the real alpha values; under any other compliance
		// both are written as opaque.
		if (getContext().getCompliance().isPdf15Or17())
		{
			writer.writeFloatEntry("/CA", strokeAlpha);
			writer.writeFloatEntry("/ca", fillAlpha);
		}
		else
		{
			// Suppress transparency.
			writer.writeEntry("/CA", "1.0");
			writer.writeEntry("/ca", "1.0");
			
			// The warning is added only when an alpha was actually below 1 and so had to be
			// dropped.
			if (strokeAlpha < 1 || fillAlpha < 1)
				getContext().addWarning(2,
					"Transparency does not conform to PDF/A standard and has been removed.");
		}
		
		writer.write(">>");
	}
	
	/** Checks if this object can represent a graphics state with the given
	 * alpha values. */
	public final boolean hasSameAlpha(float strokeAlpha, float fillAlpha)
	{
		// Both alphas are compared with DoubleUtil.areEqual rather than ==, and both must match
		// for the state to be reused.
		return DoubleUtil.areEqual(this.strokeAlpha, strokeAlpha) &&
			DoubleUtil.areEqual(this.fillAlpha, fillAlpha);
	}
	
	/** Name of the transparency state required by content streams
	 * that use it. */
	@Override
	public final String getTypeName()
	{
		return resourceName;
	}
	
	/** Name of the transparency state. */
	private String resourceName;
	/** Stroke alpha. */
	private float strokeAlpha;
	/** Fill alpha. */
	private float fillAlpha;
}
