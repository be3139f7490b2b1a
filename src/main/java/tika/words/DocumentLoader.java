package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CharsetMapper;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.StorageNode;
import tika.words.internal.TextEncoding;
import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;
import java.util.Map;

/// <summary>
/// Controls process of document parsing.
/// </summary>
final class DocumentLoader extends WordDocumentReader
{
	/** Initializes new instance */
	DocumentLoader(OleNativeWriter storage, Document document, LoadOptions options, boolean allowMissingObjPool)
			throws Exception
	{
		// initialize base reader
		super(storage, options.getPassword(), options.getWarningCallback());

		this.source = document;

		// initialize content reader
		this.contentReader = new DocumentTreeBuilder(document, getFib().version, getFib().languageId, options);
		this.options = options;
		this.allowMissingPool = allowMissingObjPool;
	}

	/** Loads document for reading from storage */
	final void load() throws Exception
	{
		while (true)
		{
			// ===============================================================
			// Parse document stuff
			// ===============================================================

			// Read fonts
			if (!options.isLevelSet())
				FontTableReader.read(source.getFontInfos(), getFib(), getTableStream(), getWordDocumentStream(),
						options.getWarningCallback());

			// Initialize common structures
			ParseContext parseContext = ParseContext.create(getDataStream(), source.getFontInfos(),
					new NameTable(getFib(), getTableStream()), getFib().version, options.getWarningCallback());
			parseContext.options = options;

			this.paragraphReader = new ParagraphReader2(parseContext);
			this.shapeReader = new NumberingPropsDecoder(parseContext);
			this.charReader = new DocumentPartReader(parseContext);

			// Read drawings records
			Document target = getActiveDocument();

			this.shapeFactory = new DrawingManager(target, options.getWarningCallback());
			shapeFactory.readRecord(getTableStream(), getFib().pointers.drawings.offset,
					getFib().pointers.drawings.length, getWordDocumentStream());

			if (Shape.isRenderable(this.shapeFactory.getBackgroundShape()))
				this.source.setBackgroundShapeRaw(this.shapeFactory.getBackgroundShape());

			if (!options.isLevelSet())
			{
				// Fill styles table
				StyleSheetReader styleSheetReader = new StyleSheetReader(parseContext, source.getStyles());
				styleSheetReader.readStyleDefinitions(getTableStream(), getFib());

				// Read list definitions
				ListTableReader listTableReader = new ListTableReader(parseContext, source.getLists());
				listTableReader.readTables(getFib(), getTableStream());

				// Fill up new numbering list definitions
				target.setNumberingDefinitions(
						NodeUtils.buildListDefinitions(getFib(), getTableStream(), source.getLists()));

				// Remove invalid list references
				listTableReader.removeInvalidLists();

				// Cache style variants
				NodeUtils.applyStyleCache(getFib(), getTableStream(), source.getStyleCache());
			}

			if (source.getNodeType() == 1) // document node
				// Read document properties
				DocumentInfoWriter.readInto(getTableStream(), getFib().pointers.documentProperties, (Document) source,
						parseContext);

			// Read security properties
			source.getThemeHolder().protection.setReadOnlyRecommended(getFib().readOnlyRecommended);

			// Read font table
			if (getFib().pointers.hasFontInfo() && !FileInformationBlock.isWord6Or95(getFib().version))
				target.addFontInfo((new FontInfo2(getFib(), getTableStream(), source.getThemeHolder().fontInfoData)));

			// Read mail merge
			NamedEntryList namedEntryList = new NamedEntryList();

			namedEntryList.readEntries(getTableStream(), getFib().pointers.namedEntries.offset,
					getFib().pointers.namedEntries.length);

			MailMergeReader2 mailMergeReader = new MailMergeReader2();
			mailMergeReader.readMailMerge(getTableStream(), getFib(), namedEntryList,
					source.getThemeHolder().mailMergeSettings);

			// Populate OLE objects
			getOleObjects().applyNamedEntries(namedEntryList, getActiveDocument().getOriginalFileName());

			if (source.getNodeType() == 1) // document node
			{
				// read OLE2 document properties
				DocumentPropertiesWriter docProperties = new DocumentPropertiesWriter(options.getWarningCallback());
				docProperties.readProperties(getStorage().getStorage(),
						getActiveDocument().getBuiltInDocumentProperties(),
						getActiveDocument().getCustomDocumentProperties());
			}

			// ===============================================================
			// Read miscellaneous data
			// ===============================================================
			readDocumentData();
			readAssociatedStrings();
			readStringCount();

			// Read VBA project data
			getTableStream().getBaseStream().seek(getFib().pointers.macroData.offset);
			getActiveDocument().setMacroData(getTableStream().readBytes(getFib().pointers.macroData.length));
			getTableStream().getBaseStream().seek(getFib().pointers.vbaNames.offset);

			MacroDataReader vbaReader = new MacroDataReader();

			if ((getTableStream().getBaseStream().getPosition() < getTableStream().getBaseStream().length())
					&& !FileInformationBlock.isWord6Or95(getFib().version))
				vbaReader.read(getTableStream(), getFib().pointers.vbaNames.length, getActiveDocument());

			byte[] variableNamesChunk = null;

			if (!FileInformationBlock.isWord6Or95(getFib().version))
				variableNamesChunk = DocumentVariables.readVariables(getFib(), getTableStream(), getActiveDocument());

			getActiveDocument().setCompObj(
					getStorage().getStorage().getEntry("\u0001CompObj"));

			getActiveDocument().addMacroStorage(
					getStorage().getStorage().getChildren("Macros"),
					variableNamesChunk);

			if (getActiveDocument().getVbaProject() != null && vbaReader.getVbaNames().size() > 0)
				getActiveDocument().getVbaProject().setVbaNames(vbaReader.getVbaNames());

			if (getFib().signaturePointers.signature.length > 0)
			{
				PartRef signPosition = getFib().signaturePointers.signature;

				getTableStream().getBaseStream().seek(signPosition.offset);
				getActiveDocument().setMacroSignature(
						getTableStream().readBytes(signPosition.length));
			}

			readCompatSettings();

			// Word 6/95 English documents take their text encoding from the
			// locale of the default style
			if (FileInformationBlock.isWord6Or95(getFib().version)
					&& getFib().languageId == 1033)
			{
				RunProperties2 defaultProperties = source.getStyles().getByStyleIdentifier(0).getRunAttrs();

				if ((defaultProperties.has(380)))
					setStringEncoding(TextEncoding.getEncoding(CharsetMapper.fromLocaleId(defaultProperties.getLocaleId())));
			}

			PostProcessor postProcess = new PostProcessor(this);

			postProcess.process();

			if (getFib().version <= 217)
				applySections();

			// Read digital signatures
			NodeUtils.readSignatures(getStorage(),
					getActiveDocument().getDigitalSignatures(), options.getWarningCallback());

			// Read CustomXml storage
			CustomXmlStore.readStore(getStorage(),
					getActiveDocument().getCustomXmlParts(), options.getWarningCallback());

			if (getFib().encryptedLanguageId <= 0)
				// then no need to parse glossary document here
				break;

			glossaryDoc = (Document) source;
			glossaryDoc.setGlossaryDocument(new GlossaryDocument());

			// Reload current document for reading text from glossary document
			reload(getFib().encryptedLanguageId << 9, options.getPassword());
			// Reset current working document to glossary
			this.source = glossaryDoc.getGlossaryDocument();

			// Re-create content reader
			this.contentReader = new DocumentTreeBuilder(glossaryDoc.getGlossaryDocument(),
					getFib().version, getFib().languageId, this.options);
		}
	}

	private void warn(String message, Object... params)
	{
		// Raise warning
		NodeUtils.logWarning(options.getWarningCallback(), 10, message, params);
	}

	private void applySections()
	{
		// Read sections into section provider
		for (Section section : getActiveDocument().getSections())
			source.getThemeHolder().sectionProps.add(section.getSectionAttributes());
	}

	private void readCompatSettings() throws Exception
	{
		if (getFib().rsidPointers.rsids.length == 0)
			return;

		getTableStream().getBaseStream().seek(getFib().rsidPointers.rsids.offset);

		int len = getTableStream().readInt();

		// header values that are skipped
		getTableStream().readInt();
		getTableStream().readInt();
		getTableStream().readInt();
		getTableStream().readInt();
		getTableStream().readInt();

		long remaining = getTableStream().getBaseStream().length() - getTableStream().getBaseStream().getPosition();

		if (len < 0 || len > remaining / 4)
		{
			warn("Invalid revision identifier count.");
			return;
		}

		for (int i = 0; i < len; i++)
			getActiveDocument().getThemeHolder().rsids.add(getTableStream().readInt());
	}

	private void readDocumentData() throws Exception
	{
		if (getFib().themePointers.themeXml.length == 0)
			return;

		getTableStream().getBaseStream().seek(getFib().themePointers.themeXml.offset);

		byte[] data = getTableStream().readBytes(getFib().themePointers.themeXml.length);
		String xml = TextEncoding.getDefault().decode(data);

		source.getThemeHolder().themeXml = xml;
	}

	private void readAssociatedStrings() throws Exception
	{
		if (getFib().pointers.associatedStrings.length == 0)
			return;

		ArrayList<String> assocStrings = new ArrayList<String>();

		StringListWriter.readStringsFromRecord(
				getTableStream(), getFib().pointers.associatedStrings, assocStrings);

		DocumentSettings themeHolder = source.getThemeHolder();
		themeHolder.title = getAssociatedString(assocStrings, 1);

		if (getFib().writeReserved)
			themeHolder.protection
					.setPassword(getAssociatedString(assocStrings, 17));
	}

	private String getAssociatedString(ArrayList<String> assocStrings, int id)
	{
		if (id < 0 || (id > (assocStrings.size() - 1)))
		{
			NodeUtils.logWarning(options.getWarningCallback(), 10,
					"Invalid associated string requested for 0x{0:x4}, replaced with empty string.",
					Integer.valueOf(id));
			return "";
		}

		return assocStrings.get(id);
	}

	private void readStringCount() throws Exception
	{
		if (getFib().pointers.stringList.length == 0)
			return;

		ArrayList<String> result = new ArrayList<String>();

		StringListWriter.readStringsFromRecord(
				getTableStream(), getFib().pointers.stringList, result);

		source.getThemeHolder().associatedStringCount = result.size();
	}

	/** Gets paragraph properties */
	final ShapeAttributes3 getParagraphProperties(int modifiedFc) throws Exception
	{
		int paragraphPos = getPieceTable().findEntryIndex(modifiedFc);

		if (paragraphPos < 0)
			return null;

		PieceDescriptor pieceRecord = getPieceTable().get(paragraphPos);
		ShapeAttributes3 result = new ShapeAttributes3();

		if (pieceRecord.extra != null)
			paragraphReader.readInto(pieceRecord.extra.getData(), result);

		// search for ParagraphSprm at last modified character position
		int paragraphBound = getPieceTable().getOffset(paragraphPos + 1);
		int pieceIndex = getSprmReader().findSprmIndex(paragraphBound - 1);

		if (pieceIndex != -1)
		{
			FixedRecord sprm = getSprmReader().getSprmAt(pieceIndex);

			paragraphReader.readInto(sprm.getSprm().getData(), result);
		}

		return result;
	}

	final boolean isLastEntryEnd()
	{
		if (getPieceTable().size() > 0)
		{
			PieceDescriptor descriptor = getPieceTable()
					.get(getPieceTable().size() - 1);

			if (descriptor.sizeShort == 1)
				return true;
			else
				return false;
		}
		else
			return false;
	}

	final CharacterResult getCharProperties(int textStart, ByteArrayKey props) throws Exception
	{
		int paragraphIndex = getParagraphTable().findIndex(textStart);

		charReader.read(getParagraphTable().get(paragraphIndex), props.getData());

		return new CharacterResult(charReader.getParagraphProperties(),
				charReader.getCharacterProperties(), charReader.getTableInfo());
	}

	/**
	 * Reads run properties at the given position and then applies the given
	 * direct properties on top of them.
	 * 
	 * @param startIndex position to look up
	 * @param key direct properties
	 * @param shapeProps receives run properties
	 * @param charGrpPrl receives additional properties
	 * @return offset of the next entry, or the file size when the table is not valid
	 */
	final int getShapeProperties(int startIndex, ByteArrayKey key, Ref<RunProperties2> shapeProps,
			Ref<TextToken4> charGrpPrl) throws Exception
	{
		shapeProps.set(new RunProperties2());
		charGrpPrl.set(new TextToken4());

		if (!getCharacterProperties().isValid())
			return getFib().fileSize;

		int pieceIndex = getCharacterProperties().findIndex(startIndex);
		ByteArrayValue pieceResult = getCharacterProperties().get(pieceIndex);

		// read stored properties
		shapeReader.readInto(pieceResult.getData(), shapeProps.get(), charGrpPrl.get());

		// read direct properties
		shapeReader.readInto(key.getData(), shapeProps.get(), charGrpPrl.get());

		return getCharacterProperties().getOffset(pieceIndex + 1);
	}

	/**
	 * Returns shape for the given document offset and shape index.
	 * 
	 * @param docOffset document offset
	 * @param shapeIndex index of shape
	 */
	final ShapeBase getShapeBase(int docOffset, int shapeIndex)
	{
		return shapeFactory.getShape(docOffset, shapeIndex);
	}

	final Shape getShape(int shapeId) throws Exception
	{
		return ShapeReader3.parseShape(shapeFactory, getDataStream(), shapeId,
				options.getWarningCallback());
	}

	final OleEmbeddedEntry getOleObject(int objectId) throws Exception
	{
		Iterable objectPool = getStorage().getStorage().getChildren("ObjectPool");

		if (objectPool == null)
		{
			if (allowMissingPool)
				return readOleObjectFromStream(objectId);

			warn("Document 'ObjectPool' stream is missed, OLE objects will be lost.");
			return null;
		}

		for (Map.Entry entry : (Iterable<Map.Entry>) objectPool)
		{
			int entryId = NumberParser.parseHex(MessageFormatter.lastSegment((String) entry.getKey(), '_'));

			if (entryId != Integer.MIN_VALUE && entryId == objectId)
				return new OleEmbeddedEntry(objectId, (StorageNode) entry.getValue());
		}

		warn(MessageFormatter.format("Embedded OLE object data is missed for ObjectID: 0x{0:x4}.",
				Integer.valueOf(objectId)));
		return null;
	}

	private OleEmbeddedEntry readOleObjectFromStream(int objectId) throws Exception
	{
		long storedCursor = getDataStream().getBaseStream().getPosition();

		getDataStream().getBaseStream().seek(objectId);

		// now that the cursor is at the ole object, read OLEObject
		short oleType = getDataStream().readShort();

		if (oleType != 0x08)
		{
			warn("Unrecognized binary data.");
			return null;
		}

		boolean compositeStorage = (getDataStream().readShort() & 1) > 0;
		int oleDataLength = getDataStream().readInt();

		long available = getDataStream().getBaseStream().length() - getDataStream().getBaseStream().getPosition();

		if (oleDataLength < 8 || (long) oleDataLength - 8 > available)
		{
			getDataStream().getBaseStream().seek(storedCursor);
			warn("Unrecognized binary data.");
			return null;
		}

		ByteBuffer2 blob = new ByteBuffer2(getDataStream().readBytes(oleDataLength - 8));

		getDataStream().getBaseStream().seek(storedCursor);

		if (compositeStorage)
			blob = inflateStream(blob);

		return new OleEmbeddedEntry((new OleNativeWriter(blob)).getStorage());
	}

	private static ByteBuffer2 inflateStream(ByteBuffer2 src) throws Exception
	{
		// Skips 4 bytes and inflates remaining stream
		src.seek(4L);

		byte[] data = CollectionUtil.inflateBytes(src, 0, 1);

		src.close();

		return new ByteBuffer2(data);
	}

	final DocumentBase getDocument()
	{
		return source;
	}

	final Document getActiveDocument()
	{
		if (glossaryDoc != null)
			return glossaryDoc;

		return (Document) source;
	}

	final ContentSource getContentReader()
	{
		return contentReader;
	}

	final boolean getReadOnly()
	{
		return readOnly;
	}

	final void setReadOnly(boolean value)
	{
		readOnly = value;
	}

	/** When true a missing OLE object pool is read from the data stream instead */
	private boolean allowMissingPool = false;

	/** Root document node */
	private DocumentBase source;

	/** Glossary document */
	private Document glossaryDoc;

	/** Content reader */
	private ContentSource contentReader;

	/** Paragraph properties reader */
	private ParagraphReader2 paragraphReader;

	/**
	 * Character properties reader
	 */
	private NumberingPropsDecoder shapeReader;

	/**
	 * Reader for paragraph, character and table properties
	 */
	private DocumentPartReader charReader;

	/**
	 * shape drawing object factory
	 */
	private DrawingManager shapeFactory;

	/** Indicates read-only document */
	private boolean readOnly;

	private LoadOptions options;
}
