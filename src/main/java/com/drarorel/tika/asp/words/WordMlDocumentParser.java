/*
 * Reads a WordprocessingML XML document into a Document; decrypt performs the whole read. It walks
 * the children of wordDocument, hands each known one to a dedicated reader, then runs fix-up
 * passes in a fixed order after the last child. Binary parts arrive as base64 w:binData elements,
 * which finishDocument decodes into embeddedFiles keyed by name. readOleData and readEditData then
 * take oledata.mso and editdata.mso out of that map, and getResourceStream serves the OLE storages
 * collected in oleDocuments. One KeywordTable, tagIndex, serves every name lookup, so each switch
 * tests the index of its own entry; SmartTagType names stored in ignoredElements drive
 * isAtStoryStart and isAtStoryEnd.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements Encryptable, yet isEncrypted is always false and getDataStream always null.
 */
final class WordMlDocumentParser
	extends XmlDocumentReaderBase implements Encryptable
{
	WordMlDocumentParser(InputSource inputStream, Document doc,
		LoadOptions loadOptions, boolean allowMath,
		StylesParser dataTagHandler, WordMlListsReader shapeHandler,
		HeaderFooterParser hdrRefHandler)
		throws Exception
	{
		super(doc, loadOptions, 0xd, null, ReaderRegistry.getBookmarkReader(), hdrRefHandler);

		// isPendingFlag returns this value, and WordMlParagraphParser checks it so that oMath and
		// oMathPara elements inside a paragraph are dispatched instead of drawing the custom-XML
		// warning.
		mathAllowed = allowMath;
		this.dataTagHandler = dataTagHandler;
		this.shapeHandler = shapeHandler;
		// The element reader gets the same 0xd code passed to the base constructor, plus the load
		// options' warning callback.
		reader = new KnownNamespaceElement(inputStream,
			loadOptions.getWarningCallback(),
			0xd);
	}

	/*--------------------public method--------------------*/

	@Override
	public final void decrypt() throws Exception
	{
		// Look for the default white space mode used by mixed content nodes.
		setPreserveSpace("preserve".equals(reader.getAttribute("space", "")));

		// Each child of wordDocument is dispatched by local name, and unknown children are skipped
		// as a whole.
		while (reader.moveToNextChild("wordDocument"))
		{
			switch (tagIndex.indexOf(reader.getLocalName()))
			{
				case 0: // SmartTagType
					// A SmartTagType element only registers its namespaceuri and name attributes
					// in ignoredElements, where isAtStoryStart looks them up.
					readSkippedElement();
					break;
				case 1: // o:DocumentProperties
				{
					DocumentPropertiesReader.readBuiltInProperties(this);
					break;
				}
				case 2: // o:CustomDocumentProperties
				{
					DocumentPropertiesReader.readCustomProperties(this);
					break;
				}
				case 3: // w:fonts
					WordMlFontTableReader.readFonts(this);
					break;
				case 4: // wx:Frameset
				{
					Attachment frameset = new Attachment();
					frameset.setScale(2);

					((Document) getDocument()).setCompatState(frameset);
					FramesetReader.readFrameset(this, frameset, false);
					break;
				}
				case 5: // w:lists
					// shapeHandler, despite its name, is what reads w:lists.
					shapeHandler.readLists(this);
					break;
				case 6: // w:styles
					dataTagHandler.parseStyles(this);
					// applyPendingValues runs straight after each w:styles element, before any
					// later sibling such as w:body is read.
					WordMlListsReader.applyPendingValues(this);
					break;
				case 7: // w:divs
					DivisionReader.readDivisions(this);
					break;
				case 8: // w:docOleData
					readOleData();
					break;
				case 9: // w:docSuppData
					readEditData();
					break;
				case 10: // w:shapeDefaults
					ShapeLayoutReader.readShapeLayouts(reader, pendingHyperlinks);
					break;
				case 11: // w:bgPict
					ShapeReader.readBackground(this);
					break;
				case 12: // w:docPr
					PackagePartReader.readSettings(this, "docPr");
					break;
				case 13: // w:body
					BodyWriter.writeBody(this);
					break;

				default:
					reader.skipElement();
					break;
			}
		}

		// These passes start only after every child of wordDocument has been consumed; shape ids
		// are linked before shape references are resolved.
		flushZOrderedShapes();

		linkShapeIds();
		resolveShapeReferences();

		// Default style overrides are skipped when the load options carry a document mode.
		if (!getLoadOptions().hasDocumentMode())
			applyDefaultStyleOverrides();

		applyPageNumberSettings();
		ensureListsExist();
		// List style links and references are cleared after ensureListsExist, and
		// applyCollectedStyles runs last.
		getDocument().getLists().unlinkListStyles();
		getDocument().getLists().clearListStyleReferences();

		applyCollectedStyles();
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

	@Override
	final boolean isAtStoryEnd()
	{
		// True only when the current element is not a registered smart tag and
		// reader.parseSpecific() returns false; WordMlParagraphParser then emits a data-loss
		// warning instead of dispatching the element, unless it is a math tag.
		return !isAtStoryStart() && !reader.parseSpecific();
	}

	private void applyDefaultStyleOverrides()
	{
		// Acts only when the style collection lacks identifier 0; run properties 190 and 350 are
		// then removed from the style fetched at index 0.
		if (getDocument().getStyles().containsIdentifier(0))
			return;

		Style normalStyle = getDocument().getStyles().getByIndex(0, true);
		normalStyle.getRunProps().remove(190);
		normalStyle.getRunProps().remove(350);
	}

	/*--------------------private method--------------------*/

	private void readSkippedElement()
	{
		// Both parts default to empty, so a missing attribute leaves a key made of the other part
		// alone; for example, namespaceuri "urn:x" with no name gives the key "urn:x".
		String ns = "";
		String name = "";

		while (reader.moveToNextAttribute())
		{
			switch (tagIndex.indexOf(reader.getLocalName()))
			{
				case 14: // namespaceuri
					ns = reader.getValue();
					break;
				case 15: // name
					name = reader.getValue();
					break;
			}
		}

		String key = ns + name;
		// The key has the same namespace-plus-local-name form that isAtStoryStart builds, and a
		// repeated smart tag just overwrites its own entry.
		ignoredElements.put(key, key);
	}

	/**
	 * Reads the OLE objects stored in oledata.mso and keeps them by name.
	 */
	private void readOleData() throws Exception
	{
		// The w:binData children of w:docOleData are decoded into embeddedFiles first, so
		// oledata.mso can be looked up immediately after.
		readBinDataSection();

		// If oledata.mso is missing or empty, oleDocuments stays empty and getResourceStream returns
		// null for every name.
		byte[] oleData = getImageBytes("oledata.mso");
		if (oleData != null && oleData.length > 0)
		{
			ByteBuffer2 stream = new ByteBuffer2(oleData);
			// oledata.mso is itself read as a compound file; each entry of its root is parsed into
			// its own CompoundFile and stored in oleDocuments under that entry's key.
			PackageKeyStream reader = new PackageKeyStream(stream);
			Iterator iterator = reader.getRoot().iterator();

			while (iterator.hasNext())
			{
				Map.Entry entry = (Map.Entry) iterator.next();
				CompoundFile storage = parseOleStorage((ByteBuffer2) entry.getValue());
				((HashMap) oleDocuments).put(entry.getKey(), storage);
			}
		}
	}

	/**
	 * Creates a compound doc object and reads its streams.
	 */
	private static CompoundFile parseOleStorage(InputSource stream)
		throws Exception
	{
		// The first 4 bytes of an entry are skipped and the rest is read as the storage; for
		// example, a 516-byte entry yields 512 bytes of compound data.
		stream.setPosition(4);
		byte[] compoundData = CommonUtil.readBytes(stream, (int) (stream.length() - stream.position()));

		ByteBuffer2 bufferStream = new ByteBuffer2(compoundData);
		PackageKeyStream reader = new PackageKeyStream(bufferStream);
		return reader.getRoot();
	}

	/**
	 * Parses the binary data stored in editdata.mso.
	 */
	private void readEditData() throws Exception
	{
		Document doc = (Document) getDocument();
		// As in readOleData, the binData children are decoded first so that editdata.mso is
		// available.
		readBinDataSection();
		byte[] editData = getImageBytes("editdata.mso");
		// Data of 10 bytes or fewer is ignored. Otherwise the first 10 bytes are skipped and the
		// rest is read as records, each opened by a 32-bit tag.
		if (editData != null && editData.length > 10)
		{
			ByteBuffer2 stream = new ByteBuffer2(editData);
			BinaryReader reader = new BinaryReader(stream);
			reader.readBytes(10);

			// The loop ends once fewer than 4 bytes remain. A tag that matches no case consumes
			// only its own 4 bytes, and reading resumes right after it.
			while (CommonUtil.hasRemaining(reader, 4))
			{
				switch (reader.readInt32())
				{
					// This tag and -267714560 each carry two 32-bit values, which are read and
					// discarded.
					case -268369920:
						reader.readInt32();
						reader.readInt32();
						break;
					case -267976704:
						// Read in this order: macroCount, 8 skipped bytes, the signature length
						// projLen, the document's macro flags, the optional signature, prjXorKey,
						// then the project bytes.
						int macroCount = reader.readInt32();
						reader.readBytes(8);
						int projLen = reader.readInt32();
						doc.setMacroFlags(reader.readInt32());
						byte[] projSig = null;

						if (projLen > 0)
						{
							if (!CommonUtil.hasRemaining(reader, projLen))
								return;
							projSig = reader.readBytes(projLen);
						}

						int prjXorKey = reader.readInt32();
						// For example, macroCount 100 and a signature of 16 bytes give 100 − 16 −
						// 20 = 64 project bytes; a result of zero or less means there is no
						// project to read.
						projLen = macroCount - projLen - 0x14;
						if (projLen > 0)
						{
							if (!CommonUtil.hasRemaining(reader, projLen))
								return;
							byte[] projData = reader.readBytes(projLen);
							// The project bytes are decoded with prjXorKey, and the root of the
							// resulting compound file becomes the document's VBA project together
							// with projSig, which is null when there was no signature.
							ByteBuffer2 decodedProject = new ByteBuffer2(
								CommonUtil.decode(projData, prjXorKey, 1));
							PackageKeyStream projReader = new PackageKeyStream(decodedProject);
							CompoundFile projStream = projReader.getRoot();
							doc.setVbaProjectFrom(projStream, projSig);
						}
						break;
					case -267714560:
						reader.readInt32();
						reader.readInt32();
						break;
					case -267583488:
						int coreDataLen = reader.readInt32();
						// A negative or oversized core length ends parsing; otherwise the bytes
						// are passed to readVbaProject.
						if (coreDataLen < 0 || !CommonUtil.hasRemaining(reader, coreDataLen))
							return;
						byte[] projCoreData = reader.readBytes(coreDataLen);
						readVbaProject(projCoreData);
						break;
				}
			}
		}
	}

	private void readVbaProject(byte[] projectData) throws Exception
	{
		ByteBuffer2 stream = new ByteBuffer2(projectData);
		// The first 16 bytes are skipped and DocumentStructureReader reads the rest; each module
		// name it reports is passed to the VBA project's addPendingString.
		stream.setPosition(16);

		DocumentStructureReader docReader = new DocumentStructureReader();
		int projectSize = (int) (stream.length() - stream.position());
		docReader.read(new BinaryReader(stream), projectSize,
			(Document) getDocument());

		if (docReader.getVbaNames().size() > 0)
			for (String moduleName : docReader.getVbaNames())
				((Document) getDocument()).getVbaProject().addPendingString(moduleName);
	}

	private void readBinDataSection() throws Exception
	{
		// Reads the children of the element the reader is on: w:docOleData or w:docSuppData when
		// called from decrypt. Index 0x10 is binData in tagIndex; every other child is skipped.
		reader.moveToContent();
		String bodyName = reader.getLocalName();

		while (reader.moveToNextChild(bodyName))
		{
			switch (tagIndex.indexOf(reader.getLocalName()))
			{
				case 0x10: // w:binData
					finishDocument();
					break;
				default:
					reader.skipElement();
					break;
			}
		}
	}

	/**
	 * Gets the KnownNamespaceElement associated with this instance.
	 *
	 * @return a reference to the KnownNamespaceElement associated with this instance.
	 */
	@Override
	public final KnownNamespaceElement getNodeBuilder()
	{
		return reader;
	}

	/**
	 * Returns the OLE object stored under the given name.
	 *
	 * @param oleName Name of the file.
	 * @return A wrapper around the stored OLE object, or null if there is none.
	 */
	@Override
	public final BookmarkRef getResourceStream(String oleName)
	{
		CompoundFile cf = NodeUtils.getOrNull(oleDocuments, oleName);
		if (cf != null) {
			// Each call wraps the stored storage in a new OleObjectExtractor.
			return new OleObjectExtractor(cf);
		}

		return null;
	}

	/**
	 * Returns the raw data of an ole object in MSO.
	 *
	 * @param filename Name of the file.
	 */
	@Override
	public final byte[] getImageBytes(String filename)
	{
		// Holds only what finishDocument stored, keyed by the exact binData name attribute; an
		// unknown name gives null.
		return NodeUtils.getOrNull(embeddedFiles, filename);
	}

	/**
	 * @param objectName Name of a document ole object to read or import.
	 * @return Fully resolved name of the OLE object.
	 */
	@Override
	public final String resolveName(String objectName)
	{
		// Names are returned exactly as given, with no prefix or path added.
		return objectName;
	}

	/**
	 * @param name Ole object name to check.
	 * @return True if the name does not start with "wordml://".
	 */
	@Override
	public final boolean isExternalTarget(String name)
	{
		return !name.startsWith("wordml://");
	}

	/**
	 * Reads the contents of a w:binData element.
	 */
	@Override
	public final void finishDocument() throws Exception
	{
		String fileName = reader.getAttribute("name", "");
		// A w:binData with a missing or empty name attribute is left unread, and nothing is stored
		// for it.
		if (!StringUtil2.isNotEmpty(fileName))
			return;

		byte[] data = NodeUtils.decodeBase64(reader.readElementText());

		// Compressed image formats are unpacked.
		switch (tagIndex.indexOf(PathUtil.getExtension(fileName).toLowerCase()))
		{
			case 17: // .emz
			case 18: // .wmz
				data = VmlValueFormatter.decompressIfGzipped(data);
				break;
			case 19: // .pcz
				data = VmlValueFormatter.stripHeader(data);
				break;
			default:
				break;
		}

		// Store the bytes with their associated name
		embeddedFiles.put(fileName, internBytes(data));
	}

	/**
	 * Reads the text box content of the given shape.
	 */
	@Override
	public final boolean readTextbox(ShapeBase parent) throws Exception
	{
		while (reader.moveToNextChild("textbox"))
		{
			// Only w:txbxContent children (index 0x14 in tagIndex) are read, through
			// runWithComposite with the shape; the method always returns false.
			switch (tagIndex.indexOf(reader.getLocalName()))
			{
				case 0x14: // w:txbxContent
				{
					ReaderRegistry.getBookmarkReader();
					runWithComposite(parent);
					break;
				}
				default:
					reader.skipElement();
					break;
			}
		}

		return false;
	}

	@Override
	final boolean isAtStoryStart()
	{
		return ignoredElements.containsKey(reader.getNamespaceURI() + reader.getLocalName());
	}

	@Override
	final Footnote getFootnote(int docType, int endnoteId)
	{
		// This parser provides no footnotes or comments, and getFootnote, addComment and
		// getComment each throw IllegalStateException on any call.
		throw new IllegalStateException("Not supposed to call this.");
	}

	@Override
	final void addComment(Comment comment)
	{
		throw new IllegalStateException("Not supposed to call this.");
	}

	@Override
	final Comment getComment(int docType) {
		throw new IllegalStateException("Not supposed to call this.");
	}

	@Override
	final boolean isInsideField()
	{
		return false;
	}

	@Override
	final boolean isPendingFlag()
	{
		return mathAllowed;
	}

	final Map<ListDefinition, String> getStyleIds()
	{
		// Returns the parser's own map rather than a copy, so a caller's changes stay with this
		// parser; getListLevelIds does the same.
		return styleIds;
	}

	final Map<ListLevel, String> getListLevelIds()
	{
		return listLevelIds;
	}

	/*--------------------variable member--------------------*/

	private HashMap<String, byte[]> embeddedFiles = new HashMap<String, byte[]>();

	/**
	 * Filled only by readOleData and keyed by the root entry keys of oledata.mso.
	 */
	private HashMap<String, CompoundFile> oleDocuments = new HashMap<String, CompoundFile>();

	private HashMap<ListDefinition, String> styleIds = new HashMap<ListDefinition, String>();

	private HashMap<ListLevel, String> listLevelIds = new HashMap<ListLevel, String>();

	/**
	 * Used as a set: each key and its value are the same namespace-plus-name string.
	 */
	private HashMap<String, String> ignoredElements = new HashMap<String, String>();

	private boolean mathAllowed;

	/*--------------------member object--------------------*/

	private KnownNamespaceElement reader;

	/**
	 * Despite its name, this is the parser for w:styles.
	 */
	private StylesParser dataTagHandler;

	private WordMlListsReader shapeHandler;

	/*--------------------Constant member--------------------*/

	private static final KeywordTable tagIndex = new KeywordTable(
		"SmartTagType", "DocumentProperties", "CustomDocumentProperties",
		"fonts", "frameset", "lists", "styles", "divs", "docOleData",
		"docSuppData", "shapeDefaults", "bgPict", "docPr", "body",
		"namespaceuri", "name", "binData", ".emz", ".wmz", ".pcz", "txbxContent");
}
