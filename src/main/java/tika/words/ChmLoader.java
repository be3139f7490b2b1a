/*
 * Adapts document loading to EncryptedSource: the source never reports encryption and offers no
 * stream, and unlock runs ChmDocumentLoader over the stored stream, options and document.
 */
package tika.words;

final class ChmLoader implements EncryptedSource
{
	private tika.words.internal.OutputSink stream;
	private LoadOptions loadOptions;
	private Document document;

	ChmLoader(tika.words.internal.OutputSink stream, LoadOptions loadOptions, Document document)
	{
		this.stream = stream;
		this.loadOptions = loadOptions;
		this.document = document;
	}

	@Override
	public final boolean isEncrypted()
	{
		return false;
	}

	@Override
	public final tika.words.internal.OutputSink openStream()
	{
		return null;
	}

	@Override
	public final void unlock() throws Exception
	{
		ChmDocumentLoader loader;
		(loader = new ChmDocumentLoader(stream, document)).load(loadOptions);
	}
}
