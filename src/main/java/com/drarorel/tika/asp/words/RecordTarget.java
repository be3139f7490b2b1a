package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("all")
final class RecordTarget extends BinaryDocumentLoader
{
	private DocumentBase documentBase;
	private Document glossary;

	/** 
	 Creates new instance of the loader.
	 
	 @param fileStream Stream with document data.
	 @param origin Document object which should receive components.
	 @param loadOptions User defined settings for loading document.
	 @param objectPoolFallback Indicates to read OLE object data from the data stream if 'ObjectPool' storage is missing.
	*/
	RecordTarget(com.drarorel.tika.asp.words.internal.PackageKeyStream fileStream, Document origin, LoadOptions loadOptions, boolean objectPoolFallback) throws Exception
	{
		super(fileStream, loadOptions.getPassword(), loadOptions.getWarningCallback());

		this.documentBase = origin;
		this.writer = new com.drarorel.tika.asp.words.DocumentNodeBuilder(origin, getFib().nFib, getFib().langId, loadOptions);
		this.loadOptions = loadOptions;
		this.objectPoolFallback = objectPoolFallback;
	}

	/** 
	 Load whole content of document from different streams.
	*/
	final void loadContent() throws Exception
	{
		while (true)
		{
		if (!loadOptions.hasDocumentMode())
		{
			// Modifying FontInfoCollection accessing properties.
			FontInfoCollection fontInfoCol = documentBase.getFontInfos();

			com.drarorel.tika.asp.words.internal.BinaryReader br = getTableStream();
			com.drarorel.tika.asp.words.internal.BinaryReader br2 = getWordDocumentStream();
			com.drarorel.tika.asp.words.FontTableSerializer.readFontTable(fontInfoCol, getFib(), br, br2, loadOptions.getWarningCallback());
		}

		StringTable tb = new StringTable(getFib(), getTableStream());

		FontInfoCollection fi = documentBase.getFontInfos();
		com.drarorel.tika.asp.words.internal.BinaryReader dataStream = getDataStream();
		LoadContext context = LoadContext.create(dataStream, fi, tb, getFib().nFib, this.loadOptions.getWarningCallback());
		// Transfer load options to context.
		context.loadOptions = this.loadOptions;
		paragraphReader = new PropertyReader(context);
		characterReader = new CharacterSprmHandler(context);
		contentReader = new DocumentContentReader(context);

		com.drarorel.tika.asp.words.Document doc = getOutputDocument();
		drawingManager = new com.drarorel.tika.asp.words.DrawingManager(doc, this.loadOptions.getWarningCallback());
		com.drarorel.tika.asp.words.internal.BinaryReader br4 = getTableStream();
		drawingManager.readShapes(br4, getFib().docInfo.slot17.first, getFib().docInfo.slot17.second, getWordDocumentStream());

		if (Shape.hasVisibleContent(drawingManager.getBackgroundShape()))
		{
			documentBase.setBackgroundShape(drawingManager.getBackgroundShape());
		}

		if (!loadOptions.hasDocumentMode())
		{
			// Modifying StyleCollection accessing properties.
			StyleSheetReader styleReader = new StyleSheetReader(context, documentBase.getStyles());
			styleReader.readStylesheet(getTableStream(), getFib());

			// Modifying ListCollection accessing properties.
			ListReader listReader = new ListReader(context, documentBase.getLists());
			listReader.read(getFib(), getTableStream());

			// Load the web frameset (frames page). A glossary's empty one leaves the main document's.
			Attachment frameset = NodeUtils.readFrameset(getFib(), getTableStream());
			if (frameset != null)
			{
				getOutputDocument().setCompatState(frameset);
			}

			// Remove invalid lists from document.
			listReader.removeInvalidLists();

			NodeUtils.applyRevisionOptions(getFib(), getTableStream(), documentBase.getRevisionOptions());
		}

		// Document variables are read for the main document only.
		byte[] dataToReadHeaderMap = null;
		if (documentBase.getNodeType() == NodeType.DOCUMENT)
		{
			dataToReadHeaderMap = PageRange.readVariables(getFib(), getTableStream(), (com.drarorel.tika.asp.words.Document)documentBase);
		}
		documentBase.getDisplaySettings().writeProtection.setReadOnlyRecommended(getFib().fReadOnly);

		// Check if extended flags need to be saved into the document.
		if (getFib().docInfo.isSlot0NPositive() && !DocumentModel.isWord6Or95(getFib().nFib))
		{
			getOutputDocument().setRoutingSlip(new RoutingSlip(getFib(), getTableStream(), documentBase.getDisplaySettings().routingSlipCodePage));
		}
		FileNameTable styleIndexTable = new FileNameTable();
		styleIndexTable.readSection(getTableStream(), getFib().docInfo.slot1U.first, getFib().docInfo.slot1U.second);

		MailMergeSettingsReader mailMerge = new MailMergeSettingsReader();
		mailMerge.read(getTableStream(), getFib(), styleIndexTable, this.documentBase.getDisplaySettings().mailMergeSettings);

		getStyleTable().appendNames(styleIndexTable, getOutputDocument().getOriginalFileName());

		if (documentBase.getNodeType() == NodeType.DOCUMENT)
		{
			DocumentPropertiesWriter propsWriter = new DocumentPropertiesWriter(this.loadOptions.getWarningCallback());
			propsWriter.read(getFileSystem().getRoot(), getOutputDocument().getBuiltInDocumentProperties(), getOutputDocument().getCustomDocumentProperties());
		}

		readEncoding();

		readStrings();

		readListCount();

			getTableStream().getBaseStream().seek(getFib().docInfo.slot1v.first);
			getOutputDocument().setRawBytes(getTableStream().readBytes(getFib().docInfo.slot1v.second));

			// Move 'TableStream' to given offset.
			getTableStream().getBaseStream().seek(getFib().docInfo.slot1x.first);
			DocumentStructureReader documentReader = new DocumentStructureReader();
			if (getTableStream().getBaseStream().position() < getTableStream().getBaseStream().length() && !DocumentModel.isWord6Or95(getFib().nFib))
			{
				documentReader.read(getTableStream(), getFib().docInfo.slot1x.second, getOutputDocument());
			}

			// Load VBA Project.
			getOutputDocument().setMemoryStream(getFileSystem().getRoot().getStream("\u0001CompObj"));
			getOutputDocument().setVbaProjectFrom(getFileSystem().getRoot().getStorage("Macros"), DocumentModel.isWord6Or95(getFib().nFib) ? null : dataToReadHeaderMap);

			if (getOutputDocument().getVbaProject() != null && documentReader.getVbaNames().size() > 0)
			{
				getOutputDocument().getVbaProject().setPendingStrings(documentReader.getVbaNames());
			}

			// Load additional data block.
			if (getFib().supplementalInfo.seventhFlag.second > 0)
			{
				PartRef embeddedRef = getFib().supplementalInfo.seventhFlag;
				getTableStream().getBaseStream().seek(embeddedRef.first);
				getOutputDocument().setAuxBytes(getTableStream().readBytes(embeddedRef.second));
			}

			// Table of content entries.
			readTocEntries();

			LoadOptions loadOptions = this.loadOptions;

			// For Word6/95 with language id 1033 (English, US), take the default encoding from the locale of the default style.
			RunAttrCollection defaultRunAttrs;
			if (DocumentModel.isWord6Or95(getFib().nFib) && getFib().langId == 1033 && (defaultRunAttrs = documentBase.getStyles().getByStyleIdentifier(0).getRunProps()).containsKey(380))
			{
				setFileKey(com.drarorel.tika.asp.words.internal.Encodings.forLocale(com.drarorel.tika.asp.words.internal.LanguageIds.fromLanguageId(defaultRunAttrs.getLocaleId())));
			}

			DocTextReader textReader = new DocTextReader(this);
			textReader.processText();

			// For Word97 and older formats, the section properties are stored in its original form as they appear in stream.
			if (getFib().nFib <= 217)
			{
				collectSectionProperties();
			}

			NodeUtils.readDigitalSignatures(getFileSystem(), getOutputDocument().getDigitalSignatures(), this.loadOptions.getWarningCallback());

			CustomXmlDataStore.readCustomXmlParts(getFileSystem(), getOutputDocument().getCustomXmlParts(), this.loadOptions.getWarningCallback());

			if (getFib().pnNext <= 0)
			{
				break;
			}

			glossary = (com.drarorel.tika.asp.words.Document)documentBase;
			glossary.setGlossaryDocument(new com.drarorel.tika.asp.words.GlossaryDocument());
			loadSubdocument(getFib().pnNext << 9, this.loadOptions.getPassword());
			documentBase = glossary.getGlossaryDocument();
			writer = new com.drarorel.tika.asp.words.DocumentNodeBuilder(glossary.getGlossaryDocument(), getFib().nFib, getFib().langId, this.loadOptions);
		}
	}

	private void warn(String message, Object ...args)
	{
		NodeUtils.emitWarning(this.loadOptions.getWarningCallback(), 10, message, args);
	}

	private void collectSectionProperties()
	{
		for (Section section : getOutputDocument().getSections())
		{
			documentBase.getDisplaySettings().sectionList.add(section.getSectionProperties());
		}
	}

	private void readTocEntries() throws Exception
	{
		// The RSID table (Plrsid, sixth pair of the 2002 block), as DocumentWriter.writeTabStops writes it.
		if (getFib().checkerInfo.sixthGroup.second == 0)
		{
			return;
		}

		getTableStream().getBaseStream().seek(getFib().checkerInfo.sixthGroup.first);

		int count = getTableStream().readInt32();
		getTableStream().readInt32();
		getTableStream().readInt32();
		getTableStream().readInt32();
		getTableStream().readInt32();
		getTableStream().readInt32();
		for (int i = 0; i < count; i++)
		{
			getOutputDocument().getDisplaySettings().tabStops.add(getTableStream().readInt32());
		}
	}

	private void readEncoding() throws Exception
	{
		if (getFib().autoSummaryInfo.slot18.second == 0)
		{
			return;
		}

		getTableStream().getBaseStream().seek(getFib().autoSummaryInfo.slot18.first);
		byte[] buffer = getTableStream().readBytes(getFib().autoSummaryInfo.slot18.second);
		documentBase.getDisplaySettings().encoding = com.drarorel.tika.asp.words.internal.Encodings.getUnicode().decode(buffer);
	}

	private void readStrings() throws Exception
	{
		if (getFib().docInfo.slot1p.second == 0)
		{
			return;
		}

		ArrayList<String> strings = new ArrayList<String>();
		StringListRecord.readAllFrom(getTableStream(), getFib().docInfo.slot1p, strings);

		com.drarorel.tika.asp.words.DocumentSettings displaySettings = documentBase.getDisplaySettings();

		displaySettings.templatePath = getString(strings, 1);

		if (getFib().fReserved)
		{
			displaySettings.writeProtection.setPassword(getString(strings, 17));
		}
	}

	private String getString(ArrayList<String> strings, int index)
	{
		int indexAsInt = index;
		if (indexAsInt < 0 || indexAsInt > strings.size() - 1)
		{
			NodeUtils.emitWarning(this.loadOptions.getWarningCallback(), 10, "Invalid associated string requested for 0x{0:x4}, replaced with empty string.", index);

			return "";
		}
		return strings.get(index);
	}

	private void readListCount() throws Exception
	{
		if (getFib().docInfo.slot0r.second == 0)
		{
			return;
		}

		ArrayList<String> lists = new ArrayList<String>();
		StringListRecord.readAllFrom(getTableStream(), getFib().docInfo.slot0r, lists);

		documentBase.getDisplaySettings().listCount = lists.size();
	}

	final SectionFormat getParagraphFormat(int fc) throws Exception
	{
		int styleIndex = getStyleSheet().findIndex(fc);
		if (styleIndex < 0)
		{
			return null;
		}

		ExtData style = getStyleSheet().get(styleIndex);
		SectionFormat paragraphProperties = new SectionFormat();
		if (style.extra != null)
		{
			paragraphReader.read(style.extra.getData(), paragraphProperties);
		}

		int endOfStyle = getStyleSheet().getPositionAt(styleIndex + 1);

		int defaultParagraphCharacters = getFontTable().findPieceIndex(endOfStyle - 1);
		if (defaultParagraphCharacters != -1)
		{
			Piece defaultParagraphFont = getFontTable().getPiece(defaultParagraphCharacters);
			paragraphReader.read(defaultParagraphFont.getModifier().getData(), paragraphProperties);
		}

		return paragraphProperties;
	}

	final boolean hasTerminatorStyle()
	{
		if (getStyleSheet().getCount() > 0)
		{
			ExtData styleNode = getStyleSheet().get(getStyleSheet().getCount() - 1);
			return styleNode.secondShort == 1;
		}
		return false;
	}

	final ParagraphState readParagraphState(int fc, ByteData grpprlList) throws Exception
	{
		int index = getParagraphProperties().findIndex(fc);

		contentReader.load(getParagraphProperties().get(index), grpprlList.getData());

			return new ParagraphState(contentReader.getParagraphProps(), contentReader.getDocState(), contentReader.getObjectData());
	}

	final int readCharacterProps(int fc, ByteData prl, Ref<RunAttrCollection> runProperties, Ref<CharacterGrpprlBuffer> charState) throws Exception
	{
		runProperties.set(new RunAttrCollection());
		charState.set(new CharacterGrpprlBuffer());

		if (!getCharacterProperties().isValid())
		{
			return getFib().fcMac;
		}

		int index = getCharacterProperties().findIndex(fc);

		CharacterGrpprl piece = getCharacterProperties().get(index);
		characterReader.readCharacterProperties(piece.getData(), runProperties.get(), charState.get());
		characterReader.readCharacterProperties(prl.getData(), runProperties.get(), charState.get());

		return getCharacterProperties().getPositionAt(index + 1);
	}

	final ShapeBase getShape(int shapeContainer, int shapeIndex)
	{
		return drawingManager.getShape(shapeContainer, shapeIndex);
	}

	final Shape readShape(int picOffset) throws Exception
	{
		return OfficeArtShapeConverter.readShapeRecord(drawingManager, getDataStream(), picOffset, this.loadOptions.getWarningCallback());
	}

	final OleObjectExtractor getOleObject(int objectID) throws Exception
	{
		Iterable objectPool = getFileSystem().getRoot().getStorage("ObjectPool");
		if (objectPool == null)
		{
			if (objectPoolFallback)
			{
				return readEmbeddedObject(objectID);
			}

			warn("Document 'ObjectPool' stream is missed, OLE objects will be lost.");
			return null;
		}

		for (Map.Entry pair : (Iterable<Map.Entry>) objectPool)
		{
			//Storage name has format "_DocumentID"
			var keySplitted = com.drarorel.tika.asp.words.internal.MessageFormatter.substringAfter((String) pair.getKey(), '_');

			int id = com.drarorel.tika.asp.words.internal.IntParser.parse(keySplitted);
			if (id != Integer.MIN_VALUE && id == objectID)
			{
				return new OleObjectExtractor(objectID, (com.drarorel.tika.asp.words.internal.CompoundFile) pair.getValue());
			}
		}

		warn(com.drarorel.tika.asp.words.internal.MessageFormatter.format("Embedded OLE object data is missed for ObjectID: 0x{0:x4}.", objectID));

		return null;
	}

	private OleObjectExtractor readEmbeddedObject(int dataPointer) throws Exception
	{
		// There are eight bytes before data:
		// 1-2 type,
		// 3-4 flags, data can be packed in storage,
		// 5-8 data size.
		long tableCursor = getDataStream().getBaseStream().position();

		getDataStream().getBaseStream().seek(dataPointer, 0);
		short type = getDataStream().readInt16();
		if (type == 8)
		{
			int flags = getDataStream().readInt16() & 1;

			int dataSize = getDataStream().readInt32();
			long available = getDataStream().getBaseStream().length() - getDataStream().getBaseStream().position();
			if (dataSize < 8 || dataSize - 8 > available)
			{
				// Restore current position for further reading.
				getDataStream().getBaseStream().seek(tableCursor, 0);
				warn("Unrecognized binary data.");
				return null;
			}
			com.drarorel.tika.asp.words.internal.ByteBuffer2 buffer = new com.drarorel.tika.asp.words.internal.ByteBuffer2(getDataStream().readBytes(dataSize - 8));

			// Restore current position for further reading.
			getDataStream().getBaseStream().seek(tableCursor, 0);
			return new OleObjectExtractor(new com.drarorel.tika.asp.words.internal.PackageKeyStream(flags > 0 ? readPackedBuffer(buffer) : buffer).getRoot());
		}

		warn("Unrecognized binary data.");

		return null;
	}

	/** 
	 Read packed content of objectpool buffer with compound structures.
	 
	 @param buffer Buffer with packed data.
	 @return Buffer with uncompressed content.
	*/
	private static com.drarorel.tika.asp.words.internal.ByteBuffer2 readPackedBuffer(com.drarorel.tika.asp.words.internal.ByteBuffer2 buffer) throws Exception
	{
		buffer.setPosition(4L);
		byte[] array = com.drarorel.tika.asp.words.internal.NodeUtils.decompress(com.drarorel.tika.asp.words.internal.NodeUtils.readBytes(buffer, 0), 0, 1);
		buffer.close();
		return new com.drarorel.tika.asp.words.internal.ByteBuffer2(array);
	}

	final DocumentBase getDocument()
	{
		return documentBase;
	}

	final com.drarorel.tika.asp.words.Document getOutputDocument()
	{
		if (glossary != null)
		{
			return glossary;
		}
		return (com.drarorel.tika.asp.words.Document)documentBase;
	}

	final OutputWriter getWriter()
	{
		return writer;
	}

	final boolean isPending()
	{
		return pending;
	}

	final void setPending(boolean value)
	{
		pending = value;
	}

	/**
	 * True inside the bookmark "_PictureBullets", where a binary document keeps the pictures of
	 * its picture bullets: set at the bookmark's start, cleared at its end.
	 */
	final boolean isReadOnly()
	{
		return readOnly;
	}

	final void setReadOnly(boolean value)
	{
		readOnly = value;
	}

	private OutputWriter writer;
	private PropertyReader paragraphReader;
	private CharacterSprmHandler characterReader;
	private DocumentContentReader contentReader;
	private com.drarorel.tika.asp.words.DrawingManager drawingManager;
	private boolean pending;
	private boolean readOnly;
	private boolean objectPoolFallback = false;
	private LoadOptions loadOptions;
}
