/*
 * Turns WordprocessingML revision elements into revision objects that carry the author and date
 * read by CommentInfo from the element under the reader. Insert, delete and move marks become
 * InsertDeleteRevision or MoveRevision objects. They are either stored in run property slots 12 to
 * 15, or opened on builder.moveRangeTracker around the nested content and closed after it.
 * Property-change elements (pPrChange, sectPrChange, tcPrChange and the table and row changes)
 * snapshot the current properties, read the listed ones and attach a RevisionInfo. Every loop
 * walks children with moveToNextChild until the named element closes, dispatches on the
 * ELEMENT_NAMES index and skips the rest.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads the tracked-change elements of WordprocessingML.
 */
final class TrackedChangesHandler {
	/**
	 * Used only by instance methods: this reader handles pPr and rPr, contentReader handles the
	 * nested content of marks, and sectionReader handles sectPr.
	 */
	private ContentStreamFactory paragraphStyleReader;
	private ContentHandler contentReader;
	private SectionReader sectionReader;

	TrackedChangesHandler(ContentStreamFactory paragraphStyleReader, ContentHandler contentReader, SectionReader sectionReader) {
		this.paragraphStyleReader = paragraphStyleReader;
		this.contentReader = contentReader;
		this.sectionReader = sectionReader;
	}

	/**
	 * Content written between open and close carries a kind 0 revision with this element's author
	 * and date. The same attribute object must be passed to close so the pair matches.
	 */
	final void markInsertedRun(XmlDocumentReaderBase builder) throws Exception {
		// Author and date are taken while the reader is still on this element, before beginElement
		// reads its content.
		CommentInfo info = new CommentInfo(builder.getNodeBuilder());

		InsertDeleteRevision revAuthor = new InsertDeleteRevision(0, info.getAuthor(), info.getDate());
		// The mark is open only while beginElement runs, so only content nested in this element
		// carries it and later siblings do not.
		builder.moveRangeTracker.addMark(revAuthor);
		contentReader.beginElement(builder);
		builder.moveRangeTracker.resolveMovedContent(revAuthor);
	}

	/**
	 * Same as markInsertedRun, but with kind 1.
	 */
	final void markDeletedRun(XmlDocumentReaderBase builder) throws Exception {
		CommentInfo info = new CommentInfo(builder.getNodeBuilder());
		InsertDeleteRevision revAuthor = new InsertDeleteRevision(1, info.getAuthor(), info.getDate());
		builder.moveRangeTracker.addMark(revAuthor);
		contentReader.beginElement(builder);
		builder.moveRangeTracker.resolveMovedContent(revAuthor);
	}

	/**
	 * Key 12 with kind 1 is the same slot applyRevisionMark fills for event kind 1. The
	 * CommentInfo is returned so the caller can reuse its author and date.
	 */
	static CommentInfo recordDeletion(XmlReader reader, RunAttrCollection props) {
		CommentInfo info = new CommentInfo(reader);
		InsertDeleteRevision revAuthor = new InsertDeleteRevision(1, info.getAuthor(), info.getDate());
		// Slot 12 holds a deletion and slot 14 an insertion; processCellRevision uses the same
		// pairs.
		props.setLocal(12, revAuthor);
		return info;
	}

	/**
	 * Key 14 with kind 0 is the same slot applyRevisionMark fills for event kind 0.
	 */
	static CommentInfo recordInsertion(XmlReader reader, RunAttrCollection props) {
		CommentInfo info = new CommentInfo(reader);
		InsertDeleteRevision revAuthor = new InsertDeleteRevision(0, info.getAuthor(), info.getDate());
		props.setLocal(14, revAuthor);
		return info;
	}

	/**
	 * Stores a move-from mark in the run properties.
	 */
	static CommentInfo recordMoveFrom(XmlReader reader, RunAttrCollection props) {
		CommentInfo info = new CommentInfo(reader);
		MoveRevision moveInfo = new MoveRevision(0, info.getAuthor(), info.getDate());
		// Move-from uses kind 0 in slot 13, and move-to uses kind 1 in slot 15.
		props.setLocal(13, moveInfo);
		return info;
	}

	/**
	 * Stores a move-to mark in the run properties.
	 */
	static CommentInfo recordMoveTo(XmlReader reader, RunAttrCollection props) {
		CommentInfo info = new CommentInfo(reader);
		MoveRevision moveInfo = new MoveRevision(1, info.getAuthor(), info.getDate());
		props.setLocal(15, moveInfo);
		return info;
	}

	/**
	 * Only pPr children are read, and they are tied to this revision's author and date through
	 * info. Any other child is skipped, so the reader ends at the close of pPrChange.
	 */
	final void processParagraphPropChange(XmlDocumentReaderBase builder, ParagraphAttrCollection paraProps, RunAttrCollection markProps) throws Exception {
		final String revType = "pPrChange";
		XmlReader reader = builder.getNodeBuilder();
		// Read before the loop, because moveToNextChild moves the reader off the pPrChange
		// element.
		CommentInfo info = new CommentInfo(reader);

		// Get paragraph properties from <w:pPr> inside revision rev.
		while (reader.moveToNextChild(revType)) {
			// A name missing from elementNames does not match any case, so it goes to default and
			// is skipped.
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
				case 0 :
					// Both paraProps and markProps are passed, so a pPr inside the change can fill
					// paragraph and mark properties alike.
					paragraphStyleReader.readParagraphProps(builder, paraProps, markProps, info);
					break;
				default :
					reader.skip();
			}
		}
	}

	final void readSectionPropsChange(XmlDocumentReaderBase builder, SectionFormat sectProps) throws Exception {
		final String revType = "sectPrChange";
		XmlReader reader = builder.getNodeBuilder();
		// With no sectPr child the loop only skips, so sectProps is left as it was and no revision
		// is attached.
		CommentInfo info = new CommentInfo(reader);

		while (reader.moveToNextChild(revType)) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
				case 1 :
					// The order is duplicate, clear, read, swap. Clearing stops the old properties
					// from merging with the current ones. After the swap, sectProps holds the
					// current values again and original holds only what sectPrChange listed, which
					// becomes the revision.
					SectionFormat original = ((SectionFormat) sectProps.deepClone());

					// Clear the current attribute collection to read all
					// properties from the WordProcessingML file.
					sectProps.clear();

					sectionReader.processSection(builder, sectProps);
					original.swapWith(sectProps);
					// The RevisionInfo wraps the snapshot holding only the listed properties, with
					// the author and date read before the loop.
					sectProps.setAttrCollection(new RevisionInfo(original, info.getAuthor(), info.getDate()));
					break;
				default :
					reader.skip();
			}
		}
	}

	final void processInsertOrDelete(XmlDocumentReaderBase builder, RunAttrCollection aprops, boolean deleteRevision) throws Exception {
		// Also the end element name, so the body loop stops at the matching close tag.
		String revisionName = deleteRevision ? "del" : "ins";

		XmlReader reader = builder.getNodeBuilder();

		CommentInfo formatRevision;

		// The mark goes into aprops before the body is read, so text read in the body sees slot 12
		// or 14 already set.
		if (deleteRevision)
			formatRevision = recordDeletion(reader, aprops);
		else
			formatRevision = recordInsertion(reader, aprops);

		readRevisionBody(builder, reader, revisionName, aprops, formatRevision);

		// Key 10010 is the key applyRevision clears. Removing it here keeps anything stored under
		// it while reading the body off aprops, while slot 12 or 14 stays.
		aprops.remove(10010);
	}

	final void processRunPropChange(XmlDocumentReaderBase builder, RunAttrCollection attr) throws Exception {
		final String revType = "rPrChange";
		XmlReader reader = builder.getNodeBuilder();

		// No insert or delete slot is set here, and key 10010 is not removed afterwards, unlike
		// processInsertOrDelete.
		CommentInfo info = new CommentInfo(reader);

		readRevisionBody(builder, reader, revType, attr, info);
	}

	/**
	 * Reads children until the end of the revType element. rPr goes into attr with info, t is read
	 * as text with attr, and everything else is skipped.
	 */
	private void readRevisionBody(XmlDocumentReaderBase builder, XmlReader reader, String revType, RunAttrCollection attr, CommentInfo info)
			throws Exception {
		while (reader.moveToNextChild(revType)) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
				case 2 :
					// info is passed along so that run properties read here are tied to this
					// revision's author and date.
					paragraphStyleReader.readRunProps(builder, attr, info);
					break;
				case 3 :
					// Text is read with attr, so it takes whatever revision slots the caller has
					// already placed in attr.
					DocumentReaderFactory.getPartReader().readText(builder, attr);
					break;
				default :
					reader.skip();
			}
		}
	}

	/**
	 * Adds the revision information of a paragraph mark to the paragraph.
	 */
	static void applyDeletedParagraphMark(XmlReader reader, ParagraphAttrCollection activeXDataBuffer) {
		// Each call replaces the paragraph's mark revision with a new object instead of adding to
		// it.
		CommentInfo info = new CommentInfo(reader);
		ListLevelProperties paraListData = new ListLevelProperties();
		paraListData.setAuthor(info.getAuthor());
		paraListData.setDateTime(info.getDate());
		// An inserted numbering (w:ins in w:numPr) is legal numbering, which the writers write back
		// as w:ins.
		paraListData.setLegalNumbering(true);
		// No list source is applied here, and legal numbering is set instead of custom numbering.
		activeXDataBuffer.setListFormat(paraListData);
	}

	/**
	 * Adds the revision information of a paragraph mark to the paragraph.
	 */
	static void applyInsertedParagraphMark(XmlReader reader, ParagraphAttrCollection activeXDataBuffer) {
		CommentInfo info = new CommentInfo(reader);
		ListLevelProperties paraListData = new ListLevelProperties();
		paraListData.setAuthor(info.getAuthor());
		paraListData.setDateTime(info.getDate());

		// Unlike the deleted mark, the inserted mark also takes the list source.
		ContentStreamFactory.applyNumbering(paraListData, info.getListSource());

		// A numbering change keeps the original numbering as custom numbering, written back as
		// w:numberingChange.
		paraListData.setCustomNumbering(true);
		activeXDataBuffer.setListFormat(paraListData);
	}

	static void readRowRevision(XmlDocumentReaderBase builder, PropertyCollection rowProps) {
		// The loop ends at the end tag of the element now under the reader, so this must be called
		// while positioned on that element.
		String revType = builder.getNodeBuilder().getLocalName();
		readRevisionElements(builder, rowProps, revType);
	}

	static void readCellRevision(XmlDocumentReaderBase builder, PropertyCollection rowProps) {
		// Same as readRowRevision: the element name under the reader decides which close tag ends
		// the loop.
		String revType = builder.getNodeBuilder().getLocalName();
		readRevisionElements(builder, rowProps, revType);
	}

	/**
	 * Reads a tcPrChange element.
	 */
	static void processCellChange(XmlDocumentReaderBase builder, CellProperties rowPropsAttrs) throws Exception {
		String revName = "tcPrChange";
		XmlReader reader = builder.getNodeBuilder();
		// One author and date serve every tcPr child of this change.
		CommentInfo info = new CommentInfo(reader);

		while (reader.moveToNextChild(revName)) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
				case 4 : {
					// Same duplicate, clear, read, swap order as in readSectionPropsChange. The
					// revision keeps only the properties listed in tcPrChange.
					WordAttrCollection oldProps = (WordAttrCollection) rowPropsAttrs.deepClone();

					// Clear attributes to read the full properties from the
					// WML file.
					rowPropsAttrs.clear();
					// The run reader fills the cleared collection, so only properties listed in
					// this tcPr reach the snapshot after the swap.
					DocumentReaderFactory.getRunReader().read(builder, rowPropsAttrs);
					oldProps.swapWith(rowPropsAttrs);

					rowPropsAttrs.setAttrCollection(new RevisionInfo(oldProps, info.getAuthor(), info.getDate()));
					break;
				}
				default :
					reader.skip();
			}
		}
	}

	/**
	 * Stores a revision mark of the given kind (0 or 1) in the attributes.
	 */
	static void processCellRevision(XmlDocumentReaderBase builder, WordAttrCollection props, int eventKind) {
		XmlReader reader = builder.getNodeBuilder();
		// CommentInfo is read even when eventKind is neither 0 nor 1 and nothing is stored.
		CommentInfo info = new CommentInfo(reader);
		// Any event kind other than 0 or 1 leaves props unchanged.
		switch (eventKind) {
			case 0 : {
				InsertDeleteRevision formatRevision = new InsertDeleteRevision(eventKind, info.getAuthor(), info.getDate());
				props.setLocal(14, formatRevision);
				break;
			}
			case 1 : {
				InsertDeleteRevision formatRevision = new InsertDeleteRevision(eventKind, info.getAuthor(), info.getDate());
				props.setLocal(12, formatRevision);
				break;
			}
		}
	}

	/**
	 * Shared by readRowRevision and readCellRevision. Every tblPr, tblPrEx or trPr child attaches
	 * a RevisionInfo through applyRevision, all with the same author and date, and each one
	 * replaces the revision set by the one before it.
	 */
	private static void readRevisionElements(XmlDocumentReaderBase builder, PropertyCollection loadData, String revType) {
		XmlReader reader = builder.getNodeBuilder();
		CommentInfo info = new CommentInfo(reader);

		// Read the changed property elements.
		while (reader.moveToNextChild(revType)) {
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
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
					reader.skip();
			}
		}
	}

	private static void applyRevision(XmlDocumentReaderBase builder, PropertyCollection loadData, CommentInfo info, boolean cell) {
		// The copy has its revision cleared, so the revision stored below does not hold an earlier
		// one. loadData is not cleared here, so the values read are laid over its current ones,
		// less key 10010.
		WordAttrCollection rowProps = (WordAttrCollection) loadData.deepClone();
		if (rowProps.getAttrCollection() != null)
			rowProps.remove(10010);
		loadData.remove(10010);

		if (cell)
			TablePropertiesReader.read(builder, loadData);
		else
			RowPropertiesReader.read(builder, loadData);

		// After the swap, loadData holds its pre-read values again. rowProps holds those values
		// with the read ones laid over them. For example, an old width 100 and a listed width 200
		// leave 100 on loadData and 200 in the revision.
		rowProps.swapWith(loadData);

		loadData.setAttrCollection(new RevisionInfo(rowProps, info.getAuthor(), info.getDate()));
	}

	/**
	 * Reads the range mark element.
	 */
	static void beginMoveRange(XmlDocumentReaderBase builder, boolean markDeleteRevision) throws Exception {
		XmlReader reader = builder.getNodeBuilder();
		// An invalid tag returns before any node is inserted or any range is pushed, so nothing is
		// left open.
		CommentInfo info = new CommentInfo(reader);

		// If the ID is invalid, this tag is considered invalid and skipped.
		if (!info.isValid())
			return;

		RangeMarkerNode revSpan;

		// markDeleteRevision true gives a MoveToMarker with move kind 0, and false gives a
		// VisitableLeafNode with kind 1.
		if (markDeleteRevision)
			revSpan = new MoveToMarker(builder.getDocument(), info.getId(), info.getAuthor(), info.getName(), info.getDate(), info
					.getDisplacedByCustomXml());
		else
			revSpan = new VisitableLeafNode(builder.getDocument(), info.getId(), info.getAuthor(), info.getName(), info.getDate(), info
					.getDisplacedByCustomXml());

		// Columns are set only when both are non-negative. A single valid bound is ignored.
		if (info.getColFirst() >= 0 && info.getColLast() >= 0) {
			revSpan.setFirstColumn(info.getColFirst());
			revSpan.setLastColumn(info.getColLast());
		}

		// The marker node is inserted before the range opens, so the marker itself is not inside
		// its own range.
		builder.insertNode(revSpan);

		MoveRevision revAuthor = new MoveRevision(markDeleteRevision ? 0 : 1, info
				.getAuthor(), info.getDate());

		// Range marks open with true, while trackMoveMark opens with false.
		builder.moveRangeTracker.pushRange(revAuthor, true);
	}

	/**
	 * Reads bookmark revision information and creates a bookmark revision span
	 * node.
	 */
	static void endMoveRange(XmlDocumentReaderBase builder, boolean insert) throws Exception {
		XmlReader reader = builder.getNodeBuilder();
		CommentInfo info = new CommentInfo(reader);

		// If the ID is invalid, the tag is considered invalid and skipped.
		if (!info.isValid())
			return;

		IdentifiedNode revSpan;

		// insert true pairs with beginMoveRange called with true: both use kind 0 and the MoveTo
		// node types, so the close can find the range that was opened.
		if (insert)
			revSpan = new MoveToEnd(builder.getDocument(), info.getId(), info.getDisplacedByCustomXml());
		else
			revSpan = new VisitableLeafNodeB(builder.getDocument(), info.getId(), info.getDisplacedByCustomXml());

		int kind = insert ? 0 : 1;
		MoveRevision revAuthor = new MoveRevision(kind, info.getAuthor(), info.getDate());
		// The span node is added only when close returns a non-null author.
		RevisionContainer backup = builder.moveRangeTracker.resolveMovedContent(revAuthor);
		if (backup != null)
			builder.insertNode(revSpan);
	}

	final void markMoveRange(XmlDocumentReaderBase builder, boolean from) throws Exception {
		XmlReader reader = builder.getNodeBuilder();
		CommentInfo info = new CommentInfo(reader);

		// from true gives kind 1 and false gives kind 0.
		int kind = from ? 1 : 0;

		MoveRevision revAuthor = new MoveRevision(kind, info.getAuthor(), info.getDate());
		// Same open, read, close pattern as markInsertedRun, but the range is opened through
		// pushRange with false.
		builder.moveRangeTracker.pushRange(revAuthor, false);
		contentReader.beginElement(builder);
		builder.moveRangeTracker.resolveMovedContent(revAuthor);
	}

	/**
	 * Starts a custom XML range that is marked as deleted or inserted.
	 */
	static void handleCustomXmlDelRange(XmlDocumentReaderBase builder) {
		XmlReader reader = builder.getNodeBuilder();
		// customXmlDelRangeStart gives 1, and any other element name gives 0.
		int lastToken = "customXmlDelRangeStart".equals(reader.getLocalName()) ? 1 : 0;
		CommentInfo info = new CommentInfo(reader);
		InsertDeleteRevision attr = new InsertDeleteRevision(lastToken, info.getAuthor(), info.getDate());
		// Replaces any custom XML range state already set, and it stays in place until clearNode
		// sets null.
		builder.setCurrentState(attr);
	}

	/**
	 * Starts a custom XML range that is marked as moved.
	 */
	static void handleCustomXmlMoveRange(XmlDocumentReaderBase builder) {
		XmlReader reader = builder.getNodeBuilder();
		// customXmlMoveFromRangeStart gives kind 0 and any other name gives 1; the delete range
		// maps the named element to 1 instead.
		int kind = "customXmlMoveFromRangeStart".equals(reader.getLocalName()) ? 0 : 1;
		CommentInfo info = new CommentInfo(reader);
		MoveRevision lastMoveFrom = new MoveRevision(kind, info.getAuthor(), info.getDate());
		builder.setCurrentState(lastMoveFrom);
	}

	/**
	 * Resets the tracking revisions range (deleted/inserted custom XML).
	 */
	static void clearNode(XmlDocumentReaderBase builder) {
		// Setting null ends the current custom XML revision range.
		builder.setCurrentState(null);
	}

	/**
	 * Each name's position is the case number in the switches above. Reordering or inserting a
	 * name changes what every switch reads.
	 */
	private static final KeywordTable ELEMENT_NAMES = new KeywordTable("pPr", "sectPr", "rPr", "t", "tcPr", "tblPr", "tblPrEx", "trPr");
}
