/*
 * Writes an /ExtGState resource holding stroke (/CA) and fill (/ca) alpha, named by resourceName
 * for lookup through NameProvider.
 */
package tika.words.internal;

final class TransparencyState extends PdfObject implements NameProvider
{
	private float strokeAlpha;

	private float fillAlpha;

	private String resourceName;

	TransparencyState(WriterContext context, String resourceName, float strokeAlpha, float fillAlpha)
	{
		super(context);

		this.resourceName = resourceName;
		this.strokeAlpha = strokeAlpha;
		this.fillAlpha = fillAlpha;
	}

	@Override
	protected final void writeObject(PdfWriter writer) throws Exception
	{
		writer.write("<<");
		writer.writeEntry("/Type", "/ExtGState");

		// When the compliance level disallows transparency, both alphas are written as 1.0, and a
		// level 2 warning is added only if either given alpha was below 1.
		if (getContext().getComplianceLevel().allowsTransparency()) {
			writer.writeFloatEntry("/CA", strokeAlpha);
			writer.writeFloatEntry("/ca", fillAlpha);
		} else {
			writer.writeEntry("/CA", "1.0");
			writer.writeEntry("/ca", "1.0");

			if (strokeAlpha < 1 || fillAlpha < 1) {
				getContext().addWarning(2, "Transparency does not conform to PDF/A standard and has been removed.");
			}
		}

		writer.write(">>");
	}

	public final boolean matches(float strokeAlpha, float fillAlpha)
	{
		// Compares both alphas through MathUtil.areEqual rather than ==.
		if (MathUtil.areEqual(this.strokeAlpha, strokeAlpha) && MathUtil.areEqual(this.fillAlpha, fillAlpha)) {
			return true;
		}

		return false;
	}

	@Override
	public final String getPrimaryName()
	{
		return resourceName;
	}
}
