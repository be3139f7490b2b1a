/*
 * Rejects PDF input: the constructor ignores its arguments, unlock always throws
 * UnsupportedFileFormatException, isEncrypted reports false, and openStream returns null.
 */
package tika.words;

import tika.words.internal.OutputSink;

final class UnsupportedPdfLoader
	implements EncryptedSource
{
	public UnsupportedPdfLoader(OutputSink _bytes, LoadOptions _loadOptions, Document _hint)
	{
	}

	@Override
	public final void unlock()
		throws Exception
	{
		throw new UnsupportedFileFormatException("Pdf format is not supported on this platform. Use .NET Standard or .NET 4.6.1 version of Aspose.Words for loading Pdf documents.");
	}

	@Override
	public final boolean isEncrypted()
	{
		return false;
	}

	@Override
	public final OutputSink openStream()
	{
		return null;
	}
}
