package tika.words;

/**
 * Writes form fields into the XAML stream.
 */
final class FormFieldWriter extends FieldProcessor
{
	/**
	 * Initializes a new instance of the <see cref="FormFieldWriter"/> class.
	 * 
	 * @param document The containing document.
	 * @param inlineVisitor The inline visitor, used to output field code
	 * contents.
	 * @param imageWriter The hyperlink handler.
	 * @param warnings The warning reporter used to output warnings.
	 */
	FormFieldWriter(
		Document document,
		RunTextWriter inlineVisitor,
		ImageLinkHandler imageWriter,
		WarningReporter warnings)
	{
		super(document, false, true, false, inlineVisitor, imageWriter);
		this.warnings = warnings;
	}

	@Override
	final void onFieldSeparator(FieldSeparator separator)
	{
	}
	
	@Override
	final int onFormField(FormField formField)
	{
		// Warns on every form field; the 0 returned matches handlers such as endFootnote that
		// output nothing.
		this.warnings.warnAt(1, "FormField nodes are not supported in XAML yet.");
		return 0;
	}

	// Private members.
	/// <summary>
	/// Warning reporter used to output warnings.
	/// </summary>
	private WarningReporter warnings;
}
