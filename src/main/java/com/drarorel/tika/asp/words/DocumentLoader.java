/*
 * Opens a WordprocessingML package and reads it into a Document. The constructor picks a flat-XML
 * or ZIP package reader from the document's original load format, stores the input length in the
 * "Bytes" built-in property and collects any digital signatures. load() must run afterwards: it
 * settles transitional versus strict namespaces first, then reads core, extended and custom
 * properties, the main part with its task panes, and custom parts, and removes temporary files
 * even on failure. The cached OoxmlNamespaces is shared by every relationship lookup, so it is
 * reset whenever the compliance mode changes. Two static helpers scan content-types XML and
 * relationships XML to detect the format and find a signature origin.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FlatPackageAccess;
import com.drarorel.tika.asp.words.internal.TempFileStorage;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.OpcDocument;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.Relationship;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.ZipPackageAccess;

final class DocumentLoader
{
	DocumentLoader(InputSource inputSource, Document doc, LoadOptions options) throws Exception
	{
		// Temporary storage exists only when options are given; with null options the ZIP reader
		// gets null and load() skips cleanup.
		tempFolder = (options != null) ? new TempFileStorage(options.getTempFolder()) : null;
		// The four flat OPC formats use FlatPackageAccess and the four DOCX-family formats use
		// ZipPackageAccess; any other format throws IllegalStateException before any field is set.
		switch (doc.getOriginalLoadFormat())
		{
			case LoadFormat.FLAT_OPC:
			case LoadFormat.FLAT_OPC_MACRO_ENABLED:
			case LoadFormat.FLAT_OPC_TEMPLATE:
			case LoadFormat.FLAT_OPC_TEMPLATE_MACRO_ENABLED:
				documentPart = new FlatPackageAccess(inputSource);
				break;
			case LoadFormat.DOCX:
			case LoadFormat.DOCM:
			case LoadFormat.DOTX:
			case LoadFormat.DOTM:
				// The warning callback is wrapped only when the document has one; otherwise the
				// ZIP reader receives null.
				WarningCallbackAdapter warningAdapter = null;
				if (doc.getWarningCallback() != null)
					warningAdapter = new WarningCallbackAdapter(doc.getWarningCallback());
				// Document mode is false when options are null.
				documentPart = new ZipPackageAccess(inputSource, options != null && options.hasDocumentMode(), warningAdapter, tempFolder);
				break;
			default:
				throw new IllegalStateException(MessageFormatter.format(
					"Unexpected LoadFormat value {0}.", doc.getOriginalLoadFormat()));
		}
		// These fields must be assigned before verifyDigitalSignatures, which reads both.
		document = doc;
		loadOptions = options;
		document.getBuiltInDocumentProperties().get("Bytes").setIntValue((int) inputSource.length());
		verifyDigitalSignatures();
	}

	private void verifyDigitalSignatures() throws Exception
	{
		PartHandle origin;
		// A null source means a package-level relationship; without a signature-origin
		// relationship there is nothing to verify.
		if ((origin = documentPart.getRelatedPart(null, "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin")) == null)
			return;

		// Each relationship of the origin part targets one signature part, resolved relative to
		// the origin and parsed into the document's signature collection, with the warning
		// callback taken from the load options.
		for (Relationship name : origin.getRelationships())
		{
			String path = origin.resolveTarget(name);
			PartHandle signaturePart = documentPart.getPart(path);
			SignatureParser.parse(signaturePart.getStream(), new PackagePartResolver(documentPart),
				document.getDigitalSignatures(), (loadOptions != null) ? loadOptions.getWarningCallback() : null);
		}
	}

	final void load() throws Exception
	{
		try
		{
			checkConformance();
			CorePropertiesReader.read(this);
			DocumentPropertiesReader.readDocumentProperties(this);
			CustomPropertiesReader.read(this);
			MainDocumentParser parser;
			TaskPaneReader.parseTaskPanes(parser = readMainPart());
			CustomPartLoader.loadCustomParts(documentPart.getRootRelationships(), documentPart, document.getPackageCustomParts());
		}
		finally
		{
			// Runs in finally so temporary files are removed even when a reader throws.
			if (tempFolder != null)
				tempFolder.cleanup();
		}
	}

	/**
	 * If the main document is found through the transitional relationship type, nothing changes;
	 * otherwise compliance switches to strict and the lookup repeats with strict namespaces.
	 */
	private void checkConformance() throws Exception
	{
		if (documentPart.getRelatedPart(null, getPackageRelationships().getMainDocumentType()) != null)
		{
			documentPart.getRelatedPart(null, getPackageRelationships().getMainDocumentType());
			return;
		}
		// Clearing the cache makes getPackageRelationships rebuild from the strict flag set on the
		// next line.
		packageRelationships = null;
		document.getComplianceInfo().ensureStrictCompliance();
		PartHandle mainPart;
		if ((mainPart = documentPart.getRelatedPart(null, getPackageRelationships().getMainDocumentType())) != null)
		{
			MainDocumentParser reader = DocumentReaderFactory.createDocumentReader(
				documentPart, mainPart, document, loadOptions, document.getComplianceInfo());
			// A missing conformance attribute reads as "", so only an explicit "strict" keeps the
			// compliance value unchanged.
			String conformance = reader.getNodeBuilder().getAttribute("conformance", "");
			if (!"strict".equals(conformance))
				document.getComplianceInfo().setCompliance(1);
		}
	}

	private MainDocumentParser readMainPart() throws Exception
	{
		// Uses the relationship type settled by checkConformance, so it must run after it.
		PartHandle mainPart = documentPart.getRelatedPart(null, getPackageRelationships().getMainDocumentType());
		MainDocumentParser parser = DocumentReaderFactory.createDocumentReader(
			documentPart, mainPart, document, loadOptions, document.getComplianceInfo());
		parser.postProcess();
		return parser;
	}

	final OoxmlNamespaces getPackageRelationships()
	{
		// Built lazily from the current strict-compliance flag and kept until checkConformance
		// clears it.
		if (packageRelationships == null)
			packageRelationships = new OoxmlNamespaces(document.getComplianceInfo().isStrictCompliance());
		return packageRelationships;
	}

	final Document getDocument()
	{
		return document;
	}

	final PartElement getPart(String name) throws Exception
	{
		PartHandle part;
		// The name is a relationship type looked up at package level; null means no such
		// relationship.
		if ((part = documentPart.getRelatedPart(null, name)) != null)
			return new PartElement(part, document.getComplianceInfo());
		return null;
	}

	static int detectLoadFormat(InputSource source) throws Exception
	{
		InternalXmlReader reader = new InternalXmlReader(source);
		// Only Default and Override children have their ContentType checked, and the first that
		// matches one of the four main-document types decides. For example, an Override with the
		// macro-enabled document type hits index 3 and gives DOCM.
		while (reader.moveToNextChild("Types"))
			switch (tagNames.indexOf(reader.getLocalName()))
			{
				case 0:
				case 1:
					String s = reader.getAttribute("ContentType", "");
					switch (tagNames.indexOf(s))
					{
						case 2:
							return LoadFormat.DOCX;
						case 3:
							return LoadFormat.DOCM;
						case 4:
							return LoadFormat.DOTX;
						case 5:
							return LoadFormat.DOTM;
					}
					break;
				default:
					reader.skipElement();
					break;
			}
		// No known main document content type was found.
		return LoadFormat.UNKNOWN;
	}

	static boolean hasDigitalSignatureOrigin(InputSource source) throws Exception
	{
		InternalXmlReader reader = new InternalXmlReader(source);
		// Returns true at the first Relationship whose Type is the signature-origin URI.
		while (reader.moveToNextChild("Relationships"))
			switch (tagNames.indexOf(reader.getLocalName()))
			{
				case 6:
					if ("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin".equals(reader.getAttribute("Type", "")))
						return true;
					break;
				default:
					reader.skipElement();
					break;
			}
		return false;
	}

	private OpcDocument documentPart;
	private Document document;
	private LoadOptions loadOptions;
	private OoxmlNamespaces packageRelationships;
	private com.drarorel.tika.asp.words.internal.TempFileStorage tempFolder;
	/**
	 * The switches in this class rely on these positions: 0–1 are content-type entries, 2–5 are
	 * main-document content types and 6 is Relationship, so reordering changes the results.
	 */
	private static final com.drarorel.tika.asp.words.internal.KeywordTable tagNames = new com.drarorel.tika.asp.words.internal.KeywordTable(
		"Default", "Override",
		"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml",
		"application/vnd.ms-word.document.macroEnabled.main+xml",
		"application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml",
		"application/vnd.ms-word.template.macroEnabledTemplate.main+xml",
		"Relationship");
}
