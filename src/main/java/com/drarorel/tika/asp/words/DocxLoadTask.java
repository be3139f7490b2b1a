/*
 * Encryptable reader for Office Open XML packages, covering DOCX, DOCM, DOTX, DOTM and the Flat
 * OPC variants, that DocumentUtil.createEncryptable creates. decrypt gives the document fresh
 * compliance info and runs DocumentLoader on the stored source. isEncrypted and getDataStream both
 * rely on the format info, and getDataStream opens the decrypted package with the password from
 * the load options.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;

/**
 * Holds data required to load an Office Open XML document, encrypted or not.
 * 
 */
final class DocxLoadTask implements Encryptable
{
	private LoadOptions loadOptions;
	/**
	 * The stream passed in as source; decrypt hands it to DocumentLoader.
	 */
	private InputSource key;
	private FileFormatInfo fileFormat;
	private Document document;

	/**
	 * Initializes a new instance of the DocxLoadTask class.
	 */
	DocxLoadTask(InputSource source, LoadOptions loadOptions, FileFormatInfo fileFormat, Document document)
	{
		this.loadOptions = loadOptions;
		this.key = source;
		this.fileFormat = fileFormat;
		this.document = document;
	}

	/**
	 * Loads the document.
	 */
	@Override
	public final void decrypt() throws Exception
	{
		if (fileFormat != null)
			fileFormat.isEncrypted();
		// Initialize compatibility options.
		document.setComplianceInfo(new DocumentCompliance());
		// The document gets new compatibility settings before the loader runs, and the loader
		// reads the stored source rather than getDataStream.
		DocumentLoader loader = new DocumentLoader(key, document, loadOptions);
		loader.load();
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
	 * Gets the decrypted package of an encrypted document.
	 * 
	 * @throws Exception
	 */
	@Override
	public final InputSource getDataStream() throws Exception
	{
		// Needs format information with the compound file; the password comes from the load options.
		return DigitalSignatureUtil.openSignedPackage(fileFormat.getInternalInfo(), loadOptions.getPassword());
	}
}
