package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Reads the tracked-change elements of WordprocessingML.
 */
final class RevisionReader {
	private AnnotationReader2 paragraphReader;
	private ContentDispatcher contentReader;
	private SectionPropsReader sectionReader;

	RevisionReader(AnnotationReader2 paragraphReader, ContentDispatcher contentReader, SectionPropsReader sectionReader) {
		this.paragraphReader = paragraphReader;
		this.contentReader = contentReader;
		this.sectionReader = sectionReader;
	}

	/**
	 * Content written between open and close carries a kind 1 revision with this element's author
	 * and date. The same attribute object must be passed to close so the pair matches.
	 */
	final void trackInsert(BaseDocumentBuilder builder) throws Exception {
		CommentInfo info = new CommentInfo(builder.getNodeWriter());

		TypedAttribute revAuthor = new TypedAttribute(1, info.getAuthor(), info.getDate());
		builder.pendingState.open(revAuthor);
		contentReader.write(builder);
		builder.pendingState.close(revAuthor);
	}

	/**
	 * Same as trackInsert, but with kind 0.
	 */
	final void trackDelete(BaseDocumentBuilder builder) throws Exception {
		CommentInfo info = new CommentInfo(builder.getNodeWriter());
		TypedAttribute revAuthor = new TypedAttribute(0, info.getAuthor(), info.getDate());
		builder.pendingState.open(revAuthor);
		contentReader.write(builder);
		builder.pendingState.close(revAuthor);
	}

	/**
	 * Key 14 with kind 0 is the same slot applyRevisionMark fills for event kind 0. The
	 * CommentInfo is returned so the caller can reuse its author and date.
	 */
	static CommentInfo readDeleteMark(ElementReader2 reader, RunProperties2 props) {
		CommentInfo info = new CommentInfo(reader);
		TypedAttribute revAuthor = new TypedAttribute(0, info.getAuthor(), info.getDate());
		props.setAttr(14, revAuthor);
		return info;
	}

	/**
	 * Key 12 with kind 1 is the same slot applyRevisionMark fills for event kind 1.
	 */
	static CommentInfo readInsertMark(ElementReader2 reader, RunProperties2 props) {
		CommentInfo info = new CommentInfo(reader);
		TypedAttribute revAuthor = new TypedAttribute(1, info.getAuthor(), info.getDate());
		props.setAttr(12, revAuthor);
		return info;
	}

	/**
	 * Stores a move-from mark in the run properties.
	 */
	static CommentInfo readMoveFromMark(ElementReader2 reader, RunProperties2 props) {
		CommentInfo info = new CommentInfo(reader);
		ClonableAttribute moveInfo = new ClonableAttribute(0, info.getAuthor(), info.getDate());
		props.setAttr(13, moveInfo);
		return info;
	}

	/**
	 * Stores a move-to mark in the run properties.
	 */
	static CommentInfo readMoveToMark(ElementReader2 reader, RunProperties2 props) {
		CommentInfo info = new CommentInfo(reader);
		ClonableAttribute moveInfo = new ClonableAttribute(1, info.getAuthor(), info.getDate());
		props.setAttr(15, moveInfo);
		return info;
	}

	/**
	 * Only pPr children are read, and they are tied to this revision's author and date through
	 * info. Any other child is skipped, so the reader ends at the close of pPrChange.
	 */
	final void readParagraphPropsChange(BaseDocumentBuilder builder, FrameProperties paraProps, RunProperties2 markProps) throws Exception {
		final String revType = "pPrChange";
		ElementReader2 reader = builder.getNodeWriter();
		CommentInfo info = new CommentInfo(reader);

		// Get paragraph properties from <w:pPr> inside revision rev.
		while (reader.readChildElement(revType)) {
			// A name missing from elementNames does not match any case, so it goes to default and
			// is skipped.
			switch (elementNames.indexOf(reader.getLocalName())) {
				case 0 :
					paragraphReader.readParagraphProps(builder, paraProps, markProps, info);
					break;
				default :
					reader.skipElement();
			}
		}
	}

	final void readSectionPropsChange(BaseDocumentBuilder builder, SectionProperties sectProps) throws Exception {
		final String revType = "sectPrChange";
		ElementReader2 reader = builder.getNodeWriter();
		CommentInfo info = new CommentInfo(reader);

		while (reader.readChildElement(revType)) {
			switch (elementNames.indexOf(reader.getLocalName())) {
				case 1 :
					// The order is duplicate, clear, read, swap. Clearing stops the old properties
					// from merging with the current ones. After the swap, sectProps holds the
					// current values again and original holds only what sectPrChange listed, which
					// becomes the revision.
					SectionProperties original = ((SectionProperties) sectProps.duplicate());

					// Clear the current attribute collection to read all
					// properties from the WordProcessingML file.
					sectProps.clear();

					sectionReader.read(builder, sectProps);
					original.swapWith(sectProps);
					sectProps.setRevision(new RevisionAttr(original, info.getAuthor(), info.getDate()));
					break;
				default :
					reader.skipElement();
			}
		}
	}

	final void readRunRevision(BaseDocumentBuilder builder, RunProperties2 aprops, boolean deleteRevision) throws Exception {
		String revisionName = deleteRevision ? "del" : "ins";

		ElementReader2 reader = builder.getNodeWriter();

		CommentInfo revInfo;

		if (deleteRevision)
			revInfo = readInsertMark(reader, aprops);
		else
			revInfo = readDeleteMark(reader, aprops);

		readRevisionBody(builder, reader, revisionName, aprops, revInfo);

		aprops.remove(10010);
	}

	final void readRunPropsChange(BaseDocumentBuilder builder, RunProperties2 attr) throws Exception {
		final String revType = "rPrChange";
		ElementReader2 reader = builder.getNodeWriter();

		CommentInfo info = new CommentInfo(reader);

		readRevisionBody(builder, reader, revType, attr, info);
	}

	/**
	 * Reads children until the end of the revType element. rPr goes into attr with info, t is read
	 * as text with attr, and everything else is skipped.
	 */
	private void readRevisionBody(BaseDocumentBuilder builder, ElementReader2 reader, String revType, RunProperties2 attr, CommentInfo info)
			throws Exception {
		while (reader.readChildElement(revType)) {
			switch (elementNames.indexOf(reader.getLocalName())) {
				case 2 :
					paragraphReader.readRunProps(builder, attr, info);
					break;
				case 3 :
					ServiceLocator.getTextReader().readText(builder, attr);
					break;
				default :
					reader.skipElement();
			}
		}
	}

	/**
	 * Adds the revision information of a paragraph mark to the paragraph.
	 */
	static void readDeletedParaMark(ElementReader2 reader, FrameProperties oleData) {
		// Each call replaces the paragraph's mark revision with a new object instead of adding to
		// it.
		CommentInfo info = new CommentInfo(reader);
		NumberingAttrs paraListData = new NumberingAttrs();
		paraListData.setAuthor(info.getAuthor());
		paraListData.setDate(info.getDate());
		paraListData.setDeletedMark(true);
		oleData.setMarkRevision(paraListData);
	}

	/**
	 * Adds the revision information of a paragraph mark to the paragraph.
	 */
	static void readInsertedParaMark(ElementReader2 reader, FrameProperties oleData) {
		CommentInfo info = new CommentInfo(reader);
		NumberingAttrs paraListData = new NumberingAttrs();
		paraListData.setAuthor(info.getAuthor());
		paraListData.setDate(info.getDate());

		// Unlike the deleted mark, the inserted mark also takes the list source.
		AnnotationReader2.applyListSource(paraListData, info.getListSource());

		paraListData.setInsertedMark(true);
		oleData.setMarkRevision(paraListData);
	}

	static void readRowRevision(BaseDocumentBuilder builder, RowProperties rowProps) {
		// The loop ends at the end tag of the element now under the reader, so this must be called
		// while positioned on that element.
		String revType = builder.getNodeWriter().getLocalName();
		readRevisionElements(builder, rowProps, revType);
	}

	static void readCellRevision(BaseDocumentBuilder builder, RowProperties rowProps) {
		String revType = builder.getNodeWriter().getLocalName();
		readRevisionElements(builder, rowProps, revType);
	}

	/**
	 * Reads a tcPrChange element.
	 */
	static void readCellPropsChange(BaseDocumentBuilder builder, CellFormat3 rowPropsAttrs) throws Exception {
		String revName = "tcPrChange";
		ElementReader2 reader = builder.getNodeWriter();
		CommentInfo info = new CommentInfo(reader);

		while (reader.readChildElement(revName)) {
			switch (elementNames.indexOf(reader.getLocalName())) {
				case 4 : {
					// Same duplicate, clear, read, swap order as in readSectionPropsChange. The
					// revision keeps only the properties listed in tcPrChange.
					WordAttrCollection oldProps = (WordAttrCollection) rowPropsAttrs.duplicate();

					// Clear attributes to read the full properties from the
					// WML file.
					rowPropsAttrs.clear();
					ServiceLocator.getCellPropsReader().read(builder, rowPropsAttrs);
					oldProps.swapWith(rowPropsAttrs);

					rowPropsAttrs.setRevision(new RevisionAttr(oldProps, info.getAuthor(), info.getDate()));
					break;
				}
				default :
					reader.skipElement();
			}
		}
	}

	/**
	 * Stores a revision mark of the given kind (0 or 1) in the attributes.
	 */
	static void applyRevisionMark(BaseDocumentBuilder builder, WordAttrCollection props, int eventKind) {
		ElementReader2 reader = builder.getNodeWriter();
		CommentInfo info = new CommentInfo(reader);
		// Any event kind other than 0 or 1 leaves props unchanged.
		switch (eventKind) {
			case 0 : {
				TypedAttribute revInfo = new TypedAttribute(eventKind, info.getAuthor(), info.getDate());
				props.setAttr(14, revInfo);
				break;
			}
			case 1 : {
				TypedAttribute revInfo = new TypedAttribute(eventKind, info.getAuthor(), info.getDate());
				props.setAttr(12, revInfo);
				break;
			}
		}
	}

	private static void readRevisionElements(BaseDocumentBuilder builder, RowProperties loadData, String revType) {
		ElementReader2 reader = builder.getNodeWriter();
		CommentInfo info = new CommentInfo(reader);

		// Read the changed property elements.
		while (reader.readChildElement(revType)) {
			switch (elementNames.indexOf(reader.getLocalName())) {
				// tblPr and tblPrEx both pass cell as true, which reads with
				// TablePropertiesReader. trPr reads with RowPropertiesReader.
				case 5 :
				case 6 :
					applyRevision(builder, loadData, info, true);
					break;
				case 7 :
					applyRevision(builder, loadData, info, false);
					break;
				default :
					reader.skipElement();
			}
		}
	}

	private static void applyRevision(BaseDocumentBuilder builder, RowProperties loadData, CommentInfo info, boolean cell) {
		// The copy has its revision cleared, so the revision stored below does not hold an earlier
		// one. loadData is not cleared here, so the values read are laid over its current ones,
		// less key 10010.
		WordAttrCollection rowProps = (WordAttrCollection) loadData.duplicate();
		if (rowProps.hasRevision())
			rowProps.clearRevision();
		loadData.remove(10010);

		if (cell)
			TablePropertiesReader.read(builder, loadData);
		else
			RowPropertiesReader.read(builder, loadData);

		rowProps.swapWith(loadData);

		loadData.setRevision(new RevisionAttr(rowProps, info.getAuthor(), info.getDate()));
	}

	/**
	 * Reads the range mark element.
	 */
	static void readRangeMark(BaseDocumentBuilder builder, boolean markDeleted) throws Exception {
		ElementReader2 reader = builder.getNodeWriter();
		CommentInfo info = new CommentInfo(reader);

		// If the ID is invalid, this tag is considered invalid and skipped.
		if (!info.isValid())
			return;

		AnnotatedNode revSpan;

		if (markDeleted)
			revSpan = new DeletedRangeMark(builder.getDocument(), info.getId(), info.getAuthor(), info.getName(), info.getDate(), info
					.getDisplacedByCustomXml());
		else
			revSpan = new InsertedRangeMark(builder.getDocument(), info.getId(), info.getAuthor(), info.getName(), info.getDate(), info
					.getDisplacedByCustomXml());

		// Columns are set only when both are non-negative. A single valid bound is ignored.
		if (info.getColFirst() >= 0 && info.getColLast() >= 0) {
			revSpan.setFirstColumn(info.getColFirst());
			revSpan.setLastColumn(info.getColLast());
		}

		builder.addNode(revSpan);

		ClonableAttribute revAuthor = new ClonableAttribute(markDeleted ? 0 : 1, info
				.getAuthor(), info.getDate());

		// Range marks open with true, while trackMoveMark opens with false.
		builder.pendingState.openMove(revAuthor, true);
	}

	/**
	 * Reads bookmark revision information and creates a bookmark revision span
	 * node.
	 */
	static void readBookmarkMark(BaseDocumentBuilder builder, boolean insert) throws Exception {
		ElementReader2 reader = builder.getNodeWriter();
		CommentInfo info = new CommentInfo(reader);

		// If the ID is invalid, the tag is considered invalid and skipped.
		if (!info.isValid())
			return;

		IdentifiedNode2 revSpan;

		if (insert)
			revSpan = new InsertedPointMark(builder.getDocument(), info.getId(), info.getDisplacedByCustomXml());
		else
			revSpan = new DeletedPointMark(builder.getDocument(), info.getId(), info.getDisplacedByCustomXml());

		int kind = insert ? 0 : 1;
		ClonableAttribute revAuthor = new ClonableAttribute(kind, info.getAuthor(), info.getDate());
		// The span node is added only when close returns a non-null author.
		RevisionAuthor backup = builder.pendingState.close(revAuthor);
		if (backup != null)
			builder.addNode(revSpan);
	}

	final void trackMoveMark(BaseDocumentBuilder builder, boolean from) throws Exception {
		ElementReader2 reader = builder.getNodeWriter();
		CommentInfo info = new CommentInfo(reader);

		int kind = from ? 1 : 0;

		ClonableAttribute revAuthor = new ClonableAttribute(kind, info.getAuthor(), info.getDate());
		builder.pendingState.openMove(revAuthor, false);
		contentReader.write(builder);
		builder.pendingState.close(revAuthor);
	}

	/**
	 * Starts a custom XML range that is marked as deleted or inserted.
	 */
	static void readCustomXmlDeleteStart(BaseDocumentBuilder builder) {
		ElementReader2 reader = builder.getNodeWriter();
		// customXmlDelRangeStart gives 1, and any other element name gives 0.
		int lastToken = "customXmlDelRangeStart".equals(reader.getLocalName()) ? 1 : 0;
		CommentInfo info = new CommentInfo(reader);
		TypedAttribute attr = new TypedAttribute(lastToken, info.getAuthor(), info.getDate());
		builder.setCustomXmlRevision(attr);
	}

	/**
	 * Starts a custom XML range that is marked as moved.
	 */
	static void readCustomXmlMoveFromStart(BaseDocumentBuilder builder) {
		ElementReader2 reader = builder.getNodeWriter();
		int kind = "customXmlMoveFromRangeStart".equals(reader.getLocalName()) ? 0 : 1;
		CommentInfo info = new CommentInfo(reader);
		ClonableAttribute lastMoveFrom = new ClonableAttribute(kind, info.getAuthor(), info.getDate());
		builder.setCustomXmlRevision(lastMoveFrom);
	}

	/**
	 * Resets the tracking revisions range (deleted/inserted custom XML).
	 */
	static void clearCurrentNode(BaseDocumentBuilder builder) {
		// Setting null ends the current custom XML revision range.
		builder.setCustomXmlRevision(null);
	}

	/**
	 * Each name's position is the case number in the switches above. Reordering or inserting a
	 * name changes what every switch reads.
	 */
	private static final KeywordTable elementNames = new KeywordTable("pPr", "sectPr", "rPr", "t", "tcPr", "tblPr", "tblPrEx", "trPr");
}
