/*
 * Loads a Word 97-2003 binary document into a Document, all within one call to decrypt. In plain
 * text mode it first tries WordTextExtractor and stops if that succeeds. Otherwise it rewinds the
 * source and takes the compound file and the encryption flag from format detection when they
 * exist. It then hands them, with the load options, to RecordTarget, whose loadContent fills the
 * document.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;

/**
 * Holds data required to load a Word 97-2003 binary document (DOC or DOT). The binary format is
 * decrypted by the loader itself, from the password of the load options, so isEncrypted is always
 * false and decrypt does the whole load.
 */
final class DocumentLoadTask implements Encryptable
{
	private InputSource source;
	private LoadOptions loadOptions;
	private FileFormatInfo fileFormat;
	private Document document;

	/**
	 * Initializes a new instance of the DocumentLoadTask class.
	 */
	DocumentLoadTask(InputSource source, LoadOptions loadOptions, FileFormatInfo fileFormat, Document document)
	{
		this.source = source;
		this.loadOptions = loadOptions;
		this.fileFormat = fileFormat;
		this.document = document;
	}

	/**
	 * Loads the document. In document mode 2 (plain text) the text extractor is tried first; the full
	 * loader runs in any other mode, or when the extractor cannot read the file (pre-Word 97 or
	 * encrypted).
	 */
	@Override
	public final void decrypt() throws Exception
	{
		if (loadOptions.getDocumentMode() == 2)
		{
			// The position is saved before extraction so that a failed attempt rewinds to where
			// the document starts, which need not be stream offset zero.
			long start = source.position();
			if (WordTextExtractor.extract(source, document))
				return;
			// The extractor read the whole stream; the loader reads it again from the start.
			source.setPosition(start);
		}

		boolean encrypted = false;
		PackageKeyStream fileSystem = null;
		// The compound file opened by format detection is reused. Without format information the
		// file is read from the source, and the document is taken as not encrypted.
		if (fileFormat != null && fileFormat.getInternalInfo() != null)
		{
			fileSystem = fileFormat.getInternalInfo();
			encrypted = fileFormat.isEncrypted();
		}
		else
		{
			fileSystem = new PackageKeyStream(source);
		}

		// The encrypted flag comes only from format detection. The loader also gets the load
		// options, which carry the password.
		RecordTarget loader = new RecordTarget(fileSystem, document, loadOptions, encrypted);
		loader.loadContent();
	}

	@Override
	public final boolean isEncrypted()
	{
		return false;
	}

	@Override
	public final InputSource getDataStream()
	{
		return null;
	}
}
