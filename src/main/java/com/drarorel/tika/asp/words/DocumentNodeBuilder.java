package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.GuidUtil;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class DocumentNodeBuilder implements OutputWriter {

	private DocumentBase document;
	private int codePage;
	private CompositeNode currentNode;
	private Shape pendingShape;
	private CompositeNode savedNode;
	private ObjectStack<Node> fieldStack = new ObjectStack<Node>();
	private ArrayList<Node> pendingNodes = new ArrayList<Node>();
	private LoadOptions loadOptions;

	private int documentVersion;
	private HashMap<FieldStart, String> fieldTranslations = new HashMap<FieldStart, String>();
	private ArrayList<CompositeNode> buildingBlockAnchors = new ArrayList<CompositeNode>();
	private ArrayList<BuildingBlock> buildingBlocks = new ArrayList<BuildingBlock>();
	private ListNumbering revisionTracker;
	private static HashMap<Integer, String[]> fieldTranslationsTable;

	DocumentNodeBuilder(DocumentBase doc, int documentVersion, int encoding,
			LoadOptions loadOptions) {
		document = doc;
		this.documentVersion = documentVersion;
		codePage = encoding & 0xFF;
		currentNode = doc;
		this.loadOptions = loadOptions;

		revisionTracker = new ListNumbering(document);
	}

	@Override
	public final void beginBlock() {
		if (loadOptions.hasDocumentMode()) {
			return;
		}

		if (documentVersion < 268) {
			ParagraphDefaults.applyToStyles(document.getStyles());
		}

		for (Style style : document.getStyles()) {
			NodeUtils.applyStyleDefaults(style);
		}
	}

	@Override
	public final void setTrack(boolean value) throws Exception {	
		if (fieldTranslations.size() != 0) {
			updateHyperlinks();
		}

		if (documentVersion < 217 && codePage != 9) {
			translateFieldCodes();
		}

		if (document.getNodeType() == NodeType.GLOSSARY_DOCUMENT) {
			rebuildSections();
		}
	}	
	
	private void rebuildSections() throws Exception {
		document.getNodeType();

		for (int i = 0; i < buildingBlockAnchors.size(); i++) {
			BuildingBlock block = buildingBlocks.get(i);

			// Find a pair of nodes that mark the beginning of the current and
			// the next segment.
			Node beginAnchor = buildingBlockAnchors.get(i);
			Node endAnchor;

			if (i != buildingBlockAnchors.size() - 1) {
				endAnchor = buildingBlockAnchors.get(i + 1);
			} else {
				endAnchor = null;
			}

			Section beginSection = (Section) beginAnchor.getAncestor(NodeType.SECTION);
			Section endSection = endAnchor != null ? (Section) endAnchor
					.getAncestor(NodeType.SECTION) : (Section) document.getLastChild();
			// Child of section node is either body, header or footer.
			Node beginNode = findChildUnder(beginAnchor, beginSection);
			Node endNode = endAnchor != null ? findChildUnder(endAnchor, endSection)
					: endSection.getLastChild();
			if (endAnchor == null) {
				endAnchor = ((CompositeNode) endNode).getLastSignificantChild();
			}

			if (beginSection != endSection) {
				// Create a copy of the beginning section.
				Section section = (Section) block.appendChild(beginSection
						.deepClone(false));
				CompositeNode body = (CompositeNode) section.appendChild(beginNode
						.deepClone(false));
				body.moveRangeAfter(findChildUnder(beginAnchor, beginNode), null, null);

				if (beginNode.getNextSibling() != null) {
					section.moveRangeAfter(beginNode.getNextSibling(), null, body);
				}

				Iterator iterator = beginSection.getChildNodes().iterator();
				while (iterator.hasNext()) {
					Node child = (Node) iterator.next();
					if (child != beginNode) {
						section.appendChild(child.deepClone(true));
					}
				}

				// We continue from the next section of the beginning section.
				beginSection = (Section) beginSection.getNextSibling();

				// Copy all the sections between the beginning and the ending
				// section completely.
				beginNode = endSection.getFirstChild();
				beginAnchor = ((CompositeNode) beginNode).getFirstChild();
				while (beginSection != endSection) {
					block.appendChild(beginSection.deepClone(true));
					beginSection = (Section) beginSection.getNextSibling();
				}
			}

			// Copy the section from the beginning node to the ending node.
			Section section = (Section) block.appendChild(beginSection.deepClone(false));
			if (beginNode != endNode) {
				// Copy the beginning node.
				CompositeNode body = (CompositeNode) section.appendChild(beginNode
						.deepClone(false));
				body.moveRangeAfter(findChildUnder(beginAnchor, beginNode), null, null);

				// Copy all nodes up to but not including the ending node.
				beginNode = beginNode.getNextSibling();
				beginAnchor = ((CompositeNode) endNode).getFirstChild();
				while (beginNode != endNode) {
					section.appendChild(beginNode.deepClone(true));

					beginNode = beginNode.getNextSibling();
				}
			}

			// Copy the ending node.
			CompositeNode body = (CompositeNode) section.appendChild(endNode
					.deepClone(false));
			body.moveRangeAfter(findChildUnder(beginAnchor, beginNode),
					findChildUnder(endAnchor, endNode), null);
		}

		// Remove everything and add just the building blocks.
		document.removeAllChildren();

		for (int i = 0; i < buildingBlocks.size(); i++) {
			document.appendChild(buildingBlocks.get(i));
		}
	}

	/**
	 * Goes up the node tree until a node is reached whose parent is the
	 * specified node and returns that node. Returns the topmost ancestor if
	 * the parent is not found and null if the node is null.
	 */
	private static Node findChildUnder(Node node, Node parent) {
		if (node == null) {
			return null;
		}

		Node returnNode = node;
		while ((returnNode.getParentNode() != null)
				&& (returnNode.getParentNode() != parent)) {
			returnNode = returnNode.getParentNode();
		}

		return returnNode;
	}

	/**
	 * Ends this section, the currentNode must point to a Section on entry to
	 * this method.
	 */
	@Override
	public final void endBlock() {		
		if (currentNode.getNodeType() != NodeType.SECTION) {
			throw new IllegalStateException("End of section is out of sync.");
		}
		popNode();
	}
	
	@Override
	public final void writeElement(SectionFormat format) {		
		 Section section = new Section(document, format);
		    pushNode(section);
	}
	
	@Override
	public final void flushBuffer() {
		pushNode(new Body(document));
	}

	@Override
	public final void startField() throws Exception {
		closeUntilNodeType(NodeType.BODY);
		popNode();
	}

	@Override
	public final void endField() throws Exception{
		closeUntilNodeType(NodeType.HEADER_FOOTER);
		popNode();
	}

	@Override
	public final void writeSpacing(int spacing) {
		pushNode(new HeaderFooter(document, spacing));
	}

	@Override
	public final void writeIndent(int indent) {
		if (currentNode != document) {
			throw new IllegalStateException(
					"Footnote separators are expected to be processed at the"
							+ " document level.");
		}

		IndexedGroupNode note = new IndexedGroupNode(document, indent);
		document.getFootnoteSeparators().put(indent, note);
		currentNode = note;
	}

	@Override
	public final void writeChar(char c, RunAttrCollection props) throws Exception {		
		 if (!insertSpecialChar(c, props)) {
		      SpecialChar specialChar = new SpecialChar(document, c, props);
		      currentNode.appendNode(specialChar);
		    }
	}
	
	private boolean insertSpecialChar(char c, RunAttrCollection props) throws Exception {
		boolean res = false;
		Node[] insertedNodes;
		switch (c) {
		case '\0':
			insertedNodes = NodeUtils.createNodes(document, props);
			for (int i = 0; i < insertedNodes.length; i++) {
				currentNode.appendNode(insertedNodes[i]);
			}
			res = true;
			break;
		}
		return res;

	}

	@Override
	public final void startRun() throws Exception{
		mergeParagraphWithNext(currentNode);
		// Make sure we are back at the document level..
		currentNode = document;
	}
	private static void mergeParagraphWithNext(CompositeNode node) throws Exception {
		Paragraph paragraph;
		Node lastNode = node.getLastSignificantChild();
		if (lastNode != null && lastNode.getNodeType() == NodeType.PARAGRAPH) {
			paragraph = (Paragraph) lastNode;
			if (paragraph.hasChildNodes()) {
				// Get the preceding paragraph of the last paragraph in the
				// current node
				Node previousParaNode = paragraph.getPreviousNonMarkupSibling();
				if (previousParaNode == null
						|| previousParaNode.getNodeType() != NodeType.PARAGRAPH) {
					return;
				}

				Paragraph previousPara = (Paragraph) previousParaNode;
				previousPara.moveRangeAfter(previousPara.getNextSibling(),
						paragraph, previousPara.getLastChild());

				// Move the children of the last paragraph to the end of the
				// specified paragraph.
				while (paragraph.hasChildNodes()) {
					previousPara.appendChild(paragraph.getFirstChild());
				}
			}
			paragraph.remove();
		}
	}

	@Override
	public final void endRun() {
		Paragraph paragraph = new Paragraph(document);
		pushNode(paragraph);		
	}
	
	@Override
	public final void writeText(String text, RunAttrCollection props) {
		Run run = new Run(document, text, props);
		currentNode.appendNode(run);
	}

	@Override
	public final void writeRun(ParagraphAttrCollection props, RunAttrCollection cProps) {
		// Close smart tags that end after the paragraph mark.
		while (this.currentNode.getNodeType() == NodeType.SMART_TAG) {
			writeCustomTag(16777216,
					MessageFormatter.format("Smart tag '{0}' ends after paragraph mark.",
							((SmartTag) currentNode).getElement()));

			endSmartTag();
		}

		if (currentNode.getNodeType() != NodeType.PARAGRAPH) {
			throw new IllegalStateException("End of paragraph is out of sync.");
		}

		Paragraph paragraph = (Paragraph) currentNode;

		paragraph.setParagraphProperties(props);
		if (props.getListId() > paragraph.getDocument().getLists().getCount()) {
			props.setListId(0);
		}
		paragraph.setParagraphBreakRunProperties((RunAttrCollection) cProps.deepClone());

		if (!loadOptions.hasDocumentMode()) {
			ParagraphDefaults.applyParagraphDefaults(paragraph);

			if (DocumentModel.isWord6Or95(documentVersion)) {
				revisionTracker.applyNumbering(props, false);
			}

			if (paragraph.hasRevisions()) {
				if (paragraph.getParagraphProperties().getAttrCollection() != null) {
					ParagraphDefaults.applyParagraphDefaults((ParagraphAttrCollection) paragraph
							.getParagraphProperties().getAttrCollection().getRevisionProps());
				}
			}
		}

		popNode();
	}

	@Override
	public final void writeSymbol(FormFieldProperties form, RunAttrCollection props) {
		FormField field = new FormField(document, form, props);
		currentNode.appendNode(field);	
	}

	@Override
	public final void writeBinary(byte[] data) {
		FieldStart fieldStart = NodeUtils.cast(fieldStack.peek(), FieldStart.class);

		if (fieldStart != null) {
			fieldStart.setFieldData(data);
		}		
	}

	@Override
	public final void writeAttribute(RunAttrCollection properties, int length, String url) throws Exception {
		    if (length == 1) {
		      length = 0;
		    }
		    
		    prepareFieldInsertion();

		    FieldStart fieldStart = new FieldStart(document, properties, length);
		    currentNode.appendNode(fieldStart);
		    fieldStack.push(fieldStart);

		    // Remember the URL to check the field code when the document is
		    // finished.
		    if (StringUtil2.isNotEmpty(url)) {
		      fieldTranslations.put(fieldStart, url);
		    }		

	}

	private void prepareFieldInsertion() throws Exception {
		
		 Node firstNode = currentNode.getFirstChild();

		    if (currentNode.getFirstSignificantChild() != null
		        || firstNode == null) {
		      return;
		    }

		    // Nothing is moved if a named node starting with "_" is present.
		    for (Node node = firstNode; node != null; node = node.getNextSibling()) {
		      if (node instanceof NamedItem && ((NamedItem) node).getName().startsWith("_")) {
		        return;
		      }
		    }
		    Node targetNode = currentNode;

		    Cell targetCell = NodeUtils.cast(currentNode.getOuterParentNode(), Cell.class);
		    if (targetCell != null
		        && targetCell.getFirstNonBlankCompositeChild() == currentNode) {
		      if (targetCell.getParentRow().getFirstCell() == targetCell) {
		        targetNode = targetCell.getParentRow();
		      } else {
		        targetNode = targetCell;
		      }
		    }

		    if (targetNode.getParentNode().isValidChild(firstNode)) {
		      // Move the leading nodes in front of the target node.
		      targetNode.getParentNode().insertNodeInternal(firstNode, targetNode, false);
		    }
	}

	/**
	 * Processes a field separator char: writes the field separator node if a
	 * field start is open.
	 */
	@Override
	public final void writeStyle(RunAttrCollection props, OleObjectExtractor fieldExtractor) {
		FieldSeparator fieldSeparator = new FieldSeparator(document, props, 0, fieldExtractor);

		if (!isFieldNodeType(NodeType.FIELD_START)) {
			String message = "Invalid field separator without field start occurred.";
			writeCustomTag(16777216, message);
			return;
		}

		currentNode.appendNode(fieldSeparator);
		fieldStack.push(fieldSeparator);		
	}

	@Override
	public final void writeBorders(RunAttrCollection props, boolean isLocked, boolean isDirty, boolean isUpdated) throws Exception {
		FieldEnd fieldEnd = new FieldEnd(document, props, 0, false);
		fieldEnd.isDirty(isDirty);
		fieldEnd.isLocked(isLocked);
		fieldEnd.setUpdated(isUpdated);

		currentNode.appendNode(fieldEnd);

		FieldParts fieldParts = popFieldContext(fieldEnd);

		if (fieldParts.getStart() == null) {
			fieldParts.removeParts();

			return;
		}

		int fieldType = fieldParts.computeFieldType();
		if ((fieldType == 0) || (fieldType == fieldParts.getStart().getFieldType())) {
			fieldType = fieldParts.getStart().getFieldType();
		} else {
			NodeUtils.warn(getWarningCallback(), 10,
					"Invalid field type specified while reading DOC file.", new Object[0]);
		}

		// Fields of kind 2 without a separator get one.
		if ((fieldParts.getSeparator() == null)
				&& FieldTypes.getFieldKind(fieldType) == 2) {
			fieldParts.setSeparator(new FieldSeparator(document,
					(RunAttrCollection) props.deepClone(), fieldType));
			currentNode.insertBefore(fieldParts.getSeparator(), fieldParts.getEnd());
		}

		fieldParts.setFieldType(fieldType);
		fieldParts.refreshFlags();

		fieldParts.getEnd().setSeparator(fieldParts.getSeparator() != null);

		Shape fieldShape = findFieldShape(fieldParts.getSeparator());

		NodeUtils.finishField(fieldParts, fieldShape, loadOptions);

		if (fieldShape != null) {
			if (fieldShape.getShapeType() == ShapeType.OLE_OBJECT) {
				fieldShape.getShapeAttrs().setLocal(508, Boolean.FALSE);
			}
		}	
	}

	/**
	 * Pops context for the current field from the field stack and creates
	 * FieldParts object to assist with post processing.
	 */
	private FieldParts popFieldContext(FieldEnd end) {
		FieldParts field = new FieldParts();
		field.setEnd(end);

		if (isFieldNodeType(NodeType.FIELD_SEPARATOR)) {
			field.setSeparator((FieldSeparator) fieldStack.pop());
		}

		if (isFieldNodeType(NodeType.FIELD_START)) {
			field.setStart((FieldStart) fieldStack.pop());
		}

		return field;
	}

	/**
	 * Returns true if top node in the field context stack is type equal to
	 * nodeType argument. Does not check the stack if it is empty.
	 */
	private boolean isFieldNodeType(int nodeType) {
		return (fieldStack.size() != 0) && (fieldStack.peek().getNodeType() == nodeType);
	}

	/**
	 * Goes through the nodes after the field separator looking for an existing
	 * field shape.
	 */
	private Shape findFieldShape(FieldSeparator separator) {
		if (pendingShape != null) {
			return pendingShape;
		}

		if (separator == null) {
			return null;
		}

		Node node = separator.getNextSibling();
		while (node != null && NodeUtils.isEmptyMarker(node)) {
			node = node.getNextSibling();
		}

		return NodeUtils.cast(node, Shape.class);

	}

	/**
	 * Inserts a shape node into the document.
	 */
	@Override
	public final void writeShape(ShapeBase value) throws Exception {
		if (value.canHaveImage()) {
			convertImageToPng((Shape) value);
		}

		if (value.isGroup() || !value.getLockedFlag()) {
			currentNode.appendNode(value);
		} else {
			document.getLists().addPictureBullet((Shape) value);
		}
	}

	/**
	 * Converts the metafile image data of the given shape to PNG format.
	 */
	private void convertImageToPng(Shape shape) throws Exception {
		if (loadOptions.getConvertMetafilesToPng() && (shape != null)
				&& shape.isImageFixed()) {
			byte[] imageBytes = shape.getImageData().getImageBytes();

			if (ImageUtils.isMetafile(imageBytes)) {
				byte[] pngBytes = ImageUtils.convertToPng(imageBytes);
				shape.getImageData().setImageBytes(pngBytes);
			}
		}
	}

	@Override
	public final void writeFloatingShape(Shape props) {
		savedNode = currentNode;
		currentNode = props;

		if (props.isSpecialShape()) {
			pendingShape = props;
		}		
	}

	@Override
	public final void writeInlineShape(Shape props) throws Exception {
		closeUntilNodeType(NodeType.SHAPE);
		currentNode = savedNode;
		savedNode = null;

		if (pendingShape != null) {
			pendingShape.removeAllChildren();

			if (pendingShape.isSpecialShape()
					&& !StringUtil2.isNotEmpty(pendingShape.getOleFormat().getProgId())) {
				pendingShape.setShapeIndex(75);
			}

			pendingShape = null;
		}	
	}

	@Override
	public final void writeHyperlink(int ftcHyperlink, boolean isStart, String localName, RunAttrCollection customStates) {
		Footnote footnote = new Footnote(document, ftcHyperlink, isStart, localName, customStates);

		pushNode(footnote);		
	}
	
	@Override
	public final void endHyperlink() throws Exception {
		closeUntilNodeType(NodeType.FOOTNOTE);
		popNode();
	}
	
	@Override
	public final void writeFormField(int id, int rsID, String initials, String author, DateValue dateTime, RunAttrCollection props) {
		Comment comment;
		comment = new Comment(document, props);

		comment.setIdInternal(id);
		comment.setInitial(initials);
		comment.setAuthor(author);
		comment.setDateTimeRaw(dateTime);
		comment.setParentId(rsID);

		// Place the comment in the text flow and make it current.
		pushNode(comment);
	}
	
	@Override
	public final void endFormField() {
		// Close tables, rows, cells and any other open node (a paragraph, a smart tag) if necessary.
		while (currentNode.getNodeType() != NodeType.COMMENT) {
			if (currentNode.getNodeType() == NodeType.ROW) {
				Row row = (Row) currentNode;
				if (row.getRowProperties() == null) {
					row.setRowProperties(PropertyCollection.createDefault());
				}
				popNode();
			} else if (currentNode.getNodeType() == NodeType.CELL) {
				Cell cell = (Cell) currentNode;
				if (cell.getCellAttributes() == null) {
					CellProperties props = new CellProperties();
					cell.setCellAttributes(props);
				}

				popNode();
			} else {
				popNode();
			}
		}

		popNode();		
	}

	@Override
	public final void writeCommentRangeStart(int id) {
		insertNode(new CommentRangeStart(document, id));
	}

	@Override
	public final void writeCommentRangeEnd(int id) {
		insertNode(new CommentRangeEnd(document, id));
	}

	@Override
	public final void writeBookmarkStart(String name, int id) {
		if (!"_PictureBullets".equals(name)) {
			insertNode(new BookmarkStart(document, name, id));
		}
	}

	@Override
	public final void writeStyleName(String name) {
		if (!"_PictureBullets".equals(name)) {
			insertNode(new BookmarkEnd(document, name));
		}
	}

	@Override
	public final void writeEditableRangeStart(EditableRangeStart start) {
		start.setDocument(document);
		insertNode(start);
	}

	@Override
	public final void writeEditableRangeEnd(EditableRangeEnd end) {
		end.setDocument(document);
		insertNode(end);
	}

	/**
	 * Registers a new building block that starts at the current node.
	 */
	@Override
	public final void writeGlossaryEntry(String name, String description) {
		if (!StringUtil2.isNotEmpty(name)) {
			return;
		}

		GlossaryDocument glossary = NodeUtils.cast(document, GlossaryDocument.class);
		BuildingBlock block = new BuildingBlock(glossary);
		block.setName(name);
		block.setDescription(description);
		block.setCategory("General");
		block.setGallery(1);
		block.setGuidValue(GuidUtil.fromString(name));
		NodeUtils.add(buildingBlockAnchors, (Object) currentNode);
		NodeUtils.add(buildingBlocks, (Object) block);
	}
	
	@Override
	public final void startTable() {		
		 pushNode(new Table(document));
	}

	@Override
	public final void endTable()  throws Exception {
		if (currentNode.getNodeType() != NodeType.TABLE) {
			throw new IllegalStateException("End of table is out of sync.");
		}

		Table table = (Table) currentNode;

		if (!loadOptions.hasDocumentMode()) {
			propagateRowDefaults(table);
			if (hasRowIndents(table)) {
				normalizeRowIndents(table);
			}

			if (table.getFirstRow() != null) {
				if (!table.getFirstRow().getRowProperties()
						.containsKey(4005)) {
					applyRowSpacing(table);
				}
			}

			if (!table.isNestedTable() && hasUniformCellWidths(table)) {
				adjustRowWidths(table);
			}
		}

		popNode();
	}

	/**
	 * Sets the right indent of rows without one to their preferred width
	 * where it exceeds the computed width of the row.
	 */
	private static void adjustRowWidths(Table table) {
		int outerWidth = table.computeOuterWidth();

		Iterator iterator = table.getRows().iterator();
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			// Don't change anything if right indent has already been read.
			if (!row.getRowProperties().containsKey(4250)) {
				int leftIndent = (Integer) row.getRowProperties()
						.getValueOrDefault(5109);
				int prefWidth = (Integer) row.getRowProperties().getValueOrDefault(
						5108);

				int rightIndent = outerWidth + leftIndent
						+ row.getRowProperties().getRowOffset();

				if (prefWidth > 0 && prefWidth > rightIndent) {
					row.getRowProperties().setLocal(4250,
							prefWidth);
				}
			}
		}
	}

	/**
	 * Returns true if the rows share the formatting of the first row but
	 * differ in preferred width.
	 */
	private static boolean hasUniformCellWidths(Table table) {
		if (table.getRows().getCount() == 0) {
			return false;
		}

		Row firstRow = table.getFirstRow();
		int firstPrefWidth = (Integer) firstRow.getRowProperties().getValueOrDefault(
				5108);

		Iterator iterator = table.getRows().iterator();
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			if (!row.hasSameFormatting(firstRow)) {
				return false;
			}

			if (firstPrefWidth != (Integer) row.getRowProperties().getValueOrDefault(
					5108)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Closes nodes until the current node is of the specified type.
	 */
	private void closeUntilNodeType(int nodeType) throws Exception {
		if (currentNode.getNodeType() == nodeType) {
			switch (nodeType) {
			case 4:
			case NodeType.SHAPE:
				mergeParagraphWithNext(currentNode);
				break;
			}
		}

		while (currentNode.getNodeType() != nodeType) {
			closeStoryNode();
		}
	}

	/**
	 * Closes a table whose cells or rows are left unclosed, removing the
	 * unfinished row.
	 */
	private void closeStoryNode() {
		int nodeType = currentNode.getNodeType();
		switch (nodeType) {
		case NodeType.CELL:
			popNode();

			Row row = (Row) currentNode;
			popNode();

			writeCustomTag(16777216, "EndStory occurred in a cell, row will be deleted.");
			row.remove();
			break;
		case NodeType.ROW:
			row = (Row) currentNode;
			popNode();

			writeCustomTag(16777216, "EndStory occurred in row, row will be deleted.");
			row.remove();
			break;
		case NodeType.TABLE:
			break;
		default:
			throw new IllegalStateException("End of story is out of sync.");
		}

		Table table = (Table) currentNode;
		popNode();

		if (table.getRows().getCount() == 0) {
			table.remove();
		}
	}

	/**
	 * Applies default vertical row spacing if it has not been set from the
	 * properties in table..
	 */
	private static void applyRowSpacing(Table table) {
		Iterator iterator = table.getRows().iterator();
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			if (!row.getRowProperties().containsKey(4020)) {
				row.getRowProperties().setTopPad(0);
				if (!table.isNestedTable()) {
					row.getRowProperties().setLeftIndent(
							row.getRowProperties().getLeftOffset() - 108);
				}
			}
			if (!row.getRowProperties().containsKey(4320)) {
				row.getRowProperties().setBottomPad(0);
			}
		}
	}

	/**
	 * Returns true if the first row of the table has property 5102 or 5111
	 * set.
	 */
	private static boolean hasRowIndents(Table table) {
		if (table.getRows().getCount() == 0) {
			return false;
		}

		PropertyCollection props = table.getRows().get(0).getRowProperties();

		if (props.containsKey(5102)
				|| props.containsKey(5111)) {
			return true;
		}

		return false;
	}

	/**
	 * Makes the row indents relative to the smallest indent in the table.
	 */
	private void normalizeRowIndents(Table table) throws Exception {
		// Find row with minimum indent saving it and its value with it.
		Row minIndentRow = table.getRows().get(0);
		int minValue = (Integer) minIndentRow.getRowProperties().get(
				5102);
		Iterator iterator = table.getRows().iterator();
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			int leftIndent = (Integer) row.getRowProperties().getValueOrDefault(
					5102);
			if (leftIndent < minValue) {
				minValue = leftIndent;
				minIndentRow = row;
			}
		}
		// Cell spacing of the first cell, or of the row if the cell has none.
		int spacing = 0;
		if (minIndentRow.getFirstCell() != null
				&& minIndentRow.getFirstCell().getCellAttributes().containsKey(3090)) {
			spacing = minIndentRow.getFirstCell().getCellAttributes().getLeftMargin();
		} else {
			spacing = minIndentRow.getRowProperties().getCellSpacing();
		}

		// Adjust the indent value to take the spacing into consideration
		int leftOffset = (Integer) minIndentRow.getRowProperties().get(
				5102)
				+ spacing;

		boolean isNestedTable = table.getRows().get(0).getRowProperties()
				.containsKey(5111);
		int indentId = 4250;
		if (isNestedTable) {
			indentId = 4260;
		}

		Iterator rows = table.getRows().iterator();
		while (rows.hasNext()) {
			Row row = (Row) rows.next();
			PropertyCollection props = row.getRowProperties();

			int leftIndent = ((Integer) props.getValueOrDefault(5102))
					.intValue();
			leftIndent -= minValue;
			if (leftIndent != 0) {
				props.setLocal(indentId, leftIndent);
			}

			if (!props.containsKey(4340) && leftOffset != 0) {
				props.setLeftIndent(leftOffset);
			}

			if (isNestedTable) {
				// Also fix cell borders.
				fixRowCellBorders(row);
			}
		}

		if (documentVersion == 193) {
			// Clear shape flag 944 of all shapes in the table.
			Iterator shapes = table.getChildNodes(NodeType.SHAPE, true).iterator();
			while (shapes.hasNext()) {
				Shape shape = (Shape) shapes.next();
				shape.getShapeAttrs().setLocal(944, Boolean.FALSE);
			}
		}
	}

	/**
	 * Reverses the order of the cells in the row and swaps the left and right
	 * borders of each cell.
	 */
	private static void fixRowCellBorders(Row row) throws Exception {
		Cell nextCell = null;
		Cell cell = row.getFirstCell();

		while (row.getLastCell() != cell) {
			nextCell = (Cell) row.insertAfter(row.getLastCell(), nextCell);
			fixCellBorders(nextCell);
		}

		if (cell != null) {
			fixCellBorders(cell);
		}
	}

	/**
	 * Swaps cell's left and right borders, also in the revision properties.
	 */
	private static void fixCellBorders(Cell cell) {
		CellProperties props = cell.getCellAttributes();
		fixCellBorder(props);
		if (props.hasAttrCollection()) {
			fixCellBorder((CellProperties) props
					.getAttrCollection().getRevisionProps());

		}
	}

	/**
	 * Swaps cell's left and right borders.
	 */
	private static void fixCellBorder(CellProperties props) {
		Border leftBorder = props.getLeftBorder();
		Border rightBorder = props.getRightBorder();

		if (leftBorder != null) {
			props.setRightBorder(leftBorder);
		} else {
			props.remove(3140);
		}

		if (rightBorder != null) {
			props.setLeftBorder(rightBorder);
		} else {
			props.remove(3120);
		}
	}

	/**
	 * If the first row has own top or bottom margins, rows without them get a
	 * margin of 108.
	 */
	private static void propagateRowDefaults(Table table) {
		if (table.getFirstRow() != null) {
			PropertyCollection firstRowProps = table.getRows().get(0)
					.getRowProperties();
			Object firstRowTopMargin = firstRowProps
					.getOwn(4020);
			Object firstRowBottomMargin = firstRowProps
					.getOwn(4320);

			Iterator iterator = table.getRows().iterator();
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				PropertyCollection rowProps = row.getRowProperties();

				if (firstRowTopMargin != null
						&& rowProps.getOwn(4020) == null) {
					rowProps.setTopPad(108);
				}
				if (firstRowBottomMargin != null
						&& rowProps.getOwn(4320) == null) {
					rowProps.setBottomPad(108);
				}
			}
		}
	}

	@Override
	public final void startRow() {
		 Row row = new Row(document, null);
		    pushNode(row);	
	}

	/**
	 * Ends the current row, applying the row properties and the cell
	 * properties they hold to the row and its cells.
	 */
	@Override
	public final void setTrack(PropertyCollection rowProps) throws Exception{
		if (currentNode.getNodeType() != NodeType.ROW) {
			throw new IllegalStateException("End of row is out of sync.");
		}

		Row row = (Row) currentNode;

		if (rowProps.getCellList() == null) {
			// A row without cell properties is dropped.
			popNode();
			row.remove();
		} else {
			row.setRowProperties(rowProps);

			applyCellPropertiesToRow(row);

			// Apply props and start revisions in each cell
			applyCellRevisions(row);

			row.getRowProperties().finalizeRowProperties();

			ParagraphDefaults.normalizeBidi(row.getRowProperties());

			clearMergedCells(row);

			if (row.getRowProperties().isFloating()) {
				row.clearParagraphProperties();
			}

			popNode();

		}
	}

	/**
	 * Clears the content of the cells that are marked as part of a horizontal
	 * merge. Leaves one paragraph to each cell.
	 */
	private void clearMergedCells(Row row) throws Exception {
		Iterator iterator = row.getCells().iterator();
		while (iterator.hasNext()) {
			Cell cell = (Cell) iterator.next();
			if (cell.getCellAttributes().getHorizontalMerge() == CellMerge.PREVIOUS) {
				if (cell.getChildNodes().getCount() == 1
						&& cell.getChildNodes().get(0).getNodeType() == NodeType.PARAGRAPH) {
					Paragraph para = (Paragraph) cell.getChildNodes().get(0);
					if (para.hasChildNodes()) {
						para.getChildNodes().clear();
					}
				} else {
					if (cell.hasChildNodes()) {
						cell.getChildNodes().clear();
						cell.appendChild(new Paragraph(document));
					}

				}
			}
		}
	}

	/**
	 * Apply properties from the cellCollection to each cell in the row and
	 * removes remaining cells that have not had properties applied to them.
	 */
	private static void applyCellPropertiesToRow(Row row) {
		CellPropertiesCollection cellCollection = row.getRowProperties()
				.getCellList();

		Cell cell = row.getFirstCell();
		int i = 0;
		while (cell != null && i < cellCollection.getCount()) {
			cell.setCellAttributes(cellCollection.getCellAt(i));
			// Move to next cell
			cell = (Cell) cell.getNextCompositeNode();
			i++;
		}

		// Remove any remaining cells
		if (cell != null) {
			NodeRemover.removeBetween(cell, null);
		}
	}

	/**
	 * Applies the revision of the row to each of its cells, using the cell
	 * properties stored in the revision properties of the row.
	 */
	private static void applyCellRevisions(Row row) {
		// Dont do anything if we don't have revisions
		if (!row.getRowProperties().hasAttrCollection()) {
			return;
		}

		RevisionInfo rowTrait = row.getRowProperties().getAttrCollection();

		// If the revision properties hold no cells, just remove the revisions
		// on the row.
		PropertyCollection trackProps = (PropertyCollection) rowTrait.getRevisionProps();
		CellPropertiesCollection cellCollection = trackProps.getCellList();

		if (cellCollection == null) {
			row.getRowProperties().remove(
					10010);
			return;
		}

		int i = 0;
		Cell cell = row.getFirstCell();
		while (cell != null) {
			CellProperties cellProps = cellCollection.getCellAt(i);
			RevisionInfo info = new RevisionInfo(cellProps, rowTrait.getAuthor(), rowTrait
					.getDateTime());
			cell.getCellAttributes().setAttrCollection(info);
			// Move to next cell
			cell = (Cell) cell.getNextCompositeNode();
			i++;
		}

		if (i != cellCollection.getCount()) {
			throw new IllegalStateException(
					"Number of cells does not match the number of cells properties.");
		}
	}

	@Override
	public final void endRow() {
		Cell cell = new Cell(document, null);
		pushNode(cell);
	}
	
	@Override
	public final void endCell() {
		if (currentNode.getNodeType() != NodeType.CELL) {
			throw new IllegalStateException("End of cell is out of sync.");
		}

		popNode();		
	}

	@Override
	public final SmartTag createSmartTag() {
		 SmartTag smartTag = new SmartTag(document);
		    pushNode(smartTag);

		    return smartTag;
	}

	@Override
	public final void endSmartTag() {
		if (currentNode.getNodeType() != NodeType.SMART_TAG) {
			return;
		}

		popNode();
		
	}

	@Override
	public final void writeSubDocument(SubDocument document) {
		currentNode.appendNode(document);	
		
	}

	@Override
	public final int getCurrentDepth() {
		if (fieldStack.size() > 0) {
			FieldChar ch = (FieldChar) fieldStack.peek();
			return ch.getFieldType();
		} else {
			return 0;
		}		
	}

	@Override
	public final void writeCustomTag(int level, String value) {
		if (loadOptions.getWarningCallback() != null) {
			WarningInfo info = new WarningInfo(level, WarningSource.DOC, value);
			loadOptions.getWarningCallback().warning(info);
		}
	}
	
	/**
	 * Returns the warning callback of the load options, or null.
	 */
	private IWarningCallback getWarningCallback() {
		return (loadOptions != null) ? loadOptions.getWarningCallback()
				: (IWarningCallback) null;
	}

	/**
	 * Inserts the specified node at the insertion cursor, then moves the insertion
	 * cursor into the node.
	 */
	private void pushNode(CompositeNode child) {
		currentNode.appendNode(child);
		currentNode = child;

		flushPendingNodes();
	}

	/**
	 * Moves the insertion position up to the parent of the current node. If
	 * there are pending nodes to be inserted, appends them to the paragraph being
	 * left.
	 */
	private void popNode() {
		flushPendingNodes();
		currentNode = currentNode.getParentNode();
	}

	/**
	 * Inserts a node into the document, buffering it if necessary.
	 */
	private void insertNode(Node node) {
		if (currentNode.isValidChild(node)) {
			currentNode.appendNode(node);
		} else {
			NodeUtils.add(pendingNodes, node);
		}
	}

	/**
	 * Moves nodes from the pendingNodes collection to the end of the current
	 * paragraph or of the last paragraph of the current node.
	 */
	private void flushPendingNodes() {
		if (pendingNodes.size() == 0) {
			return;
		}

		Node node = null;

		if (currentNode.getNodeType() == NodeType.PARAGRAPH) {
			node = currentNode;
		} else {
			node = currentNode.getLastChild();
		}

		if (node instanceof Paragraph) {
			Paragraph para = (Paragraph) node;

			Iterator<Node> it = pendingNodes.iterator();
			while (it.hasNext()) {
				Node child = it.next();
				para.appendNode(child);
			}

			pendingNodes.clear();
		}
	}

	/**
	 * Performs updating of hyperlinks as specified in the fieldTranslations
	 * collection.
	 */
	private void updateHyperlinks() throws Exception{
		Map collectedFields = FieldMatchingVisitor
				.collectFieldMap(document);

		boolean isModified = false;

		Iterator<Map.Entry<FieldStart, String>> it = fieldTranslations.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<FieldStart, String> entry = it.next();
			FieldStart fstart = entry.getKey();

			Field field = (Field) NodeUtils.get(collectedFields, fstart);
			if (field == null || fstart.getFieldType() != 88 /*FieldType.FIELD_HYPERLINK*/) {
				continue;
			}

			String newUrl = entry.getValue();

			// Try to get url stored in the first argument in fieldargs.
			ArgumentEntry arg = field.getFieldCodeInfo().getArgumentAt(0);
			if (arg == null) {
				continue;
			}

			String currentUrl = arg.getProcessedText(true);

			if (!isSameText(currentUrl, newUrl)) {				
				field.getFieldCodeInfo().setArgumentAt(0, newUrl);
				isModified = true;
			}
		}

		if (isModified) {
			writeCustomTag(16777216, "Hyperlinks were updated.");
		}
	}

	/**
	 * Translates localized field code keywords into English ones, using the
	 * table for the document's code page.
	 */
	private void translateFieldCodes() throws Exception {
		String[] fieldNameTranslations = (String[]) NodeUtils.get((Map) fieldTranslationsTable,
				(Object) Integer.valueOf(codePage));
		if (fieldNameTranslations == null) {
			return;
		}

		boolean hasChange = false;

		ArrayList<Field> fields = FieldMatchingVisitor.collectFields(document, true);
		for (int x = 0; x < fields.size(); x++) {
			Field field = fields.get(x);
			CursorRange range = field.getAreaRange(0);

			String source = "";
			Run first = null;
			ArrayList<Run> delList = new ArrayList<Run>();

			Iterator<Node> it = range.iterator();
			while (it.hasNext()) {
				Node node = it.next();
				if (node.getNodeType() != NodeType.RUN) {
					continue;
				}
				if (first == null) {
					first = (Run) node;
				} else {
					NodeUtils.add(delList, (Run) node);
				}
				source = MessageFormatter.concat(source, node.getText());
				String output = replaceFieldKeywords(source, fieldNameTranslations);

				// Once the collected text was translated, put it into the
				// first run and delete the other runs.
				if (!MessageFormatter.areEqual(output, source)) {
					hasChange = true;
					first.setText(output);
					for (int i = 0; i < delList.size(); i++) {
						Run run = delList.get(i);
						run.remove();
					}
					first = null;
					source = "";
					delList.clear();
				}
			}
		}

		if (hasChange) {
			writeCustomTag(16777216, "Field codes were translated.");
		}
	}

	/// Loops through the list of keywords to find a match of any of them in the
	/// source string.
	/// <param name="source">A string to search in.</param>
	/// <param name="fieldNameTranslation">A table of field name translations.</param>
	/// <returns>The somewhat translated source string.</returns>
	private static String replaceFieldKeywords(String source, String[] fieldNameTranslation) {
		String output = source;

		for (int i = 0; i < fieldNameTranslation.length; i++) {
			String keyword = MessageFormatter
					.split(fieldNameTranslation[i], ';')
					[0];
			String englishKeyword = MessageFormatter
					.split(fieldNameTranslation[i], ';')[1];
			output = output.replace(keyword, englishKeyword);
		}

		return output;
	}

	/**
	 * Compares two texts after normalizing them, ignoring case.
	 */
	private static boolean isSameText(String s1, String s2) {
		s1 = MessageFormatter.trim(s1, new char[] {});
		s2 = MessageFormatter.trim(s2, new char[] {});

		// At the end just do a lower case test
		s1 = MessageFormatter.normalize(s1).toLowerCase();
		s2 = MessageFormatter.normalize(s2).toLowerCase();

		return MessageFormatter.areEqual(s1, s2);
	}

	static {
		fieldTranslationsTable = new HashMap<Integer, String[]>();

		NodeUtils.put(fieldTranslationsTable, Integer.valueOf(7),
				new String[] {"SERIENDRUCKFELD;MERGEFIELD", "FORMATVERBINDEN;MERGEFORMAT",
						"FORMULARKONTROLLFELD;FORMCHECKBOX", "WENN;IF", "SEITE;PAGE", "ANZPAGEN;NUMPAGES"});

		NodeUtils.put(fieldTranslationsTable, Integer.valueOf(12),
				new String[] {"CHAMPFUSION;MERGEFIELD", "FUSIONFORMAT;MERGEFORMAT", "LIENHYPERTEXTE;HYPERLINK"});

		NodeUtils.put(fieldTranslationsTable, Integer.valueOf(10),
				new String[] {"P\u00c1GINA;PAGE", "N\u00daMPAGES;NUMPAGES", "COMFORMATO;MERGEFORMAT",
						"FORMTEXTO;FORMTEXT"});
	}
}
