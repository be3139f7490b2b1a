/*
 * Post-load fixup pass: it walks a loaded document and then its glossary, and repairs or
 * normalizes nodes as it reaches them, reporting changes through the load options' warning
 * callback. processDocument stores the load options first, because the warning callback and the
 * fixup switch both read them. Every document or glossary start rebuilds the list, style and
 * comment helpers. Field starts and separators go on a stack that field ends unwind, so whatever
 * is left when the main document ends belongs to unclosed fields. Tables needing a grid are queued
 * on a second stack and drained when a non-nested table is walked.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class DocumentFixupVisitor extends DocumentVisitor {
	/**
	 * Language preferences are applied before the visit. With null options no warnings are sent
	 * and the table and cell fixups are skipped. After both trees are visited, a copy of the
	 * default theme is assigned only when the document has no theme but its default run attributes
	 * use theme fonts.
	 */
	final void processDocument(Document document, LoadOptions loadOptions)
			throws Exception {
		this.loadOptions = loadOptions;
		if (loadOptions != null) {
			loadOptions.getLanguagePreferences().applyToDocument(document);
		}
		document.accept(this);
		if (document.getGlossaryDocument() != null) {
			document.getGlossaryDocument().accept(this);
		}
		document.getFontInfos().applyOptions(document.getDisplaySettings());
		if ((document.getThemeOrNull() == null)
				&& (document.getStyles().getDefaultRunAttributes().usesThemeFonts())) {
			document.assignTheme(Theme.getDefaultTheme().copy());
		}
	}

	private void addWarning(int source, int type, String description) {
		if (getWarningCallback() != null) {
			getWarningCallback().warning(
					new WarningInfo(WarningType.MINOR_FORMATTING_LOSS, WarningSource.WORD_ML, description));
		}
	}

	@Override
	public final int visitDocumentStart(Document doc) throws Exception {
		// Each main document gets a fresh indent normalizer; the glossary start handler does not
		// replace it.
		innerVisitor = new IndentNormalizer();
		innerVisitor.visitDocumentStart(doc);

		initHelpers(doc);

		return 0;
	}

	@Override
	public final int visitGlossaryDocumentStart(GlossaryDocument doc) {
		initHelpers(doc);
		return 0;
	}

	@Override
	public final int visitDocumentEnd(Document doc) throws Exception {
		// This runs after every node of the main document was visited, so the field stack now
		// holds only fields whose end never appeared.
		commentHandler.finishRanges();

		doc.getStyles().normalizeTableNormal();

		clearInvalidFields(doc);
		return 0;
	}

	/**
	 * Pops leftovers from the top. A separator directly above a field start gets a synthesized
	 * end, and when the separator sits in a paragraph insertFieldEnd also pops that start; any
	 * other leftover node is removed from the tree. Example: a stack of start and separator keeps
	 * both and adds one end, while a lone start is removed. A warning follows whenever anything
	 * was left.
	 */
	private void clearInvalidFields(Document document) throws Exception {
		if (fieldStack.size() == 0) {
			return;
		}

		// Field chars left on the stack belong to fields that were never closed.
		while (fieldStack.size() > 0) {
			FieldChar fc = (FieldChar) fieldStack.pop();

			boolean isSeparator = (fieldStack.size() > 0)
					&& (fieldStack.peek().getNodeType() == NodeType.FIELD_START);

			if ((isSeparator) && (fc.getNodeType() == NodeType.FIELD_SEPARATOR)) {
				insertFieldEnd(document, (FieldSeparator) fc);
			} else {
				fc.remove();
			}
		}

		NodeUtils.reportWarning(getWarningCallback(), 16777216, 17,
				"Invalid fields were updated or removed.");
	}

	/**
	 * With no later field start in the paragraph, the end goes after its last child. Otherwise it
	 * goes right after the separator when the separator precedes that start, or else just before
	 * the node preceding it. The end copies the separator's run properties, or gets empty ones,
	 * and the popped start's field type is set on both the end and the separator. Without a parent
	 * paragraph nothing is popped.
	 */
	private void insertFieldEnd(Document document, FieldSeparator separator)
			throws Exception {
		Paragraph parentParagraph = separator.getParentParagraph();
		if (parentParagraph == null) {
			return;
		}

		Node fieldStartNode = separator.getNextSiblingOfType(NodeType.FIELD_START);

		boolean noStart = fieldStartNode == null;

		Node insertPoint = noStart ? parentParagraph.getLastChild()
				: fieldStartNode.getPreviousSibling();

		RunAttrCollection props = separator.getRunProperties() == null ? new RunAttrCollection()
				: (RunAttrCollection) separator.getRunProperties()
						.deepClone();

		FieldEnd end = new FieldEnd(document, props, separator.getFieldType(),
				true);

		if ((NodeUtils.areEqual(insertPoint, separator)) || (noStart)) {
			parentParagraph.insertAfter(end, insertPoint);
		} else {
			parentParagraph.insertBefore(end, insertPoint);
		}

		FieldStart start = (FieldStart) fieldStack.pop();
		end.setFieldType(start.getFieldType());
		separator.setFieldType(start.getFieldType());
	}

	@Override
	public final int visitGlossaryDocumentEnd(GlossaryDocument doc) {
		commentHandler.finishRanges();
		return 0;
	}

	/**
	 * Resizes each list level collection that is not a list-style reference to its declared count,
	 * finalizes and validates styles, and binds a new comment range resolver to this base.
	 */
	private void initHelpers(DocumentBase base) {
		updateListStyles(base.getLists());

		updateStyles(base.getStyles());

		commentHandler = new CommentRangeResolver(base, null,
				getWarningCallback());
	}

	private static void updateListStyles(ListCollection listsCollection) {
		int count = listsCollection.getDefinitionCount();
		for (int i = 0; i < count; i++) {
			ListDefinition definition = listsCollection.getDefinitionAt(i);

			if (!definition.isListStyleReference()) {
				definition.getLevelCollection().resizeTo(
						definition.getLevelCount(),
						listsCollection.getDocument());
			}
		}
	}

	private void updateStyles(StyleCollection styles) {
		styles.finalizeStyles();

		for (Style style : styles) {
			style.validate(getWarningCallback());
		}
	}

	@Override
	public final int visitSectionStart(Section section) throws Exception {
		section.getSectionProperties().checkConsistency(getWarningCallback());
		innerVisitor.visitSectionStart(section);
		return 0;
	}

	/**
	 * Page-relative positions are applied to every shape. With markup language 0 only the child
	 * shapes are visited; the others get the OLE checks and image-size defaults, and are converted
	 * to Office Math when the option asks.
	 */
	@Override
	public final int visitShapeStart(Shape shape) throws Exception {
		shape.applyPageRelativePositions();
		if (shape.getMarkupLanguage() == 0) {
			visitShapeContent(shape);
			return 0;
		}
		checkOleObject(shape);
		updateOleProgId(shape);
		fixImageDimensions(shape);
		if ((loadOptions != null) && (loadOptions.getConvertShapeToOfficeMath())) {
			OfficeMathConverter.replaceShapeWithMath(shape, getWarningCallback());
		}
		return 0;
	}

	@Override
	public final int visitGroupShapeStart(GroupShape groupShape)
			throws Exception {
		groupShape.applyPageRelativePositions();
		if (groupShape.getMarkupLanguage() == 0) {
			visitShapeContent(groupShape);
			return 0;
		}
		return 0;
	}

	private void visitShapeContent(ShapeBase shape) throws Exception {
		if (shape.getFirstChildShape() != null) {
			shape.getFirstChildShape().accept(this);
			shape.updateStateHash();
		}
	}

	/**
	 * Only placeholder-type shapes holding both a non-empty prog id under key 4113 and an
	 * extractor under key 4112 are touched; the prog id is replaced by the one loaded from the
	 * object's storage, and is kept if that entry can't be loaded.
	 */
	private static void updateOleProgId(Shape shape) throws Exception {
		if (!shape.isPlaceholderType()) {
			return;
		}

		PropertySource props = shape.getShapeAttrs();
		String progId = (String) props.get(4113);
		OleObjectExtractor extractor = NodeUtils.castOrNull(props.get(4112),
				OleObjectExtractor.class);

		if ((MessageFormatter.isNullOrEmpty(progId)) || (extractor == null)) {
			return;
		}

		CompObjEntry entry = CompObjEntry.load(extractor.getStorage());
		if (entry != null) {
			shape.setShapeAttr(4113, entry.getProgId());
		}
	}

	/**
	 * OLE types 1 and 3 without object data get a warning and shape index 75; type 2 passes
	 * unchanged; any other type throws out of processDocument.
	 */
	private void checkOleObject(Shape shape) throws Exception {
		if (!shape.isSpecialShape()) {
			return;
		}

		switch (shape.getOleType()) {
		case 1:
		case 3:
			if (shape.getOleFormat().getShapeObject() == null) {
				warn("Embedded OLE object without data found, converted to image.");
				shape.setShapeIndex(75);
			}

			return;
		case 2:
			return;
		}
		throw new IllegalStateException("Unexpected OLE object type.");
	}

	/**
	 * Only an image with both sides zero changes, to 216 by 216 points; one zero side alone is
	 * kept.
	 */
	private void fixImageDimensions(Shape shape) throws Exception {
		if ((!shape.hasImage()) || (!DoubleUtil.isZero(shape.getWidth()))
				|| (!DoubleUtil.isZero(shape.getHeight()))) {
			return;
		}
		warn("Image has zero dimensions, used defaults.");
		shape.setWidthPoints(216.0D);
		shape.setHeightPoints(216.0D);
	}

	@Override
	public final int visitCellStart(Cell cell) {
		if (isFixupEnabled()) {
			if (cell.getCellAttributes() == null) {
				cell.setCellAttributes(new CellProperties());
			}
			cell.getCellAttributes().normalizeWidth();
		}
		return 0;
	}

	/**
	 * A list level above 9 resets key 1120 to 0 and key 1110 to 12, and when getMswVersion is 5 or
	 * less a tab run is put before the first child.
	 */
	@Override
	public final int visitParagraphStart(Paragraph para) throws Exception {
		ParagraphAttrCollection props = para.getParagraphProperties();
		if (hasInvalidNumbering(para)) {
			warn("Invalid number revision found, removed.");
			props.remove(1125);
		}
		Style style = para.getDocument().getStyles()
				.getByIndex(props.getStyleIndex(), false);
		if (style != null) {
			fixParagraphStyle(style, para);
		}
		innerVisitor.visitParagraphStart(para);
		if (para.getParagraphProperties().getListLevel() > 9) {
			para.getParagraphProperties().setLocal(1120, Integer.valueOf(0));
			para.getParagraphProperties().setLocal(1110, Integer.valueOf(12));
			if ((loadOptions != null) && (loadOptions.getMswVersion() <= 5)) {
				para.insertBefore(
						new Run(para.getDocument(), ControlChar.TAB),
						para.getFirstChild());
			}
		}
		return 0;
	}

	private static void fixParagraphStyle(Style style, Paragraph paragraph) {
		if (style.getType() == StyleType.CHARACTER) {
			paragraph.getParagraphProperties().remove(1000);
		} else if (style.isHeading()) {
			fixOutlineLevel(paragraph, style);
		}
	}

	/**
	 * Acts only when the paragraph holds key 1280: inside a cell it takes the style's outline
	 * level, elsewhere the key is removed.
	 */
	private static void fixOutlineLevel(Paragraph paragraph, Style style) {
		style.isHeading();

		ParagraphAttrCollection paragraphProperties = paragraph.getParagraphProperties();
		if (!paragraphProperties.containsKey(1280)) {
			return;
		}

		if (paragraph.isInCell()) {
			paragraphProperties.setOutlineLevel(style.getParagraphProps()
					.getOutlineLevel());
		} else
			paragraphProperties.remove(1280);
	}

	/**
	 * Three rules on the legal and custom flags: neither set; custom only on a list item; legal
	 * only on a non-list item. Legal only on a list item returns false, as does both flags set or
	 * no list format.
	 */
	private static boolean hasInvalidNumbering(Paragraph paragraph) {
		ListLevelProperties listFormatProps = paragraph.getParagraphProperties().getListFormat();

		if (listFormatProps != null) {
			boolean ruleOne = (!listFormatProps.getLegalNumbering())
					&& (!listFormatProps.getCustomNumbering());

			if (ruleOne) {
				return true;
			}

			boolean ruleTwo = (!listFormatProps.getLegalNumbering())
					&& (listFormatProps.getCustomNumbering())
					&& (paragraph.isListItem());

			if (ruleTwo) {
				return true;
			}

			boolean ruleThree = (listFormatProps.getLegalNumbering())
					&& (!listFormatProps.getCustomNumbering())
					&& (!paragraph.isListItem());

			if (ruleThree) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final int visitSmartTagStart(SmartTag smartTag) {
		unwrapSmartTag(smartTag);
		return 0;
	}

	@Override
	public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt)
			throws Exception {
		sdt.updateGlossaryEntry(false);
		sdt.ensureId();

		matchListItem(sdt);

		if ((!sdt.getXmlMapping().isEmpty()) && (sdt.getDeleteRevision() == null)) {
			sdt.getXmlMapping().matches(xmlMappingState);
		}
		return 0;
	}

	/**
	 * Only drop-down lists and combo boxes without a selected value are matched. The text is
	 * trimmed of the bell, CR and form-feed characters, so content "Blue\r" selects an item
	 * displaying "Blue". The first equal item wins, and no match gives a warning.
	 */
	private void matchListItem(StructuredDocumentTag sdt) {
		if (((sdt.getSdtType() != SdtType.DROP_DOWN_LIST) && (sdt.getSdtType() != SdtType.COMBO_BOX))
				|| (sdt.getListItems().getSelectedValue() != null)) {
			return;
		}

		String text = MessageFormatter.trim(sdt.getText(), new char[] { '\007',
				'\r', '\f' });

		for (int i = 0; i < sdt.getListItems().getCount(); i++) {
			if (MessageFormatter.areEqual(sdt.getListItems().get(i)
					.getDisplayText(), text)) {
				sdt.getListItems()
						.setSelectedValue(sdt.getListItems().get(i));
				return;
			}

		}

		addWarning(65536, 13,
				"Structured Document Tag content is messed up.");
	}

	/**
	 * Swaps contents only when the first child is a smart tag of element address, PersonName or
	 * place.
	 */
	private static void unwrapSmartTag(SmartTag smartTag) {
		Node firstChild = smartTag.getFirstChild();
		if ((firstChild instanceof SmartTag)) {
			SmartTag child = (SmartTag) firstChild;
			if ("address".equals(child.getElement())
					|| "PersonName".equals(child.getElement())
					|| "place".equals(child.getElement()))
				smartTag.swapContents(child);
		}
	}

	@Override
	public final int visitCommentStart(Comment comment) throws Exception {
		return commentHandler.visitComment(comment);
	}

	@Override
	public final int visitCommentRangeStart(CommentRangeStart node) {
		return commentHandler.visitCommentRangeStart(node);
	}

	@Override
	public final int visitCommentRangeEnd(CommentRangeEnd node) {
		return commentHandler.visitCommentRangeEnd(node);
	}

	@Override
	public final int visitEditableRangeStart(EditableRangeStart node) {
		return commentHandler.visitEditableRangeStart(node);
	}

	@Override
	public final int visitEditableRangeEnd(EditableRangeEnd node) {
		return commentHandler.visitEditableRangeEnd(node);
	}

	/**
	 * When rows differ, the table is split at the first differing row and this visitor also walks
	 * the table holding that row after the split.
	 */
	@Override
	public final int visitTableStart(Table table) throws Exception {
		if (isFixupEnabled()) {
			Row row = table.findFirstDifferentRow();
			if (row != null) {
				row.splitTableAtRow();
				row.getParentTable().accept(this);
			}

			table.adjustNestedTable();
		}
		return 0;
	}

	/**
	 * Applies only with fixups on and inside a main document; a table returned by the aligner is
	 * queued through walkTable.
	 */
	@Override
	public final int visitTableEnd(Table table) throws Exception {
		if ((!isFixupEnabled()) || (!(table.getDocument() instanceof Document))) {
			return 0;
		}
		table.normalizeBorders();

		Table dependentTable = tableMatcher.layoutTable(table);
		if (dependentTable == null) {
			return 0;
		}
		walkTable(dependentTable, tableStack, true);
		return 0;
	}

	@Override
	public final int visitRowStart(Row row) {
		row.normalizeStyle();
		ParagraphDefaults.normalizeBidi(row.getRowProperties());
		return 0;
	}

	@Override
	public final int visitFieldStart(FieldStart fieldStart) {
		fieldStack.push(fieldStart);
		return 0;
	}

	@Override
	public final int visitFieldSeparator(FieldSeparator fieldSeparator) {
		fieldStack.push(fieldSeparator);
		return 0;
	}

	/**
	 * A separator is popped and then a start, each only when it is on top, so a stray end leaves
	 * the stack unchanged.
	 */
	@Override
	public final int visitFieldEnd(FieldEnd fieldEnd) {
		if ((fieldStack.size() > 0) && (fieldStack.peek().getNodeType() == NodeType.FIELD_SEPARATOR)) {
			fieldStack.pop();
		}

		if ((fieldStack.size() > 0) && (fieldStack.peek().getNodeType() == NodeType.FIELD_START)) {
			fieldStack.pop();
		}
		return 0;
	}

	/**
	 * A nested table stays queued; the next non-nested table pops and grids every queued table,
	 * itself first. Queuing nested A then outer B grids B, then A.
	 */
	static void walkTable(Table table, ObjectStack<Table> tablesStack,
			boolean compareTablesByValue) {
		tablesStack.push(table);
		if (!table.isNestedTable()) {
			while (tablesStack.size() != 0) {
				Table pop = tablesStack.pop();
				TableGridCalculator.applyGrid(pop, compareTablesByValue);
			}
		}
	}

	private void warn(String warningText, Object... args) {
		IWarningCallback warningCallback = getWarningCallback();
		Object[] argsCopy = args;
		String warningTextCopy = warningText;
		IWarningCallback callback = warningCallback;
		NodeUtils.warn(callback, 0, warningTextCopy, argsCopy);
	}

	private IWarningCallback getWarningCallback() {
		if (loadOptions != null)
			return loadOptions.getWarningCallback();
		return null;
	}

	private boolean isFixupEnabled() {
		if ((loadOptions != null) && (!loadOptions.hasDocumentMode()))
			return true;
		return false;
	}

	private ObjectStack<Node> fieldStack = new ObjectStack();

	private CommentRangeResolver commentHandler;

	private LoadOptions loadOptions;

	private ObjectStack<Table> tableStack = new ObjectStack();

	private TableGridAligner tableMatcher = new TableGridAligner();

	private IndentNormalizer innerVisitor = new IndentNormalizer();

	private DocumentCache xmlMappingState = new DocumentCache();
}
