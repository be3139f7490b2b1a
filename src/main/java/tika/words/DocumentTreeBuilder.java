/*
 * Builds a document node tree from a stream of reader callbacks, using one insertion cursor
 * (mTarget). Push operations append a node and descend into it, and pop operations climb back to
 * the parent. Structural callbacks open sections, bodies, headers, tables, rows, cells,
 * paragraphs, smart tags, footnotes and comments, and the matching close callbacks check the
 * cursor's node type and throw IllegalStateException when nesting is out of sync. Field characters
 * sit on a separate stack, so each field end can be paired with its start and separator. Nodes the
 * cursor cannot hold wait in a pending list until a paragraph is reached, and setTracked runs the
 * document-wide passes for hyperlinks, field code translation and building blocks.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.FileNameUtils;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;
import tika.words.internal.RandomUtil;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class DocumentTreeBuilder
	implements ShapeVisitor2
{
	/**
	 * Initializes new instance of this class.
	 */
	DocumentTreeBuilder(DocumentBase document, int wordVersion, int fileType, LoadOptions loadOptions)
	{
		this.document = document;
		this.wordVersion = wordVersion;
		// Only the low 8 bits are kept, and both the fileType != 9 check and the fieldTranslations
		// lookup use this masked value.
		this.fileType = fileType & 0xFF;
		// Building starts with the document itself as the cursor, so every pushed node nests
		// somewhere below it.
		mTarget = document;
		this.loadOptions = loadOptions;
		// One numbering handler is created per builder and reused for every paragraph of an
		// old-version document.
		paragraphHandler = new NumberingHandler(this.document);
	}

	@Override
	public final void beginDocument()
	{
		// When the level option is set, the style passes are skipped; the same flag also skips the
		// paragraph and table adjustments later on.
		if (loadOptions.isLevelSet())
			return;

		// The paragraph style indent adjustment applies only below version 268, while the
		// per-style normalization below runs for every version.
		if (wordVersion < 268)
		{
			ParaIndentFixer.adjustParagraphStyles(document.getStyles());
		}

		for (Style style : document.getStyles())
		{
			NodeUtils.normalizeStyle(style);
		}
	}

	@Override
	public final void setTracked(boolean value) throws Exception {
		// updateHyperlinks builds its field map from the whole tree, so it only works once all
		// fields have been read.
		if (hyperlinkTargets.size() != 0)
			updateHyperlinks();

		// Old documents of some languages store localized field codes.
		if (wordVersion < 217 && fileType != 9)
			translateFieldCodes();
		// Building-block regrouping runs last because it deep-clones the content between anchors
		// and then replaces all of the document's children.
		if (document.getNodeType() == 31)
		{
			rebuildBuildingBlocks();
		}
	}

	@Override
	public final void addPart(SectionProperties section)
	{
		// The new Section stays the cursor until beginGroup pops it.
		pushNode(new Section(document, section));
	}

	@Override
	public final void beginGroup()
	{
		// The cursor must be a node of type 2, which rebuildBuildingBlocks casts to Section.
		if (mTarget.getNodeType() != 2) throw new IllegalStateException("End of section is out of sync.");

		popNode();
	}

	@Override
	public final void endGroup()
	{
		// Appends a Body under the current node and makes it the cursor.
		pushNode(new Body(document));
	}

	@Override
	public final void beginParagraph() throws Exception {
		// Open rows and cells are unwound, with their rows deleted, until the cursor has type 3,
		// and then that node is popped. No paragraph merge happens here, because closeUntil merges
		// only for types 4 and 18.
		closeUntil(3);
		popNode();
	}

	@Override
	public final void setIndent(int nodeType)
	{
		pushNode(new HeaderFooter(document, nodeType));
	}

	@Override
	public final void endParagraph() throws Exception {
		// Unwinds to type 4 in the same way. If the cursor already has type 4, its trailing
		// paragraph is first merged into the one before it.
		closeUntil(4);
		popNode();
	}

	@Override
	public final void setSpacing(int spacing)
	{
		if (mTarget != document) throw new IllegalStateException(
			"Footnote separators are expected to be processed at the document level.");

		// The separator is stored at index spacing in the document's separator collection and also
		// becomes the cursor, so its content is built inside it.
		IndexedCompositeNode footnote = new IndexedCompositeNode(document, spacing);
		document.getFootnoteSeparators().set(spacing, footnote);
		mTarget = footnote;
	}

	@Override
	public final void endRun() throws Exception {
		// The cursor returns straight to the document rather than to the separator's parent,
		// matching the document-level check in setSpacing.
		mergeIntoPreviousParagraph(mTarget);
		mTarget = document;
	}

	/**
	 * If the last content child is an empty paragraph, it is simply removed. If it has content and
	 * a paragraph precedes it (skipping markers), its children move into that paragraph and it is
	 * removed. If it has content but no paragraph precedes it, it is left in place.
	 */
	private static void mergeIntoPreviousParagraph(CompositeNode cell) throws Exception {
		Node lastChild = cell.getLastContentChild();
		if (lastChild != null && lastChild.getNodeType() == 8)
		{
			Paragraph removedPara = (Paragraph) lastChild;
			if (removedPara.hasChildNodes())
			{
				Node prevPara = removedPara.getPreviousSiblingSkippingMarkers();
				if (prevPara == null || prevPara.getNodeType() != 8)
					return;

				Paragraph dstPara = (Paragraph) prevPara;
				dstPara.insertRangeAfter(dstPara.getNextSibling(), removedPara, dstPara.getLastChild());

				// Each pass moves the current first child, so the children arrive in their
				// original order.
				while (removedPara.hasChildNodes())
					dstPara.appendChild(removedPara.getFirstChild());
			}

			removedPara.remove();
		}
	}

	@Override
	public final void beginRun()
	{
		// The paragraph stays the cursor until writeField closes it.
		pushNode(new Paragraph(document));
	}

	@Override
	public final void writeField(ParagraphProperties mParaProps,
								 PropertyCollection2 reader)
	{
		// Smart tags still open at the paragraph mark are reported and popped one at a time,
		// because endCell pops only a type 27 node. Afterwards the cursor must be the paragraph
		// itself.
		while (mTarget.getNodeType() == 27) {
			writeFootnote(16777216, MessageFormatter.format(
				"Smart tag '{0}' ends after paragraph mark.",
				((SmartTag) mTarget).getElement()));
			endCell();
		}

		if (mTarget.getNodeType() != 8) throw new IllegalStateException("End of paragraph is out of sync.");
		Paragraph paragraph = (Paragraph) mTarget;

		paragraph.setParaAttrs(mParaProps);
		// A list id greater than the document's list count is reset to 0; with 3 lists, id 4
		// becomes 0 while id 3 is kept.
		if (mParaProps.getListId() > paragraph.getDocument().getLists().getCount())
			mParaProps.setListId(0);

		paragraph.setBreakRunAttrs((PropertyCollection2) reader.cloneProps());

		if (!loadOptions.isLevelSet())
		{
			ParaIndentFixer.adjustParagraphAttrs(paragraph);
			// Numbering is applied here only for old-version documents.
			if (DocumentModel.isOldVersion(wordVersion))
				paragraphHandler.apply(mParaProps, false);

			// Revised paragraph properties get the same indent adjustment as the current ones.
			if ((paragraph).hasRevisions() && ((Paragraph) paragraph).getParaAttrs().getRevision() != null)
				ParaIndentFixer.adjustParagraphProps((ParagraphProperties) ((Paragraph) paragraph).getParaAttrs().getRevision().getRevisionProps());
		}

		// popNode flushes pending nodes while the cursor is still this paragraph, so deferred
		// markers land inside it.
		popNode();
	}

	@Override
	public final void writeText(String text, PropertyCollection2 reader)
	{
		// Text runs are appended without the canContain check that appendNode performs.
		mTarget.appendChildInternal(new Run(document, text, reader));
	}

	@Override
	public final void writeChar(char specialChar, PropertyCollection2 reader)
	{
		if (!handleSpecialChar(specialChar, reader))
			mTarget.appendChildInternal(new SpecialChar(document, specialChar, reader));
	}

	private boolean handleSpecialChar(char specialChar, PropertyCollection2 reader)
	{
		boolean isSpecialChar = false;

		switch (specialChar)
		{
			case 0:
				// Character 0 is expanded into the object nodes built from the run properties,
				// appended in order, and no SpecialChar is added for it.
				Node[] ole = NodeUtils.createObjectNodes(document, reader);
				for (int i = 0; i < ole.length; i++) mTarget.appendChildInternal(ole[i]);

				isSpecialChar = true;
				break;
		}

		return isSpecialChar;
	}

	@Override
	public final void writeSymbol(FormFieldProperties attr, PropertyCollection2 reader)
	{
		mTarget.appendChildInternal(new FormField(document, attr, reader));
	}

	@Override
	public final void writeBytes(byte[] bytes)
	{
		// Data is attached only when the top of the field stack is a FieldStart; once a separator
		// has been pushed, the bytes are dropped.
		FieldStart start = tika.words.internal.CollectionUtil.safeCast(fieldStack.peek(), FieldStart.class);
		if (start != null) start.setPendingData(bytes);
	}

	@Override
	public final void writeLink(PropertyCollection2 reader, int fieldType, String url) throws Exception {
		// Field type 1 is stored as type 0.
		if (fieldType == 1) fieldType = 0;
		fixFieldStartPosition();
		FieldStart fieldStart = new FieldStart(document, reader, fieldType);
		mTarget.appendChildInternal(fieldStart);
		// The start is pushed so that the later separator and end can find it.
		fieldStack.push(fieldStart);
		// Only non-empty URLs are recorded, and updateHyperlinks compares them with the field code
		// afterwards.
		if (StringUtil.isNotEmpty(url))
		{
			hyperlinkTargets.put(fieldStart, url);
		}
	}

	/**
	 * Applies when the cursor has children but no content child yet. The leading nodes are moved
	 * out in front of the cursor, or in front of the row or cell when the cursor is the cell's
	 * first significant container. Nothing moves if any of those children is Named with a name
	 * starting with an underscore.
	 */
	private void fixFieldStartPosition() throws Exception {
		Node startNode = mTarget.getFirstChild();

		if (mTarget.getFirstContentChild() != null || startNode == null)
			return;

		for (Node node = startNode; node != null; node = node.getNextSibling())
		{
			if (node instanceof Named && ((Named) node).getName().startsWith("_"))
				return;
		}

		Node mergePoint = mTarget;

		Cell cell = CollectionUtil.safeCast(mTarget.getOutermostParentNode(), Cell.class);
		if (cell != null && cell.getFirstSignificantContainer() == mTarget)
		{
			// In the first cell of a row the nodes go before the row, otherwise before the cell.
			Row row = cell.getParentRow();
			mergePoint = row.getFirstCell() == cell ? row : (Node) cell;
		}

		// Nothing moves if the receiving parent cannot contain the first node.
		if (!mergePoint.getParentNode().canContain(startNode))
			return;


		mergePoint.getParentNode().insertNode(startNode, null, mergePoint);
	}

	@Override
	public final void writeStyle(PropertyCollection2 reader, OleEmbeddedEntry info)
	{
		FieldSeparator separator = new FieldSeparator(document, reader, 0, info);

		// A separator is valid only directly after a start (type 22). If the top is already a
		// separator, or no start is open, the separator is reported and discarded.
		if (!isFieldStackTop(22))
		{
			writeFootnote(16777216, "Invalid field separator without field start occurred.");
			return;
		}

		mTarget.appendChildInternal(separator);
		fieldStack.push(separator);
	}

	@Override
	public final void writeBorder(PropertyCollection2 reader, boolean isLocked, boolean needUpdate, boolean fieldTraced)
		throws Exception {
		FieldEnd fieldEnd = new FieldEnd(document, reader, 0, false);
		fieldEnd.isDirty(needUpdate);
		fieldEnd.isLocked(isLocked);
		fieldEnd.setModified(fieldTraced);
		mTarget.appendChildInternal(fieldEnd);
		// Pops at most one separator and then one start. A field end with no start has its
		// collected parts removed, and no further processing is done.
		FieldParts fieldParts = popFieldContext(fieldEnd);
		if (fieldParts.getStart() == null)
		{
			fieldParts.removeNodes();
			return;
		}

		// A non-zero type computed from the field code that differs from the start's type raises a
		// warning and is kept. Otherwise the start's type is used. For example, start 88 with
		// computed 0 gives 88, while computed 37 warns and gives 37.
		int fieldType = fieldParts.computeFieldType();
		if (fieldType != 0 && fieldType != fieldParts.getStart().getFieldType())
		{
			NodeUtils.warn(getWarningCallback(), 10, "Invalid field type specified while reading DOC file.", new Object[0]);
		} else
			fieldType = fieldParts.getStart().getFieldType();

		// Types whose separator kind is 2 get a synthesized separator placed directly before the
		// end.
		if (fieldParts.getSeparator() == null && FieldTypes.getSeparatorKind(fieldType) == 2)
		{
			fieldParts.setSeparator(new FieldSeparator(document, (PropertyCollection2) reader.cloneProps(), fieldType));
			mTarget.insertBefore(fieldParts.getSeparator(), fieldParts.getEnd());
		}

		fieldParts.setCharFormat(fieldType);
		fieldParts.refreshFlags();

		// The end records whether its field has a separator.
		fieldParts.getEnd().setSeparator(fieldParts.getSeparator() != null);

		Shape shape = findFieldShape(fieldParts.getSeparator());
		NodeUtils.processFieldShape(fieldParts, shape, loadOptions);

		if (shape != null && shape.getShapeType() == 201)
			shape.getAttrCollection().setAttr(508, Boolean.FALSE);
	}

	/**
	 * The separator is checked first because it sits above the start on the stack.
	 */
	private FieldParts popFieldContext(FieldEnd end) {
		FieldParts fieldParts = new FieldParts();
		fieldParts.setEnd(end);

		if (isFieldStackTop(23))
			fieldParts.setSeparator((FieldSeparator) fieldStack.pop());
		if (isFieldStackTop(22))
			fieldParts.setStart((FieldStart) fieldStack.pop());

		return fieldParts;
	}

	/**
	 * Returns false on an empty stack, so callers never peek at an empty stack.
	 */
	private boolean isFieldStackTop(int nodeType) {
		ObjectStack<Node> fieldStack;
		if ((fieldStack = this.fieldStack).size() == 0) return false;

		if (fieldStack.peek().getNodeType() == nodeType) return true;
		return false;
	}

	/**
	 * An embedded shape currently being read takes precedence. Otherwise the first non-ignorable
	 * sibling after the separator is used, but only if it is a Shape.
	 */
	private Shape findFieldShape(FieldSeparator separator) {
		if (m_shapeContainer != null)
			return m_shapeContainer;

		if (separator == null)
			return null;

		Node shapeNode = separator.getNextSibling();
		while (shapeNode != null && NodeUtils.isIgnorableNode(shapeNode))
			shapeNode = shapeNode.getNextSibling();

		return tika.words.internal.CollectionUtil.safeCast(shapeNode, Shape.class);
	}

	@Override
	public final void writeShape(ShapeBase shape) throws Exception {
		if (shape.canHaveImage())
			convertMetafile((Shape) shape);

		// Pinned non-group shapes go into the list bullet collection instead of the tree.
		if (!shape.isGroup() && ((ShapeBase) (shape)).isPinned())
			document.getLists().addBulletShape((Shape) shape);
		else
			mTarget.appendChildInternal(shape);
	}

	private void convertMetafile(Shape shape) throws Exception {
		// Conversion happens only when the option is on and the image has an automatic size; bytes
		// that are not a metafile are left unchanged.
		if (loadOptions.getConvertMetafilesToPng() && shape != null && shape.hasAutoImageSize())
		{
			byte[] content = shape.getImageData().getImageBytes();
			if (EndRecordLocator.isMetafile(content))
				shape.getImageData().setImageBytesInternal(EndRecordLocator.convertToPng(content));
		}
	}

	@Override
	public final void writeInlineShape(Shape shape)
	{
		// The shape becomes the cursor, so the following content lands inside it until
		// writeFloatingShape restores the saved cursor.
		mSaveTarget = mTarget;
		mTarget = shape;

		// Remembering an embedded shape lets a field end inside it find it via findFieldShape.
		if (shape.isEmbeddedType()) m_shapeContainer = shape;
	}

	@Override
	public final void writeFloatingShape(Shape shape) throws Exception {
		// Unwinds to the type 18 node, the shape, before restoring the saved cursor.
		closeUntil(18);

		mTarget = mSaveTarget;
		mSaveTarget = null;

		if (m_shapeContainer != null)
		{
			// Children read into an embedded shape are discarded.
			m_shapeContainer.removeAllChildren();

			if ((m_shapeContainer).isEmbeddedType() &&
				!StringUtil.isNotEmpty(m_shapeContainer.getOleFormat().getProgId()))
			{
				m_shapeContainer.setLayoutOrder(75);
			}

			// Clearing the field stops later field ends from picking up this shape.
			m_shapeContainer = null;
		}
	}

	@Override
	public final void writeList(int nodeType, boolean verticalAlignment, String text, PropertyCollection2 reader) {
		// The Footnote becomes the cursor until endDocument unwinds to type 20 and pops it.
		pushNode(new Footnote(document, nodeType, verticalAlignment, text, reader));
	}

	@Override
	public final void endDocument() throws Exception {
		closeUntil(20);

		popNode();
	}

	@Override
	public final void writeImage(int indweName,
								 int authorName,
								 String parentInitial,
								 String parentAuthor,
								 DateTimeValue parentRawDateTime,
								 PropertyCollection2 reader)
	{
		// The comment is pushed, so its content is built inside it.
		Comment newComment = new Comment(document, reader);
		newComment.setIdInternal(indweName);
		newComment.setInitial(parentInitial);
		newComment.setAuthor(parentAuthor);
		newComment.setRawDateTime(parentRawDateTime);

		newComment.setParentId(authorName);

		pushNode(newComment);
	}

	@Override
	public final void endSection()
	{
		// Pops open rows, cells and tables until the cursor has type 19, then pops that node too.
		// Rows and cells without properties get defaults so later code can read them.
		while (mTarget.getNodeType() != 19)
		{
			switch (mTarget.getNodeType())
			{
				case 6:
					final Row row = (Row) mTarget;
					if (row.getRowProps() == null) row.setRowProps(RowProperties.createDefault());
					popNode();
					break;
				case 7:
					final Cell cell = (Cell) mTarget;
					if (cell.getCellAttrs() == null) cell.setCellAttrs(new CellProperties());
					popNode();
					break;
				case 5:
					popNode();
					break;
			}
		}

		popNode();
	}

	@Override
	public final void setColumns(int id)
	{
		// appendNode may defer the marker until a paragraph is available.
		appendNode(new CommentRangeStart(document, id));
	}

	@Override
	public final void setLevel(int id)
	{
		appendNode(new CommentRangeEnd(document, id));
	}

	@Override
	public final void writeBookmark(String name, int column)
	{
		// The _PictureBullets bookmark is filtered here and in writeComment, so its start and end
		// are dropped together.
		if (!"_PictureBullets".equals(name))
			appendNode(new BookmarkStart(document, name, column));
	}

	@Override
	public final void writeComment(String nextTarget)
	{
		if (!"_PictureBullets".equals(nextTarget))
			appendNode(new BookmarkEnd(document, nextTarget));
	}

	@Override
	public final void writeRangeStart(EditableRangeStart mode)
	{
		((EditableRangeStart) mode).setDocument(document);
		// The document is set before appending so the node belongs to this tree.
		appendNode(mode);
	}

	@Override
	public final void writeRangeEnd(EditableRangeEnd id)
	{
		((EditableRangeEnd) id).setDocument(document);
		appendNode(id);
	}

	@Override
	public final void writeMeta(String name, String style)
	{
		// An empty name creates no building block.
		if (!StringUtil.isNotEmpty(name))
			return;

		GlossaryDocument glossary = (GlossaryDocument) tika.words.internal.CollectionUtil.safeCast(document, GlossaryDocument.class);

		BuildingBlock block = new BuildingBlock(glossary);

		block.setName(name);
		block.setStyle(style);
		block.setCategory("General");
		block.setGallery(1);
		block.setGuidKey(RandomUtil.createGuid(name));

		// The anchor is the cursor at the time of the call. blockAnchors and buildingBlocks stay
		// aligned by index, which rebuildBuildingBlocks relies on.
		tika.words.internal.CollectionUtil.addItem(blockAnchors, (Object) mTarget);
		tika.words.internal.CollectionUtil.addItem(buildingBlocks, (Object) block);
	}

	@Override
	public final void beginTable()
	{
		pushNode(new Table(document));
	}

	@Override
	public final void endTable() throws Exception {
		if (mTarget.getNodeType() != 5)
			throw new IllegalStateException("End of table is out of sync.");

		Table table = (Table) mTarget;

		if (!loadOptions.isLevelSet())
		{
			// Spacing defaults are copied to all rows first, so the checks below see them.
			propagateRowDefaults(table);

			if (hasRowIndent(table))
				normalizeRowIndent(table);

			if (table.getFirstRow() != null && !table.getFirstRow().getRowProps().hasAttr(4005))
				adjustRowSpacing(table);

			if (!table.isParentSection() && allRowsSameWidth(table))
				fixRowWidths(table);
		}

		popNode();
	}

	/**
	 * For each row without attr 4250, sets 4250 to the width attr 5108 when it exceeds table
	 * padding plus attr 5109 plus the row's right padding. For example, padding 108, 5109 = 0,
	 * right padding 108 and width 9000 give 9000 > 216, so 4250 becomes 9000.
	 */
	private static void fixRowWidths(Table table) {
		int padding = table.getRowPadding();

		for (Iterator it$ = table.getRows().iterator(); it$.hasNext(); )
		{
			Row row = (Row) it$.next();
			if (!row.getRowProps().hasAttr(4250))
			{
				int i = (Integer) (Integer) (row.getRowProps().getAttr(5109));
				int width = (Integer) (Integer) (row.getRowProps().getAttr(5108));
				int right = padding + i + row.getRowProps().getRightPadding();
				if (width > 0 && width > right)
					row.getRowProps().setAttr(4250, width);
			}
		}

	}

	/**
	 * Returns false when there are no rows or when a row's formatting differs from the first
	 * row's. Returns true as soon as a row's attr 5108 differs from the first row's, and false
	 * when all of them match.
	 */
	private static boolean allRowsSameWidth(Table table) {
		if (table.getRows().getCount() == 0)
			return false;

		Row firstRow = table.getFirstRow();
		int width = (Integer) (Integer) (firstRow.getRowProps().getAttr(5108));
		for (Iterator it$ = table.getRows().iterator(); it$.hasNext(); )
		{
			Row row = (Row) it$.next();
			if (!row.hasSameFormatting(firstRow))
				return false;
			if (width != (Integer) (Integer) (row.getRowProps().getAttr(5108)))
				return true;
		}

		return false;
	}

	/**
	 * Closes open nodes until the current node has the given node type.
	 */
	private void closeUntil(int nodeType) throws Exception {
		// A merge happens only when the cursor already has the target type and that type is 4 or
		// 18.
		if (mTarget.getNodeType() == nodeType)
		{
			switch (nodeType)
			{
				case 4:
				case 18:
					mergeIntoPreviousParagraph(mTarget);
					break;
			}
		}

		while (mTarget.getNodeType() != nodeType)
			closeStoryNode();
	}

	/**
	 * Unwinds one open table. From a cell it pops to the row, and from a row it stays at the row.
	 * The unfinished row is removed with a warning, then the table is popped and removed if it has
	 * no rows left. Any cursor type other than 5, 6 or 7 throws.
	 */
	private void closeStoryNode() {
		switch (mTarget.getNodeType())
		{
			case 5:
				break;
			case 6:
				Row row = (Row) mTarget;

				popNode();
				writeFootnote(16777216, "EndStory occurred in row, row will be deleted.");
				row.remove();
				break;
			case 7:
				popNode();

				// After the cell is popped, the cursor is its row.
				row = (Row) mTarget;
				popNode();
				writeFootnote(16777216, "EndStory occurred in a cell, row will be deleted.");
				row.remove();
				break;
			default:
				throw new IllegalStateException("End of story is out of sync.");
		}

		Table table = (Table) mTarget;
		popNode();

		// If all rows of the table were deleted above, remove the whole table.
		if (table.getRows().getCount() == 0)
			table.remove();
	}

	/**
	 * Rows without attr 4020 get spacing-before 0. In tables not directly inside a section, their
	 * left indent also drops by 108, so 0 becomes -108.
	 */
	private static void adjustRowSpacing(Table table) {
		for (Iterator it$ = table.getRows().iterator(); it$.hasNext(); )
		{
			Row row = (Row) it$.next();

			if (!row.getRowProps().hasAttr(4020))
			{
				row.getRowProps().setSpacingBefore(0);

				if (!table.isParentSection())
				{
					int left = row.getRowProps().getLeftIndent();
					row.getRowProps().setLeftIndent(left - 108);
				}
			}
			if (!row.getRowProps().hasAttr(4320))
				row.getRowProps().setSpacingAfter(0);
		}

	}

	private static boolean hasRowIndent(Table table) {
		if (table.getRows().getCount() == 0)
			return false;
		RowProperties attrs = table.getRows().get(0).getRowProps();
		return attrs.hasAttr(5102) || attrs.hasAttr(5111);
	}

	/**
	 * Finds the row with the smallest attr 5102 and stores each row's non-zero offset from it in
	 * 4250, or in 4260 when the first row has attr 5111. For example, indents 200, 100 and 300
	 * give minimum 100 and offsets 100, none and 200.
	 */
	private void normalizeRowIndent(Table table) throws Exception {
		Row firstRowWithMinIndent = table.getRows().get(0);
		int minIndent = (Integer) (Integer) (firstRowWithMinIndent.getRowProps().get(5102));
		for (Iterator it$ = table.getRows().iterator(); it$.hasNext(); )
		{
			Row row = (Row) it$.next();
			int indent = (Integer) (Integer) (row.getRowProps().getAttr(5102));
			if (indent < minIndent)
			{
				minIndent = indent;
				firstRowWithMinIndent = row;
			}
		}

		// The padding comes from the minimum row's first cell when that cell has attr 3090, and
		// from the row otherwise.
		int padding = firstRowWithMinIndent.getFirstCell() != null &&
			firstRowWithMinIndent.getFirstCell().getCellAttrs().hasAttr(3090)
			? firstRowWithMinIndent.getFirstCell().getCellAttrs().getLeftPadding()
			: firstRowWithMinIndent.getRowProps().getLeftPadding();
		// Padding plus the minimum indent; for example, 108 + 100 = 208. This value becomes the
		// left indent of every row lacking attr 4340, unless it is 0.
		int indentRightRemainder = padding + (Integer) firstRowWithMinIndent.getRowProps().get(5102);

		boolean borderSet = table.getRows().get(0).getRowProps().hasAttr(5111);
		int indentLeftAttribute = borderSet ? 4260 : 4250;
		for (Iterator it$ = table.getRows().iterator(); it$.hasNext(); )
		{
			Row row = (Row) it$.next();
			RowProperties rowAttrs = row.getRowProps();
			int i = (Integer) (Integer) (rowAttrs.getAttr(5102)) - minIndent;
			if (i != 0)
				rowAttrs.setAttr(indentLeftAttribute, i);

			if (!rowAttrs.hasAttr(4340) && indentRightRemainder != 0)
				rowAttrs.setLeftIndent(indentRightRemainder);

			// When attr 5111 is set, each row also has its cells reversed and their left and right
			// borders swapped.
			if (borderSet)
				applyRowBorders(row);
		}

		if (wordVersion == 193)
		{
			for (Iterator it$ = table.getChildNodes(18, true).iterator(); it$.hasNext(); )
			{
				Shape shape = (Shape) it$.next();
				shape.getAttrCollection().setAttr(944, Boolean.FALSE);
			}
		}
	}

	/**
	 * Every moved cell, and finally the original first cell, has its borders swapped, so each cell
	 * is handled exactly once.
	 */
	private static void applyRowBorders(Row row) throws Exception {

		Cell cell = null;
		Cell leftCell = row.getFirstCell();

		// Reverses the cell order by moving the last cell forward each time.
		while (row.getLastCell() != leftCell)
		{
			Cell rightCell = (Cell) row.insertAfter(row.getLastCell(), cell);
			cell = rightCell;

			applyCellBorders(cell);
		}

		if (leftCell != null)
			applyCellBorders(leftCell);
	}

	private static void applyCellBorders(Cell cell) {
		CellProperties attrs = cell.getCellAttrs();
		resetCellBorders(attrs);
		// Revision properties get the same swap as the current ones.
		if (attrs.hasAttributes()) resetCellBorders((CellProperties) attrs.getRevision().getRevisionProps());
	}

	private static void resetCellBorders(CellProperties attrs) {
		// Both borders are read before any write, so the swap never sees its own result. A side
		// with no border has the opposite key removed; for example, a cell with only a left border
		// ends with a right border and with key 3120 removed.
		Border leftBorder = attrs.getLeftBorder();
		Border rightBorder = attrs.getRightBorder();

		if (leftBorder != null)
			attrs.setRightBorder(leftBorder);
		else
			attrs.remove(3140);

		if (rightBorder != null)
			attrs.setLeftBorder(rightBorder);
		else
			attrs.remove(3120);
	}

	/**
	 * When the first row has direct spacing before or after, every row lacking its own direct
	 * value gets 108. The first row's actual value is not copied.
	 */
	private static void propagateRowDefaults(Table table) {
		if (table.getFirstRow() != null)
		{
			RowProperties firstRow = table.getRows().get(0).getRowProps();
			Object spacingBefore = firstRow.getDirectAttr(4020);
			Object spacingAfter = firstRow.getDirectAttr(4320);

			for (Iterator it$ = table.getRows().iterator(); it$.hasNext(); )
			{
				Row row = (Row) it$.next();

				RowProperties rowAttrs = row.getRowProps();

				if (spacingBefore != null && rowAttrs.getDirectAttr(4020) == null)
					rowAttrs.setSpacingBefore(108);
				if (spacingAfter != null && rowAttrs.getDirectAttr(4320) == null)
					rowAttrs.setSpacingAfter(108);
			}

		}
	}

	@Override
	public final void beginRow()
	{
		pushNode(new Row(document, null));
	}

	@Override
	public final void writeCell(RowProperties rowProps) throws Exception {
		if (mTarget.getNodeType() != 6)
			throw new IllegalStateException("End of row is out of sync.");

		Row row = (Row) mTarget;

		// Cell properties must be assigned before assignCellRevisions, which writes into each
		// cell's attributes.
		if (rowProps.getCellPropsList() != null)
		{
			row.setRowProps(rowProps);

			applyCellProperties(row);

			assignCellRevisions(row);

			row.getRowProps().normalize();

			ParaIndentFixer.normalizeBidi(row.getRowProps());

			// Merged cells are cleared only after their properties are in place, since the check
			// reads the cell's horizontal merge value.
			clearMergedCells(row);

			if (row.getRowProps().hasTextWrapping())
				row.clearParagraphFormats();

			popNode();
		} else
		{
			// A row without cell properties is dropped.
			popNode();
			row.remove();
		}
	}

	/**
	 * Cells with horizontal merge value 2 lose their content. A lone paragraph is emptied;
	 * otherwise the children are replaced by one empty paragraph.
	 */
	private void clearMergedCells(Row row) throws Exception {
		for (Iterator it$ = row.getCells().iterator(); it$.hasNext(); )
		{
			Cell cell = (Cell) it$.next();
			if (cell.getCellAttrs().getHorizontalMerge() == 2)
			{
				if (cell.getChildNodes().getCount() == 1 && cell.getChildNodes().get(0).getNodeType() == 8)
				{
					Paragraph para = (Paragraph) cell.getChildNodes().get(0);
					if (para.hasChildNodes())
						para.getChildNodes().clear();
				} else if (cell.hasChildNodes())
				{
					cell.getChildNodes().clear();
					cell.appendChild(new Paragraph(document));
				}
			}
		}

	}

	/**
	 * Pairs cells with property entries by position. For example, 4 cells and 3 entries leave the
	 * fourth cell to be passed to removeNodesBetween, while 2 cells and 3 entries leave the third
	 * entry unused.
	 */
	private static void applyCellProperties(Row row) {
		TableRows cellProps = row.getRowProps().getCellPropsList();
		Cell cell = row.getFirstCell();

		int i = 0;

		while (cell != null && i < cellProps.getCount())
		{
			cell.setCellAttrs(cellProps.getAt(i));

			cell = (Cell) cell.getNextCompositeNode();
			i++;
		}

		if (cell != null)
			NodeRemover.removeNodesBetween(cell, null);
	}

	/**
	 * Each cell gets a revision built from the matching cell entry of the row revision, with the
	 * row revision's author and date. Without a cell list, attr 10010 is removed instead. A count
	 * mismatch, such as 3 cells and 4 entries, throws after assignment.
	 */
	private static void assignCellRevisions(Row row) {
		if (!row.getRowProps().hasAttributes())
			return;

		RevisionInfo rowRevision = row.getRowProps().getRevision();
		RowProperties cellRevisions = (RowProperties) rowRevision.getRevisionProps();
		TableRows cellRevisionProps = cellRevisions.getCellPropsList();
		if (cellRevisionProps == null)
		{
			row.getRowProps().remove(10010);
			return;
		}

		int i = 0;
		for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode())
		{
			CellProperties cellRevisionAttrs = cellRevisionProps.getAt(i);
			RevisionInfo cellRevisionInfo = new RevisionInfo(cellRevisionAttrs, rowRevision.getAuthor(), rowRevision.getDateTime());
			cell.getCellAttrs().setRevision(cellRevisionInfo);

			i++;
		}

		if (i != cellRevisionProps.getCount()) throw new IllegalStateException("Number of cells does not match the number of cells properties.");
	}

	/**
	 * Moves the content between consecutive building block anchors into the building blocks.
	 */
	private void rebuildBuildingBlocks() throws Exception {
		document.getNodeType();
		// Block i spans from anchor i to anchor i + 1. The last block runs to the end of the
		// document's last section.
		for (int i = 0; i < blockAnchors.size(); i++)
		{
			BuildingBlock currentBlock = buildingBlocks.get(i);
			Node docAnchor = blockAnchors.get(i);
			Node docEndAnchor = i != blockAnchors.size() - 1 ? (CompositeNode) blockAnchors.get(i + 1) : null;

			Section docNode = (Section) docAnchor.getAncestor(2);
			Section docEndNode = docEndAnchor != null ? (Section) docEndAnchor.getAncestor(2) : (Section) document.getLastChild();

			// The top-level node of the section that holds the anchor.
			Node node = findChildBelow(docAnchor, docNode);
			Node endNode = docEndAnchor != null ? findChildBelow(docEndAnchor, docEndNode) : docEndNode.getLastChild();

			if (docEndAnchor == null)
				docEndAnchor = ((CompositeNode) endNode).getLastContentChild();

			// When the span crosses sections, the start section is cloned empty and receives the
			// anchor's node and the rest of its children. Every whole section in between is then
			// deep-cloned into the block.
			if (docNode != docEndNode)
			{
				Section section = (Section) currentBlock.appendChild(docNode.deepClone(false));
				CompositeNode firstPara = (CompositeNode) section.appendChild(node.deepClone(false));
				firstPara.insertRangeAfter(findChildBelow(docAnchor, node), null, null);
				if (node.getNextSibling() != null)
					section.insertRangeAfter(node.getNextSibling(), null, firstPara);

				for (Iterator it$ = ((CompositeNode) docNode).getChildNodes().iterator(); it$.hasNext(); )
				{
					Node child = (Node) it$.next();
					if (child == node) continue;

					section.appendChild(child.deepClone(true));
				}

				docNode = (Section) docNode.getNextSibling();

				node = ((CompositeNode) docEndNode).getFirstChild();
				docAnchor = ((CompositeNode) node).getFirstChild();

				for (; docNode != docEndNode; docNode = (Section) docNode.getNextSibling())
					currentBlock.appendChild(docNode.deepClone(true));
			}

			// The final, or only, section receives a partial first node, the whole middle nodes,
			// and then the end node's content up to the end anchor.
			Section mergedSect = (Section) currentBlock.appendChild(docNode.deepClone(false));
			if (node != endNode)
			{
				CompositeNode firstPara = (CompositeNode) mergedSect.appendChild(node.deepClone(false));
				firstPara.insertRangeAfter(findChildBelow(docAnchor, node), null, null);

				node = node.getNextSibling();

				docAnchor = ((CompositeNode) endNode).getFirstChild();

				for (; node != endNode; node = node.getNextSibling())
					mergedSect.appendChild(node.deepClone(true));
			}

			CompositeNode firstPara = (CompositeNode) mergedSect.appendChild(endNode.deepClone(false));
			firstPara.insertRangeAfter(findChildBelow(docAnchor, node), findChildBelow(docEndAnchor, endNode), null);
		}

		// The document's original children are replaced by the building blocks in collection
		// order.
		document.removeAllChildren();
		for (int i = 0; i < buildingBlocks.size(); i++)
			document.appendChild(buildingBlocks.get(i));
	}

	/**
	 * Climbs to the ancestor whose parent is stopNode, or to the topmost node if stopNode is not
	 * an ancestor. For example, a run in a paragraph under a section yields the paragraph.
	 */
	private static Node findChildBelow(Node lastNode, Node stopNode) {
		if (lastNode == null) return null;

		Node node = lastNode;
		while (node.getParentNode() != null && node.getParentNode() != stopNode)
			node = node.getParentNode();

		return node;
	}

	@Override
	public final void endRow()
	{
		// Appends a Cell to the current row and makes it the cursor.
		pushNode(new Cell(document, null));
	}

	@Override
	public final void beginCell()
	{
		if (mTarget.getNodeType() != 7) throw new IllegalStateException("End of cell is out of sync.");

		popNode();
	}

	@Override
	public final SmartTag getSmartTag()
	{
		// The tag is pushed and returned so the reader can fill it; endCell pops it.
		SmartTag smartTag = new SmartTag(document);
		pushNode(smartTag);
		return smartTag;
	}

	@Override
	public final void endCell()
	{
		// This is a no-op unless the cursor is a smart tag, which lets writeField call it in a
		// loop.
		if (mTarget.getNodeType() != 27)
			return;

		popNode();
	}

	@Override
	public final void writeSubDocument(SubDocument subDoc)
	{
		mTarget.appendChildInternal(subDoc);
	}

	@Override
	public final int getDepth()
	{
		// Returns the field type of the innermost open field character, or 0 when no field is
		// open.
		if (fieldStack.size() > 0)
		{
			final FieldChar fieldChar = (FieldChar) fieldStack.peek();
			return fieldChar.getFieldType();
		}
		return 0;
	}

    @Override
    public final void writeFootnote(int warningSource, String warningMessage) {
        // Warnings are reported only when a callback is configured.
        if (loadOptions.getWarningCallback() != null)
            loadOptions.getWarningCallback().warning(new WarningInfo(warningSource, 10, warningMessage));
    }

	private IWarningCallback getWarningCallback()
	{
		return loadOptions != null ? loadOptions.getWarningCallback() : null;
	}

	/**
	 * Pending nodes are flushed after descending, so a new paragraph receives them at once.
	 */
	private void pushNode(CompositeNode node)
	{
		mTarget.appendChildInternal(node);
		mTarget = node;

		flushPendingNodes();
	}

	private void popNode()
	{
		// Flushing happens before ascending, so pending nodes land in the node being closed if it
		// is a paragraph, or in its last child paragraph.
		flushPendingNodes();
		mTarget = mTarget.getParentNode();
	}

	private void appendNode(Node node)
	{
		if (mTarget.canContain(node))
		{
			mTarget.appendChildInternal(node);
		} else
		{
			// The node cannot be added to the current node; it waits for the next paragraph.
			tika.words.internal.CollectionUtil.addItem(pendingNodes, (Object) node);
		}
	}

	private void flushPendingNodes()
	{
		if (pendingNodes.size() == 0) return;

		// If neither the cursor nor its last child is a paragraph, the list is kept for a later
		// push or pop.
		Node lastNode = mTarget.getNodeType() == 8 ? mTarget : mTarget.getLastChild();

		if (lastNode instanceof Paragraph)
		{
			for (Node childNode : pendingNodes)
				((Paragraph) lastNode).appendChildInternal(childNode);

			pendingNodes.clear();
		}
	}

	/**
	 * Only type 88 starts found in the field map are checked. The first argument is replaced by
	 * the stored URL unless both normalize to the same lowercase URI, and a single warning is
	 * raised if anything changed.
	 */
	private void updateHyperlinks() throws Exception {
		Map map = FieldVisitorBase.collectFieldMap(document);

		boolean result = false;

		for (Map.Entry<FieldStart, String> link : hyperlinkTargets.entrySet())
		{
			FieldStart fieldStart = link.getKey();
			Field field = (Field) tika.words.internal.CollectionUtil.getValue(map, fieldStart);

			if (field != null && fieldStart.getFieldType() == 88)
			{
				String fieldResultUri = link.getValue();

				FieldArgument argument = field.getFieldCode().getArgument(0);
				if (argument != null)
				{
					String instruction = argument.getFormattedText(true);
					if (!isSameUrl(instruction, fieldResultUri))
					{
						field.getFieldCode().setArgument(0, fieldResultUri);
						result = true;
					}
				}
			}
		}

		if (result)
			writeFootnote(16777216, "Hyperlinks were updated.");
	}

	private void translateFieldCodes() throws Exception {
		String[] codes;
		// The translation table is looked up by the masked file type; a type with no entry leaves
		// the fields untouched.
		if ((codes = (String[]) CollectionUtil.getValue((Map) fieldTranslations, (Object) Integer.valueOf(this.fileType))) == null) return;

		boolean result = false;
		ArrayList<Field> allFields = FieldVisitorBase.collectFields(document);

		for (int i = 0; i < allFields.size(); i++)
		{
			Field field = allFields.get(i);

			FieldRange range = field.getCodeRange(0);

			String code = "";
			Run instructionNode = null;

			ArrayList<Run> trackingList = new ArrayList<Run> ();

			// Code runs (type 21) are concatenated until the text changes under translation. The
			// first run then takes the translated text, the later runs are removed, and
			// accumulation restarts. For example, runs "SEI" and "TE" give "SEITE", which becomes
			// "PAGE" in the first run, and the second run is removed.
			for (Node node : range)
			{
				if (node.getNodeType() != 21)
					continue;

				if (instructionNode == null)
				{
					instructionNode = (Run) node;
				} else
					tika.words.internal.CollectionUtil.addItem(trackingList, (Run) node);

				code = MessageFormatter.concat(code, node.getText());

				String translated = translateFieldCode(code, codes);

				if (!MessageFormatter.areEqual(translated, code))
				{
					result = true;
					instructionNode.setText(translated);
					for (Iterator it$ = trackingList.iterator(); it$.hasNext(); )
					{
						Run child = (Run) it$.next();
						child.remove();
					}

					instructionNode = null;
					code = "";
					trackingList.clear();
				}
			}
		}

		if (result)
			writeFootnote(16777216, "Field codes were translated.");
	}

	/**
	 * Each "from;to" pair is applied in order by plain substring replacement, so a later pair can
	 * rewrite an earlier pair's output.
	 */
	private static String translateFieldCode(String s, String[] codes) {
		for (int i = 0; i < codes.length; i++)
		{
			String[] code = MessageFormatter.split(codes[i], ';');
			s = s.replace(code[0], code[1]);
		}

		return s;
	}

	private static boolean isSameUrl(String firstUrl, String secondUr) {
		// Both sides are trimmed, normalized and lowercased, so differences in letter case alone
		// do not count as a change.
		firstUrl = FileNameUtils.normalizeUri(MessageFormatter.trim(firstUrl, new char[]{})).toLowerCase();
		secondUr = FileNameUtils.normalizeUri(MessageFormatter.trim(secondUr, new char[]{})).toLowerCase();

		return MessageFormatter.areEqual(firstUrl, secondUr);
	}

	/**
	 * Stack of the currently open field characters.
	 */
	private ObjectStack<Node> fieldStack = new ObjectStack<Node>();

	/**
	 * Current composite node in the tree which new nodes are inserted into.
	 */
	private CompositeNode mTarget;

	/**
	 * Holds the cursor while a shape is being filled, and is set back to null once
	 * writeFloatingShape restores it.
	 */
	private CompositeNode mSaveTarget;

	/**
	 * The shape currently being read when it is an embedded object.
	 */
	private Shape m_shapeContainer;

	/**
	 * Nodes that could not be added to the current node. They are appended to the
	 * next paragraph that becomes available.
	 */
	private ArrayList<Node> pendingNodes = new ArrayList<Node>();

	/**
	 * Supplies the warning callback, the metafile conversion option and the level flag that skips
	 * the paragraph and table adjustments.
	 */
	private LoadOptions loadOptions;

	/**
	 * The version of the document.
	 */
	private int wordVersion;

	/**
	 * Maps FieldStart of hyperlink fields to their corresponding target URIs.
	 */
	private HashMap<FieldStart, String> hyperlinkTargets = new HashMap<FieldStart, String>();

	/**
	 * Holds the cursor at each writeMeta call, matched by index with buildingBlocks.
	 */
	private ArrayList<CompositeNode> blockAnchors = new ArrayList<CompositeNode>();
	private ArrayList<BuildingBlock> buildingBlocks = new ArrayList<BuildingBlock>();
	private NumberingHandler paragraphHandler;

	/**
	 * Field code translations keyed by masked file type. Each entry is a "localized;canonical"
	 * pair that translateFieldCode splits at the ';'.
	 */
	private static HashMap<Integer, String[]> fieldTranslations = new HashMap<Integer, String[]>();

	static
	{
		tika.words.internal.CollectionUtil.putValue(fieldTranslations, 7, new String[]{
			"SERIENDRUCKFELD;MERGEFIELD",
				"FORMATVERBINDEN;MERGEFORMAT",
				"FORMULARKONTROLLFELD;FORMCHECKBOX",
				"WENN;IF",
				"SEITE;PAGE",
				"ANZPAGEN;NUMPAGES"
		});

		tika.words.internal.CollectionUtil.putValue(fieldTranslations, 12, new String[]{
			"CHAMPFUSION;MERGEFIELD",
				"FUSIONFORMAT;MERGEFORMAT",
				"LIENHYPERTEXTE;HYPERLINK"
		});

		tika.words.internal.CollectionUtil.putValue(fieldTranslations, 10, new String[]{
			"P\u00c1GINA;PAGE",
				"N\u00daMPAGES;NUMPAGES",
				"COMFORMATO;MERGEFORMAT",
				"FORMTEXTO;FORMTEXT"
		});
	}

	/**
	 * Masked to 8 bits in the constructor before any comparison.
	 */
	private int fileType;
}
