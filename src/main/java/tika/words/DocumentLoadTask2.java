package tika.words;

/**
 * Holds data required to load an encrypted document.
 * 
 */
final class DocumentLoadTask2 implements EncryptedSource
{
	private LoadOptions loadOptions;
	private OutputSink key;
	private FileFormatInfo fileFormat;
	private Document document;

	/**
	 * Initializes a new instance of the DocumentLoadTask2 class.
	 */
	DocumentLoadTask2(OutputSink source, LoadOptions loadOptions, FileFormatInfo fileFormat, Document document)
	{
		this.loadOptions = loadOptions;
		this.key = source;
		this.fileFormat = fileFormat;
		this.document = document;
	}

	/**
	 * Unlocks the document.
	 */
	@Override
	public final void unlock() throws Exception
	{
		if (fileFormat != null)
			fileFormat.isEncrypted();

		// Initialize compatibility options.
		document.setCompatibility(new CompatibilitySettings());

		// The document gets new compatibility settings before the loader runs, and the loader
		// reads the stored source rather than openStream.
		PackageLoader loader = new PackageLoader(key, document, loadOptions);
		loader.run();
	}

	/**
	 * Returns true if the document is encrypted.
	 */
	@Override
	public final boolean isEncrypted()
	{
		// Without format information the document counts as not encrypted.
		return fileFormat != null && fileFormat.isEncrypted();
	}

	/**
	 * Gets the source stream associated with the task.
	 * 
	 * @throws Exception
	 */
	@Override
	public final OutputSink openStream() throws Exception
	{
		// Needs format information with protection info; the password comes from the load options.
		return DigitalSignatureUtil.openSource(fileFormat.getProtectionInfo(), loadOptions.getPassword());
	}
}
