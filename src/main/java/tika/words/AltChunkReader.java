package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.KeywordTable;
import tika.words.internal.PackagePart;

/**
 * Reads the alternative format import element(<w:altChunk>) defined by
 * WordprocessingML.
 */
final class AltChunkReader {

	/**
	 * Reads the alternative format import element.
	 */
	static void loadAltChunk(BaseDocumentBuilder builder) throws Exception {
		// Unknown attributes are reported, not thrown. partId stays empty if there is no id
		// attribute.
		final String altChunk = "altChunk";

		String partId = "";
		int matchSrc = 0;

		ElementReader2 reader = builder.getNodeWriter();

		while (reader.readNextAttribute()) {
			switch (altChunkNames.indexOf(reader.getLocalName())) {
				case 0 :
					partId = reader.getValue();
					break;
				default :
					reader.reportUnexpected(16777216, 9, reader.getLocalName());
			}
		}

		while (reader.readChildElement(altChunk)) {
			switch (altChunkNames.indexOf(reader.getLocalName())) {
				case 1 :
					// A nested altChunk is read in place of the current one.
					loadAltChunk(builder);
					// Returning here drops the outer partId and matchSrc, so only the nested chunk
					// is inserted.
					return;
				case 2 :
					matchSrc = readAltChunkPr(reader, matchSrc);
					break;
				default :
					reader.skipElement();
			}
		}

		// Add an altChunk element in the current position
		AltChunkReader.insertAltChunk((DocumentReaderBase) builder, partId, matchSrc);
	}

	/**
	 * Reads the altChunkPr element.
	 */
	private static int readAltChunkPr(ElementReader2 reader, int matchSrc) {
		final String altChunkPr = "altChunkPr";

		while (reader.readChildElement(altChunkPr)) {
			switch (altChunkNames.indexOf(reader.getLocalName())) {
				case 3 :
					// matchSrc is 1 for true and 0 for false, and stays 0 when the element is
					// absent.
					matchSrc = reader.getBooleanValue() ? 1 : 0;
					break;
				default :
					reader.reportUnexpected(16777216, 9, reader.getLocalName());
			}
		}

		return matchSrc;
	}

	/**
	 * Insert an altChunk element in current position.
	 */
	private static void insertAltChunk(DocumentReaderBase reader, String altBaseId, int matchSrc) throws Exception {
		// Retrieve the reference for the specified piece of data as relationship
		// ID in the document.
		String srcUrn = reader.resolveRelationship(altBaseId);

		// The id is resolved to a package part. The chunk's bytes are format-sniffed, and format
		// 255 is skipped.
		PackagePart packagePart = reader.getPart(srcUrn);

		// Get the matching file's stream.
		byte[] chunk = packagePart.getStream().toByteArray();

		FileFormatDetector detector = new FileFormatDetector();
		FileFormatInfo typeInfo = detector.detect(new ByteBuffer2(chunk), null);

		// Chunks of an unknown format are skipped.
		if (typeInfo.getLoadFormat() == 255)
			return;

		Document altChunkDoc = loadChunkDocument(chunk, typeInfo.getLoadFormat(), reader.getDocument(), reader.getLoadOptions(), matchSrc);

		// Taken before prependPendingText, which may insert a paragraph.
		Node trackStart = reader.getCurrentNode().getLastChild();
		prependPendingText(altChunkDoc, reader);
		// Type 8 is a Paragraph and 28 a StructuredDocumentTag, as the casts below rely on.
		boolean containerPara = reader.getCurrentNode().getNodeType() == 8;
		int containerType = 8;

		// Inside a structured document tag the chunk goes into a new tag.
		if (reader.getCurrentNode().getNodeType() == 28) {
			containerType = 28;
			containerPara = ((StructuredDocumentTag) reader.getCurrentNode()).getParentNode().getNodeType() == 8;
		}

		// The current container.
		CompositeNode insertAfter = reader.getCurrentNode();

		// Close the current container before the chunk container starts.
		if (containerPara)
			reader.leaveNode(containerType);

		CompositeNode altChunkContainer;

		switch (containerType) {
			case 28 :
				altChunkContainer = new StructuredDocumentTag(reader.getDocument(), 1);
				break;
			default :
				altChunkContainer = new Paragraph(reader.getDocument());
				break;
		}

		reader.enterNode(altChunkContainer);

		if (altChunkContainer.getNodeType() == 8) {
			reader.trackNode(altChunkContainer);
			Paragraph p = (Paragraph) altChunkContainer;
			reader.getNodeWriter().setCurrentNode(p);
		}

		// Reopen a copy of the closed container after the chunk container.
		if (containerPara) {
			// The paragraph is split: the chunk's paragraph sits between the closed original and a
			// deepClone(false) copy that receives the content that follows.
			reader.leaveNode(containerType);
			CompositeNode altChunkParentNode = (CompositeNode) insertAfter.deepClone(false);
			reader.enterNode(altChunkParentNode);
		}

		// Outside a paragraph, the new container is left right after entering it.
		if (!containerPara)
			reader.leaveNode(containerType);
		// Record the altChunk with its container and loaded document.
		reader.addAltChunk(new AltChunkInfo(altChunkContainer, trackStart, altChunkDoc, matchSrc, containerPara));
	}

	/**
	 * Loads the document held in the alternative format import element
	 * (<w:altChunk>). HTML chunks may take the styles of the destination
	 * document, depending on matchSrc.
	 */
	private static Document loadChunkDocument(byte[] chunk, int loadFormat, DocumentBase baseDocument, LoadOptions loadOptions, int matchSrc)
			throws Exception {
		ByteBuffer2 stream = new ByteBuffer2(chunk);

		// Formats 50 and 51 are loaded through loadHtml. With matchSrc 0 the destination styles
		// are copied first; with 1 the chunk keeps its own.
		if (loadFormat == 50 || loadFormat == 51) {
			// Create an empty document and copy the document styles into it.
			Document tempDoc = new Document(false);

			if (matchSrc == 0) {
				baseDocument.getStyles().getLinkedStyles().copyTo(tempDoc.getStyles().getLinkedStyles());

				baseDocument.getStyles().getUnlinkedStyles().copyTo(tempDoc.getStyles().getUnlinkedStyles());
			}

			HtmlLoadOptions htmlLoadOptions = new HtmlLoadOptions(loadOptions);
			htmlLoadOptions.setVmlDetected(true);

			// For a glossary, the compatibility version comes from its owning document.
			Document baseRealDoc = baseDocument.getNodeType() == 1 ? ((Document) baseDocument) : ((GlossaryDocument) baseDocument)
					.getDocument2();
			// A non-zero version in the base document wins. Otherwise the version from the load
			// options is used.
			if (baseRealDoc.getCompatibilityOptions().getMswVersion() != 0)
				tempDoc.getCompatibilityOptions().setMswVersion(baseRealDoc.getCompatibilityOptions().getMswVersion());
			else
				// Otherwise optimize for the version given in the load options.
				tempDoc.getCompatibilityOptions().optimizeFor(loadOptions.getMswVersion());

			// Finally, read the document.
			tempDoc.loadHtml(stream, htmlLoadOptions);
			return tempDoc;
		} else
			// Read the document from the binary data passed in.
			return new Document(stream, new LoadOptions(loadOptions), false);
	}

	/**
	 * Moves pending text into the first paragraph of the chunk document; when
	 * the chunk does not start with a paragraph, a paragraph is inserted
	 * instead.
	 */
	private static void prependPendingText(Document altChunkDoc, BaseDocumentBuilder reader) throws Exception {
		// An empty buffer needs no work.
		if (reader.getNodeWriter().getTextBuffer().length() == 0)
			return;

		Paragraph firstPara;
		Node firstChild = ((Document) altChunkDoc).getFirstSection().getBody().getFirstContentChild();

		// The text is added only if there is a paragraph at the top level of
		// the chunk document.
		firstPara = (firstChild.getNodeType() == 8) ? (Paragraph) firstChild : null;

		if (firstPara != null) {
			String content = reader.getNodeWriter().getTextBuffer().toString();
			Run run = new Run(altChunkDoc, content, new RunProperties2());
			firstPara.prependChild(run);

			// Clear the pending text.
			reader.getNodeWriter().getTextBuffer().setLength(0);
		} else
			((DocumentReaderBase) reader).insertParagraph(reader.getDocument());
	}

	private static final KeywordTable altChunkNames = new KeywordTable("id", "altChunk", "altChunkPr", "matchSrc");
}
