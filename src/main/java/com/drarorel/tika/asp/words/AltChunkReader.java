package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads the alternative format import element(<w:altChunk>) defined by
 * WordprocessingML.
 */
final class AltChunkReader {

	/**
	 * Reads the alternative format import element.
	 */
	static void insertAltChunk(XmlDocumentReaderBase builder) throws Exception {
		// Unknown attributes are reported, not thrown. partId stays empty if there is no id
		// attribute.
		final String altChunk = "altChunk";

		String prefix = "";
		int matchSrc = 0;

		XmlReader reader = builder.getNodeBuilder();

		while (reader.moveToNextAttribute()) {
			switch (altChunkNames.indexOf(reader.getLocalName())) {
				case 0 :
					prefix = reader.getValue();
					break;
				default :
					reader.emitWarning(16777216, 9, reader.getLocalName());
			}
		}

		while (reader.moveToNextChild(altChunk)) {
			switch (altChunkNames.indexOf(reader.getLocalName())) {
				case 1 :
					// A nested altChunk is read in place of the current one.
					insertAltChunk(builder);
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
		AltChunkReader.insertAltChunk((AbstractDocumentReader) builder, prefix, matchSrc);
	}

	/**
	 * Reads the altChunkPr element.
	 */
	private static int readAltChunkPr(XmlReader reader, int matchSrc) {
		final String altChunkPr = "altChunkPr";

		while (reader.moveToNextChild(altChunkPr)) {
			switch (altChunkNames.indexOf(reader.getLocalName())) {
				case 3 :
					// matchSrc is 1 for true and 0 for false, and stays 0 when the element is
					// absent.
					matchSrc = reader.readOnOffValue() ? 1 : 0;
					break;
				default :
					reader.emitWarning(16777216, 9, reader.getLocalName());
			}
		}

		return matchSrc;
	}

	/**
	 * Insert an altChunk element in current position.
	 */
	private static void insertAltChunk(AbstractDocumentReader reader, String altBaseId, int matchSrc) throws Exception {
		// Retrieve the reference for the specified piece of data as relationship
		// ID in the document.
		// The id is resolved to a package part. The chunk's bytes are format-sniffed, and format
		// 255 is skipped.
		byte[] sourceChunk = reader.getFileBytes(altBaseId);

		FileFormatDetector det = new FileFormatDetector();
		FileFormatInfo typeInfo = det.detect(new ByteBuffer2(sourceChunk), null);

		// Chunks of an unknown format are skipped.
		if (typeInfo.getLoadFormat() == LoadFormat.UNKNOWN)
			return;

		Document altChunkDoc = loadChunkDocument(sourceChunk, typeInfo.getLoadFormat(), reader.getDocument(), reader.getLoadOptions(), matchSrc);

		// Taken before prependPendingText, which may insert a run.
		Node trackStart = reader.getCurrentComposite().getLastChild();
		prependPendingText(altChunkDoc, reader);
		// Type 8 is a Paragraph and 28 a StructuredDocumentTag, as the casts below rely on.
		boolean containerPara = reader.getCurrentComposite().getNodeType() == NodeType.PARAGRAPH;
		int containerType = 8;

		// Inside a structured document tag the chunk goes into a new tag.
		if (reader.getCurrentComposite().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG) {
			containerType = 28;
			containerPara = ((StructuredDocumentTag) reader.getCurrentComposite()).getParentNode().getNodeType() == NodeType.PARAGRAPH;
		}

		// The current container.
		CompositeNode isAfter = reader.getCurrentComposite();

		// Close the current container before the chunk container starts.
		if (containerPara)
			reader.popNodeOfType(containerType);

		CompositeNode altChunkContainer;

		switch (containerType) {
			case 28 :
				altChunkContainer = new StructuredDocumentTag(reader.getDocument(), 1);
				break;
			default :
				altChunkContainer = new Paragraph(reader.getDocument());
				break;
		}

		reader.pushCompositeNode(altChunkContainer);

		if (altChunkContainer.getNodeType() == NodeType.PARAGRAPH) {
			reader.trackNode(altChunkContainer);
			Paragraph p = (Paragraph) altChunkContainer;
			reader.setCurrentComposite(p);
		}

		// Reopen a copy of the closed container after the chunk container.
		if (containerPara) {
			// The paragraph is split: the chunk's paragraph sits between the closed original and a
			// deepClone(false) copy that receives the content that follows.
			reader.popNodeOfType(containerType);
			CompositeNode altChunkParentNode = (CompositeNode) isAfter.deepClone(false);
			reader.pushCompositeNode(altChunkParentNode);
		}

		// Outside a paragraph, the new container is left right after entering it.
		if (!containerPara)
			reader.popNodeOfType(containerType);
		// Record the altChunk with its container and loaded document.
		reader.addAltChunk(new AltChunkInsertion(altChunkContainer, trackStart, altChunkDoc, matchSrc, containerPara));
	}

	/**
	 * Loads the document held in the alternative format import element
	 * (<w:altChunk>). HTML chunks may take the styles of the destination
	 * document, depending on matchSrc.
	 */
	private static Document loadChunkDocument(byte[] sourceChunk, int loadFormat, DocumentBase baseDocument, LoadOptions loadOptions, int matchSrc)
			throws Exception {
		ByteBuffer2 stream = new ByteBuffer2(sourceChunk);

		// Formats 50 and 51 are loaded through loadHtml. With matchSrc 0 the destination styles
		// are copied first; with 1 the chunk keeps its own.
		if (loadFormat == LoadFormat.HTML || loadFormat == LoadFormat.MHTML) {
			// Create an empty document and copy the document styles into it.
			Document tempDoc = new Document(false);

			if (matchSrc == 0) {
				tempDoc.getStyles().copyFrom(baseDocument.getStyles());
			}

			HtmlLoadOptions opts = new HtmlLoadOptions(loadOptions);
			opts.setSupportVml(true);

			// For a glossary, the compatibility version comes from its owning document.
			Document baseRealDoc = baseDocument.getNodeType() == NodeType.DOCUMENT ? ((Document) baseDocument) : ((GlossaryDocument) baseDocument)
					.getDocument2();
			// A non-zero version in the base document wins. Otherwise the version from the load
			// options is used.
			if (baseRealDoc.getCompatibilityOptions().getMswVersion() != 0)
				tempDoc.getCompatibilityOptions().setMswVersion(baseRealDoc.getCompatibilityOptions().getMswVersion());
			else
				// Otherwise optimize for the version given in the load options.
				tempDoc.getCompatibilityOptions().optimizeFor(loadOptions.getMswVersion());

			// Finally, read the document.
			tempDoc.loadFromStream(stream, opts);
			return tempDoc;
		} else
			// Read the document from the binary data passed in.
			return new Document(stream, new LoadOptions(loadOptions), false);
	}

	/**
	 * Moves pending text into the first paragraph of the chunk document; when
	 * the chunk does not start with a paragraph, the text is written as a run
	 * at the current position instead.
	 */
	private static void prependPendingText(Document altChunkDoc, XmlDocumentReaderBase reader) throws Exception {
		// An empty buffer needs no work.
		if (reader.getNodeBuilder().getTextBuffer().length() == 0)
			return;

		Node childNode = altChunkDoc.getFirstSection().getBody().getFirstChild();

		// The text is added only if there is a paragraph at the top level of
		// the chunk document.
		if (childNode.getNodeType() == NodeType.PARAGRAPH) {
			String text = reader.getNodeBuilder().getTextBuffer().toString();
			((Paragraph) childNode).prependChild(new Run(altChunkDoc, text, new RunAttrCollection()));

			// Clear the pending text.
			reader.getNodeBuilder().getTextBuffer().setLength(0);
		} else
			DocxContentReader.flushText(reader, new RunAttrCollection());
	}

	private static final KeywordTable altChunkNames = new KeywordTable("id", "altChunk", "altChunkPr", "matchSrc");
}
