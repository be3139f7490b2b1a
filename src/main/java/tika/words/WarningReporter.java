package tika.words;

/**
 * Outputs warnings depending on the type.
 */
final class WarningReporter extends DocumentWarner
{
	/**
	 * Initializes a new instance of the <see cref="WarningReporter"/> class.
	 *
	 * @param document The containing document.
	 */
	public WarningReporter(Document document)
	{
		super(document);
	}
	
	/**
	 * Gets the warning source for the warnings.
	 */
	@Override
	protected final int getWarningSource()
	{
		// Every warning from this reporter is tagged with source 18.
		return 18;
	}
}
