package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Inserts content into a document being build from the RTF file.
 */
final class ContentWriter
{
	/**
	 * Contains information about special characters present in the text being about to be inserted.
	 */
	static final class TextFlags
	{
		/**
		 * Initializes the structure.
		 */
		TextFlags(String text)
		{
			for (int i = 0; i < text.length(); i++)
			{
				char ch = text.charAt(i);

				// A character class of 1 marks a wide character.
				hasWideChar |= StyleUtils.getCharCategory(ch) == 1;
				hasLineBreak |= com.drarorel.tika.asp.words.internal.ArrayUtil.indexOf(lineBreakChars, ch, 0, lineBreakChars.length) >= 0;
			}
		}

		/**
		 * Text has wide chars which should be formatted with a CJK font.
		 */
		boolean hasWideChar;
		/**
		 * Text has line break characters.
		 */
		boolean hasLineBreak;
	}

	// / <summary>
	// / Creates an instance of ContentWriter.
	// / </summary>
	ContentWriter(RtfReaderState builder)
	{
		com.drarorel.tika.asp.words.internal.SaveOptions2.checkCaller(RtfReaderState.class);

		this.builder = builder;
		// The document is the bottom of the container stack, so getContainer always has a node to
		// return.
		pushContainer(this.builder.getDocument());
		nextId = 0;
	}

	static void initLogger()
	{
		com.drarorel.tika.asp.words.internal.SaveOptions2.checkCaller(RtfReaderState.class);
	}

	/**
	 * Inserts the final section break and applies reference styles to all footnotes.
	 */
	final void processFootnotes() throws Exception
	{
		com.drarorel.tika.asp.words.internal.SaveOptions2.checkCaller(RtfReaderState.class);

		if (getContainer().getNodeType() == NodeType.PARAGRAPH)
			builder.getDocument();

		insertSectionBreak(true);

		Iterator iterator = builder.getDocument().getChildNodes(NodeType.FOOTNOTE, true).iterator();
		while (iterator.hasNext())
		{
			processFootnote((Footnote) iterator.next());
		}
	}

	final void insertSectionBreak(boolean inSpecialBlock) throws Exception
	{
		// Inside a header or footer, a section break outside a special block is inserted as a page break.
		if (getContainer().getNodeType() == NodeType.HEADER_FOOTER && !inSpecialBlock)
		{
			insertText(ControlChar.PAGE_BREAK);
			return;
		}

		this.inSpecialBlock = inSpecialBlock;
		prepareContainer();

		// When the section is inserted, set its section properties as they were after we reached here.
		if (getContainer().getNodeType() == NodeType.SECTION)
		{
			Section section = (Section)((getContainer() instanceof Section) ? getContainer() : null);
			SectionFormat sectionFormat = getParaState().getSectionProps();
			// A deep clone keeps later changes to the reader's section properties from altering
			// the inserted section.
			section.setSectionProperties((SectionFormat) sectionFormat.deepClone());

			// If the section restarts page numbering, take the starting number from the current section properties.
			if (section.getSectionProperties().getRestartPageNumbering())
			{
				SectionFormat magicSp = new SectionFormat();
				builder.fillSectionFormat(magicSp);

				// The page starting number is copied only when the filled format explicitly
				// contains attribute 2200.
				if (magicSp.containsKey(2200))
				{
					section.getSectionProperties().setPageStartingNumber(magicSp.getPageStartingNumber());
				}
			}

			popContainer();
		}
	}

	/**
	 * Starts a new header or footer.
	 */
	final void insertHeaderFooter(int headerFooterType)
	{
		inSpecialBlock = false;

		if (getContainer().getNodeType() == NodeType.DOCUMENT)
			startSectionIfNeeded();

		Section section = getContainer().getNodeType() == NodeType.SECTION
			? (Section)((getContainer() instanceof Section) ? getContainer() : null)
			: (Section)((getContainer().getAncestor(NodeType.SECTION) instanceof Section) ? getContainer().getAncestor(NodeType.SECTION) : null);
		HeaderFooter headerFooter = new HeaderFooter(builder.getDocument(), headerFooterType);
		pushContainer(headerFooter);
		// The property store is reset after the header/footer is pushed, so its content starts
		// from default numbering.
		builder.getPropertyStore().reset();

		Story duplicateStory;

		// An existing story with the same header/footer key is removed first, so the section keeps
		// at most one of each type.
		if ((duplicateStory = section.getStoryByType(StyleUtils.toStoryType(headerFooterType))) != null)
			section.removeChild(duplicateStory);

		section.appendNode(headerFooter);
	}

	final void endHeaderFooterBlock() throws Exception
	{
		inSpecialBlock = true;

		// Close any tables left open inside the header or footer.
		while (endCurrentContainer()) ;

		if (getContainer().getNodeType() == NodeType.HEADER_FOOTER)
		{
			HeaderFooter headerFooter = (HeaderFooter)((getContainer() instanceof HeaderFooter) ? getContainer() : null);

			// An empty header or footer gets one paragraph. Clearing inSpecialBlock lets
			// closeParagraph create it, and the list style index is reset first so the paragraph
			// carries no list formatting.
			if (headerFooter.getFirstSignificantChild() == null)
			{
				inSpecialBlock = false;
				getParaState().getParagraphProperties().setStyleIndex(0);
				closeParagraph();
			}

			headerFooter.isLinkedToPrevious(false);
			builder.getPropertyStore().popLevel();
			popContainer();
		}

		inSpecialBlock = false;
	}

	/**
	 * Inserts new node into the document and identifies it by ID.
	 */
	final void insertNodeById(int id)
	{
		// Both the document and the new node stay on the container stack. The node is registered
		// under its id before it becomes the current container.
		pushContainer(builder.getDocument());

		IndexedGroupNode node = new IndexedGroupNode(builder.getDocument(), id);
		builder.getDocument().getFootnoteSeparators().put(id, node);
		pushContainer(node);
	}

	/**
	 * Closes the current paragraph, if any, and the two containers above it.
	 */
	final void endRunBlock() throws Exception
	{
		if (getContainer().getNodeType() == NodeType.PARAGRAPH)
			closeParagraph();

		getContainer();
		popContainer();

		getContainer().getNodeType();
		popContainer();
	}

	/**
	 * Finishes the last paragraph inserted into a container. No-op if already finished.
	 */
	final void closeParagraph() throws Exception
	{
		// Containers of node type 27 on top are popped when empty, so the paragraph below them can
		// be reached.
		while (getContainer().getNodeType() == NodeType.SMART_TAG)
			closeEmptyBlock();

		// Outside a special block, a paragraph is created when none is open, so closing always
		// finishes one.
		if (getContainer().getNodeType() != NodeType.PARAGRAPH && !inSpecialBlock)
			prepareForNode(null);

		if (getContainer().getNodeType() == NodeType.PARAGRAPH)
		{
			Paragraph para = (Paragraph)((getContainer() instanceof Paragraph) ? getContainer() : null);
			Row row = com.drarorel.tika.asp.words.internal.NodeUtils.cast(para.getAncestor(NodeType.ROW), Row.class);

			// List properties depend on whether the paragraph sits inside a table row.
			para.setParagraphProperties(getParaState().resolveListProps(row != null));
			para.setParagraphBreakRunProperties(getParaState().resolveParagraphProps());
			popContainer();
		}
	}

	/**
	 * Inserts optionally split text into the document in one or more nodes.
	 */
	final void insertText(String text) throws Exception
	{
		// A page break arriving directly in a table ends the table first, so the break is not
		// inserted into it.
		if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(text, ControlChar.PAGE_BREAK) && getContainer().getNodeType() == NodeType.TABLE)
			endCurrentContainer();

		// If there are colons in index entries, they were escaped. We have to remove escaping character
		// before inserting the text.
		String str = builder.inIndexEntry ? IndexEntryDestination.escapeColons(text) : text.replace("\\:", ":");
		str = builder.escapeQuotes ? str.replace("\"", "\\\"") : str;

		// Handle enabling UTF8 support through LoadOptions.
		if (builder.getLoadOptions().getRecognizeUtf8Text())
		{
			str = decodeUtf8Text(str);
		}

		RunAttrCollection paraProps = getParaState().resolveParagraphProps();
		TextFlags textFlags = new TextFlags(str);

		if (textFlags.hasWideChar && needsEastAsianFont(paraProps, builder.getDocument().getCustomProperties()))
			applyEastAsianFont(paraProps);

		// Inherit field attributes from the preceding run.
		applyFieldFormat(paraProps);

		// If we are in a middle of a row, we cannot insert the run immediately because a cell mark should be inserted first.
		// Postpone text to be inserted later after a cell or row mark.
		// Note that if we are in math context, then we ignore the contract on paragraph compatibility and just put the run at the current position.
		if (isRowFull() || isMathContainer())
		{
			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(pendingRuns, new Run(builder.getDocument(), str, paraProps));
			return;
		}

		inSpecialBlock = false;

		if (textFlags.hasLineBreak)
			insertSplitText(str, paraProps);
		else
			insertTextRun(str, paraProps);
	}

	private boolean isMathContainer()
	{
		return builder.getElementStack().getCurrent().getToken().getType() == 91;
	}

	/**
	 * Inserts the generic sub document node that might represent note separator.
	 */
	final void insertSubDocument(SubDocument subDoc) throws Exception
	{
		insertNode(subDoc);
	}

	/**
	 * Method which detects and converts a UTF8 encoded string into UTF16 before inserting inside a document.
	 */
	private String decodeUtf8Text(String text) throws Exception
	{
		// Get the UTF8 bytes by encoding back the code page encoded text.
		com.drarorel.tika.asp.words.internal.Encodings encoding = com.drarorel.tika.asp.words.internal.Encodings.getEncoding(this.builder.getCodePage());
		// Re-encoding with the reader's code page recovers the bytes the text was decoded from.
		byte[] bytes = encoding.getBytes(text);

		// Detect the encoding and convert it when it matches.
		com.drarorel.tika.asp.words.internal.Encodings charset = com.drarorel.tika.asp.words.internal.CharsetDetector.detectCharset(new com.drarorel.tika.asp.words.internal.ByteBuffer2(bytes));
		// The text is replaced only when the detected charset equals the default encoding. Any
		// other result returns the input unchanged.
		if (charset.equals(com.drarorel.tika.asp.words.internal.Encodings.getDefault()))
		{
			byte[] utf16bytes = com.drarorel.tika.asp.words.internal.Encodings.convert(charset, encoding, bytes);
			text = encoding.decode(utf16bytes);
		}

		return text;
	}

	// / <summary>
	// / Copies the id and kind of attribute 880 from the preceding run when the current kind is -1.
	// / </summary>
	private void applyFieldFormat(RunAttrCollection paraProps)
	{
		if (!paraProps.containsKey(880))
			return;

		IntAttribute fldAttr = (IntAttribute)paraProps.get(880);

		// Only a kind of -1 is filled in from the preceding run. Any other kind is kept as given.
		if (fldAttr.getKind() != -1)
			return;

		// No handling if the last node in the container is not a run.
		Node lastNode = getContainer().getLastChild();
		if (lastNode == null || lastNode.getNodeType() != NodeType.RUN)
			return;

		Run parentRun = (Run)((lastNode instanceof Run) ? lastNode : null);
		if (!parentRun.getRunProperties().containsKey(880))
			return;

		IntAttribute fldAttrParent = (IntAttribute)parentRun.getRunProperties().get(880);
		// The id is copied before the kind, and both come from the same run.
		fldAttr.setId(fldAttrParent.getId());

		fldAttr.setKind(fldAttrParent.getKind());
	}

	/**
	 * Inserts text into the document.
	 */
	private void insertTextRun(String text, RunAttrCollection paraProps) throws Exception
	{
		// A single space outside a paragraph-like container is stored
		// until something else comes along to be inserted into the document.
		if (" ".equals(text) && !isInSpecialContainer())
		{
			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(pendingRuns, new Run(builder.getDocument(), text, paraProps));
			return;
		}

		insertNode(new Run(builder.getDocument(), text, paraProps));
	}

	/**
	 * Inserts text into the document and converts line break characters.
	 */
	private void insertSplitText(String text, RunAttrCollection paraProps) throws Exception
	{
		// Line break characters split the text into separate paragraphs.
		String[] textLines = com.drarorel.tika.asp.words.internal.MessageFormatter.split(text, lineBreakChars);
		for (int i = 0; i < textLines.length; i++)
		{
			insertNode(new Run(builder.getDocument(), textLines[i], paraProps));

			// Complete the line before inserting new one.
			if (i < textLines.length - 1)
				closeParagraph();
		}
	}

	/**
	 * Inserts a special character into the document.
	 */
	final void insertSpecialChar(char specialChar) throws Exception
	{
		insertNode(new SpecialChar(builder.getDocument(), specialChar, getParaState().resolveParagraphProps()));
	}

	/**
	 * Inserts a form field into the document.
	 */
	final void insertFormField(FormFieldProperties props) throws Exception
	{
		insertNode(new FormField(builder.getDocument(), props, getParaState().resolveParagraphProps()));
	}

	/**
	 * Inserts field start to the document.
	 */
	final FieldStart insertFieldStart() throws Exception
	{
		FieldStart node = new FieldStart(builder.getDocument(), emptyProps, 0);

		insertNode(node);
		fieldStack.push(node);

		return node;
	}

	/**
	 * Inserts a whole field for a control word that stands for one (\chpgn, \chdate, \chtime):
	 * a start of the given field type, the code as its text, and the end. closeField adds the
	 * separator and the result the field type needs.
	 */
	final void insertField(int fieldType, String code) throws Exception
	{
		FieldStart node = new FieldStart(builder.getDocument(), emptyProps, fieldType);

		insertNode(node);
		fieldStack.push(node);

		insertText(code);
		closeField(null);
	}

	/**
	 * Inserts field separator to the document.
	 */
	final void insertFieldSeparator(OleObjectExtractor objectExtractor) throws Exception
	{
		FieldSeparator node = new FieldSeparator(builder.getDocument(), emptyProps, 0, objectExtractor);

		insertNode(node);
		fieldStack.push(node);
	}

	/**
	 * Inserts field end to the document.
	 */
	final FieldEnd insertFieldEnd() throws Exception
	{
		return closeField(null);
	}

	/**
	 * Inserts a field end read at the end of the field code (\fldinst) at the current position
	 * without closing the field. It stays there when the field has no result; closeField moves it
	 * after the result otherwise.
	 */
	final void storeFieldEnd(FieldEnd fieldEnd) throws Exception
	{
		insertNode(fieldEnd);
	}

	/**
	 * Creates a new field end and returns it without inserting it into the document.
	 */
	final FieldEnd createFieldEnd()
	{
		return new FieldEnd(builder.getDocument(), emptyProps, 0, false);
	}

	/**
	 * Inserts a field end into the document and closes current field in the RTF reader state.
	 */
	final FieldEnd closeField(FieldEnd fieldEnd) throws Exception
	{
		// Fields are not closed directly inside a row.
		if (getContainer().getNodeType() == NodeType.ROW)
			return createFieldEnd();

		// Lets create our own field end if we don't have one already.
		FieldEnd newFieldEnd = ensureFieldEnd(fieldEnd);
		CompositeNode parentNode = getContainer();

		if (fieldEnd == null)
			insertNode(newFieldEnd);
		else if (isFieldCharOfType(NodeType.FIELD_SEPARATOR))
		{
			// The field has an open separator: move the given end to the current position.
			fieldEnd.remove();
			insertNode(fieldEnd);
		}
		else
			parentNode = fieldEnd.getParentNode();

		// The separator and start are popped from the field stack here, so every path after this
		// point works with a field that is no longer open.
		FieldParts fieldContext = createFieldContext(newFieldEnd);

		// Fetch the formatting properties from the first run after the field start.
		Run fieldRun;
		if ((fieldRun = com.drarorel.tika.asp.words.internal.NodeUtils.cast(fieldContext.getStart().getNextSiblingOfType(NodeType.RUN), Run.class)) != null)
		{
			fieldContext.getStart().setRunProperties((RunAttrCollection) fieldRun.getRunProperties().deepClone());
			fieldContext.getEnd().setRunProperties((RunAttrCollection) fieldRun.getRunProperties().deepClone());

			if (fieldContext.getSeparator() != null)
				fieldContext.getSeparator().setRunProperties((RunAttrCollection) fieldRun.getRunProperties().deepClone());
		}

		fieldContext.setFieldType(fieldContext.computeFieldType());

		// If we have to ensure separator and we don't have it, create one. If we don't have to have a separator but
		// we have one, then remove it.
		boolean ensureSeparator = FieldTypes.getSeparatorMode(fieldContext.getFieldType()) != 0;
		if (ensureSeparator && fieldContext.getSeparator() == null)
		{
			fieldContext.setSeparator(new FieldSeparator(builder.getDocument(), emptyProps, fieldContext.getFieldType()));
			parentNode.insertBefore(fieldContext.getSeparator(), fieldContext.getEnd());
		}
		else if (!ensureSeparator && fieldContext.getSeparator() != null)
		{
			// Remove unnecessary content and the separator.
			NodeRemover.removeBetween(fieldContext.getSeparator(), fieldContext.getEnd());

			fieldContext.setSeparator(null);
		}

		fieldContext.getEnd().setSeparator(fieldContext.getSeparator() != null);

		// Field type 57 goes through the symbol path and skips commit and the field result shape.
		if (fieldContext.getFieldType() == 57)
			applySymbolField(fieldContext);
		else
		{
			fieldContext.refreshFlags();
			NodeUtils.finishField(fieldContext, getFieldResultShape(fieldContext.getSeparator()),
				builder.getLoadOptions());
		}

		return newFieldEnd;
	}

	private FieldEnd ensureFieldEnd(FieldEnd fieldEnd)
	{
		if (fieldEnd == null)
			return createFieldEnd();

		return fieldEnd;
	}

	private static void applySymbolField(FieldParts ctx) throws Exception
	{
		Run fieldRun;
		if ((fieldRun = com.drarorel.tika.asp.words.internal.NodeUtils.cast(ctx.getStart().getNextSiblingOfType(NodeType.RUN), Run.class)) != null)
		{
			ctx.getStart().getNextSiblingOfType(NodeType.RUN);
			ctx.getEnd().getPreviousSiblingOfType(NodeType.RUN);

			// Symbol fields replace the text of the first run after the field start with a single
			// mapped character. A field without such a run is left unchanged and not marked
			// finished.
			FieldSymbolInfo fieldSymbol = FieldSymbolInfo.parse(ctx);

			// Without a \f font the symbol is drawn in the Symbol font.
			if (com.drarorel.tika.asp.words.internal.MessageFormatter.isBlank(fieldSymbol.getFontName()))
				fieldRun.getRunProperties().setName(RunAttrCollection.getSymbolFontName());
			else
				fieldRun.getRunProperties().setName(fieldSymbol.getFontName());

			// Replace the run text with the symbol character; a symbol font shows its codes in the
			// private use range.
			char ch = (char) fieldSymbol.getCharCode();
			if (com.drarorel.tika.asp.words.internal.CharMapper.isSymbolFont(fieldRun.getRunProperties().getNameAscii()))
				ch = com.drarorel.tika.asp.words.internal.CharMapper.mapSymbol(ch);
			fieldRun.setText(Character.toString(ch));

			ctx.refreshFlags();
		}
	}

	final void insertShape(ShapeBase shape) throws Exception
	{
		// Shapes that already have a parent were inserted elsewhere.
		if (shape.getParentNode() != null)
			return;

		// Inside a group shape (node type 17) the shape is appended to the group and becomes the container.
		if (getContainer().getNodeType() != NodeType.GROUP_SHAPE)
			insertNode(shape);
		else
			insertAndPush(shape);

		// Inherit text formatting from the current paragraph properties.
		shape.setRunAttrs(getParaState().resolveParagraphProps());

		shape.isLayoutInCell(false);
	}

	/**
	 * The node we just finished is no longer needed in the content writer internal state.
	 */
	final void finishNode()
	{
		getContainer();
		popContainer();
		flushPendingRuns();
	}

	/**
	 * Resets the list numbering for this container.
	 */
	final void resetNumbering()
	{
		builder.getPropertyStore().reset();
	}

	/**
	 * Starts the text box of the shape that is the current container: its content starts from
	 * default numbering, and endBlock closes it and restores the numbering state.
	 */
	final void startTextBox()
	{
		inSpecialBlock = false;
		builder.getPropertyStore().reset();
	}

	/**
	 * Completes the current row, table and restores numbering properties to the state before the current container.
	 */
	final void endBlock() throws Exception
	{
		inSpecialBlock = true;

		if (!builder.getPropertyStore().isRepeatHeader() && getContainer().getNodeType() != NodeType.TABLE)
			closeParagraph();
		else
			unwindContainers();

		builder.getPropertyStore().popLevel();
		inSpecialBlock = false;
	}

	/**
	 * Inserts footnote as a special run into the current paragraph.
	 */
	final void insertFootnote(Footnote footnote) throws Exception
	{
		builder.getPropertyStore().reset();
		insertNode(footnote);
	}

	/**
	 * Finishes inserting a footnote. Consumes all higher level containers.
	 */
	final void finishFootnote(Footnote footnote) throws Exception
	{
		// Footnotes placed at the end of the section (0) or of the document (3) are endnotes.
		if (builder.getDocument().getDisplaySettings().sectionFormat.getFootnotePosition() == 0)
			footnote.setEndnote(1);
		else if (builder.getDocument().getDisplaySettings().sectionFormat.getFootnotePosition() == 3)
			footnote.setEndnote(1);

		closeParagraph();

		// Remove rows therefore cells therefore paragraphs from the container stack.
		while (endCurrentContainer()) ;

		// This must be the footnote itself.
		getContainer().getNodeType();
		popContainer();
		builder.getPropertyStore().popLevel();
	}

	/**
	 * Inserts a comment as a special run into the current paragraph.
	 */
	final void insertComment(Comment comment) throws Exception
	{
		builder.getPropertyStore().reset();

		if (getContainer().getNodeType() != NodeType.TABLE)
		{
			prepareForNode(comment);
			insertAndPush(comment);
		}
		else
		{
			// If we just inserted a table, we add comment to its last cell and push comment as a container.
			Table table = (Table)((getContainer() instanceof Table) ? getContainer() : null);
			table.getLastRow().getLastCell().appendNode(comment);
			pushContainer(comment);
		}

		commentIds.set(comment.getId(), comment);
	}

	/**
	 * Finishes inserting a comment. Consumes all higher level containers, then the comment itself.
	 */
	final void endComment() throws Exception
	{
		closeParagraph();

		// Remove rows therefore cells therefore paragraphs from the container stack.
		while (endCurrentContainer()) ;

		// This must be the comment itself.
		popContainer();
	}

	/**
	 * Performs a post-processing task for changing comment identifier.
	 */
	final void changeCommentId(Comment comment, int newId)
	{
		int oldId = comment.getId();

		// If there's already a comment with the new id,
		// then swap comments identifiers.
		IdHolder node = commentIds.get(newId);
		// Renaming a comment to its own id, or to a free id, only drops the old registration.
		if (node != null && newId != oldId)
		{
			// Give the old identifier to the node currently having the new one and reregister it in the map.
			node.setIdInternal(oldId);
			commentIds.set(oldId, node);
		}
		else
		{
			commentIds.remove(oldId);
		}

		comment.setIdInternal(newId);
		commentIds.set(newId, comment);
	}

	/**
	 * Completes the current paragraph and section and restores numbering properties to the state before
	 * the current section started.
	 */
	final void endSection() throws Exception
	{
		closeParagraph();
		getContainer().getNodeType();
		popContainer();
		builder.getPropertyStore().popLevel();
	}

	/**
	 * Inserts a top-level node of any kind into the document.
	 * If the current row is full, the node is added to the last paragraph of its last cell.
	 */
	final void insertNodeInRow(Node node) throws Exception
	{
		if (isRowFull())
		{
			// The last block of the last cell is cast to a paragraph, so a full row must end with
			// a paragraph in its last cell.
			Row row = (Row) getContainer();
			Cell cell = row.getLastCell();
			Paragraph para = cell.getLastParagraph();
			para.appendNode(node);
		}
		else
		{
			insertNode(node);
		}
	}

	// / <summary>
	// / Inserts a bookmark start into a document. If the inner content of the current table cell or row is not yet inserted,
	// / the node will be added to a pending nodes collection.
	// / </summary>
	final void insertBookmarkStart(BookmarkStart bkStart)
	{
		addNodeOrPend(bkStart);
	}

	/**
	 * Inserts a bookmark end into a document. If the inner content of the current table cell or row is not yet inserted,
	 * the node will be added to a pending nodes collection.
	 */
	final void insertBookmarkEnd(BookmarkEnd bkEnd)
	{
		addNodeOrPend(bkEnd);
	}

	/**
	 * Assigns the next identifier to the mark and inserts it or adds it to the pending nodes collection.
	 */
	final void insertRevisionMark(RangeMarkerNode mark)
	{
		// Ids come from a counter that starts at zero for each writer and increases by one per
		// mark.
		mark.setId(nextId);
		nextId++;

		addNodeOrPend(mark);
	}

	/**
	 * Inserts a permission start or end node. If the inner content of the current table cell or row is not yet inserted,
	 * the node will be added to a pending nodes collection.
	 */
	final void insertPermission(IdentifiedNode permNode)
	{
		addNodeOrPend(permNode);
	}

	/**
	 * Inserts a editable range start into a document. If the inner content of the current table cell or row is not yet inserted,
	 * the node will be added to a pending nodes collection.
	 */
	final void insertEditableRangeStart(EditableRangeStart rangeStart)
	{
		addNodeOrPend(rangeStart);
	}

	/**
	 * Inserts a editable range end into a document. If the inner content of the current table cell or row is not yet inserted,
	 * the node will be added to a pending nodes collection.
	 */
	final void insertEditableRangeEnd(EditableRangeEnd rangeEnd)
	{
		addNodeOrPend(rangeEnd);
	}

	// / <summary>
	// / When block ends are pending, ends containers while the nesting depth is above the expected state.
	// / </summary>
	final void consumeBlockEnds() throws Exception
	{
		if (builder.getPropertyStore().hasDepthState())
		{
			boolean createPara = true;
			// The loop also stops when a call ends no table, so it cannot spin once the depth
			// state is out of step.
			while (builder.getPropertyStore().isDepthAboveState() && createPara)
				createPara = endCurrentContainer();
		}
	}

	/**
	 * Ends the current table cell (\cell): the paragraph in it is finished (an empty cell gets an
	 * empty paragraph, so the cell is kept) and the cell is closed, so the next content starts the
	 * next cell of the row.
	 */
	final void insertCellEnd() throws Exception
	{
		closeParagraph();

		if (getContainer().getNodeType() == NodeType.CELL)
			popContainer();
	}

	/**
	 * Ends a cell of a nested table (\nestcell). In a nested table the containers deeper than the
	 * expected nesting depth are ended first; otherwise it ends the cell as \cell does.
	 */
	final void insertNestedCellEnd(boolean nested) throws Exception
	{
		if (nested && getContainer().getNodeType() == NodeType.TABLE)
			consumeBlockEnds();

		insertCellEnd();
	}

	/**
	 * Ends the last row of a table (\row after \lastrow): the row is finished and the table
	 * closed with it.
	 */
	final void insertLastRowEnd() throws Exception
	{
		endCurrentContainer();
	}

	/**
	 * Finishes the last inserted cell, row or table and returns true is there was a block ended.
	 */
	final boolean endCurrentContainer() throws Exception
	{
		boolean containerEnded = false;

		if (getContainer().getNodeType() == NodeType.PARAGRAPH)
			closeParagraph();

		if (getContainer().getNodeType() == NodeType.CELL)
			popContainer();

		finishRow();

		if (getContainer().getNodeType() == NodeType.TABLE)
		{
			popContainer();
			builder.getPropertyStore().popLevel();
			containerEnded = true;
		}

		return containerEnded;
	}

	/**
	 * Shifts the row ids so that the lowest one becomes zero and adjusts the row indexes accordingly.
	 */
	static void normalizeRowIds(Table table)
	{
		// Starts at the largest int so the first row always lowers it. On a table without rows
		// neither loop runs.
		int minIndex = Integer.MAX_VALUE;

		// Lets find lowest ID in the table.
		Iterator rows = table.getRows().iterator();
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			int index = (Integer) row.getRowProperties().getValueOrDefault(5102);
			minIndex = (index < minIndex) ? index : minIndex;
		}

		Iterator rowsToFix = table.getRows().iterator();
		while (rowsToFix.hasNext())
		{
			Row row = (Row) rowsToFix.next();
			PropertyCollection rp = row.getRowProperties();
			// Worked example: left edges 4, 5 and 7 give a minimum of 4 and shifted edges 0, 1 and
			// 3. A row whose shifted edge is 0 or already equals its width before keeps both values.
			// A row with shifted edge 3 and width before 1 gets width before 3 and its indent
			// lowered by the delta of 2, so the row starts where it did.
			int id = ((Integer) row.getRowProperties().getValueOrDefault(5102)) - minIndex;

			// Recalculate ID and index so it always starts from zero.
			if (id != 0 && id != rp.getWidthBeforeRaw())
			{
				int delta = id - rp.getWidthBeforeRaw();

				rp.setWidthBefore(id);

				// We also need to adjust the index.
				rp.setLeftIndent(rp.getLeftOffset() - delta);
			}

			// Attribute 5102 is removed from every row, whether or not its values changed, so a
			// second call finds only defaults.
			rp.remove(5102);
		}
	}

	// / <summary>
	// / Completes the current row and pops it from the container stack.
	// / </summary>
	final void finishRow() throws Exception
	{
		// Cells beyond the row's cell formats are trimmed and the stack is raised to the row
		// before its layout is computed.
		closeCellRow();

		trimCellProperties();

		if (getContainer().getNodeType() != NodeType.ROW)
			return;

		Row row = (Row)((getContainer() instanceof Row) ? getContainer() : null);

		finishRowLayout(row);

		mergeRowWithPrevious();

		// Row style is applied to the row immediately.
		int fdSId = row.getRowProperties().getStyleIndex();

		TableStyle rowStyle;
		if ((rowStyle = com.drarorel.tika.asp.words.internal.NodeUtils.cast(builder.getDocument().getStyles().getByIndex(fdSId, true), TableStyle.class)) != null)
			row.getRowProperties().mergeExcept(rowStyle.getRowProperties(), 4005);

		if (row.getRowProperties().isFloating())
			row.clearParagraphProperties();

		DestinationState rowState;
		if ((rowState = builder.getElementStack().getParent()) != null && rowState.getParagraphProperties() != null)
		{
			if (rowState.getParagraphProperties().getListLevel() != 0)
				row.getRowProperties().setListLevel(rowState.getParagraphProperties().getListLevel());
		}

		popContainer();
		// Runs postponed while the row was full are kept once the row is finished and carried
		// into the next paragraph-like container.
		flushPendingRuns();
	}

	// / <summary>
	// / Adjusts the cell properties of the current row until they cover the row span value.
	// / </summary>
	private void trimCellProperties()
	{
		// We can have a cell collection, or no cells at all.
		CellPropertiesCollection cellProps;
		if ((cellProps = builder.getPropertyStore().getRowProperties().getCellList()) == null || cellProps.getCount() == 0)
			return;

		while (builder.getPropertyStore().getRowSpanValue() > cellProps.getCount())
		{
			cellProps.insert(0, (CellProperties) cellProps.getCellAt(0).deepClone());
		}
	}

	// / <summary>
	// / Moves the current table into the preceding table when the first row starts a vertical merge.
	// / </summary>
	private void mergeRowWithPrevious() throws Exception
	{
		if (getContainer().getNodeType() != NodeType.ROW)
			return;

		Row row = (Row)((getContainer() instanceof Row) ? getContainer() : null);
		Table table = row.getParentTable();

		Node prevSibling;
		if (hasVerticalMergeStart(row) && table.getFirstRow() == row && (prevSibling = table.getPreviousNonMarkupSibling()) != null && prevSibling.getNodeType() == NodeType.TABLE)
		{
			Table prevTable = (Table)((prevSibling instanceof Table) ? prevSibling : null);
			prevTable.moveRangeAfter(prevTable.getNextSibling(), table, prevTable.getLastChild());

			// Move the row into the existing table.
			row.remove();
			popContainer();

			// Get rid of the original table.
			table.remove();
			popContainer();

			pushContainer(prevTable);
			insertAndPush(row);
		}
	}

	private static boolean hasVerticalMergeStart(Row row)
	{
		boolean found = false;
		Iterator cells = row.getCells().iterator();
		while (cells.hasNext())
		{
			Cell cell = (Cell) cells.next();
			CellProperties cellProp;
			if ((cellProp = cell.getCellAttributes()) != null && cellProp.getVerticalMerge() == CellMerge.PREVIOUS)
			{
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Finishes an inserted paragraph when the last paragraph may optionally be inside a table,
	 * depending on the provided flag.
	 */
	final void finishPending(boolean inTable) throws Exception
	{
		if (inTable)
			removeParagraphFromTable();

		prepareParagraphEnd();
	}

	/**
	 * Moves the current paragraph out of its table cell, or resets the depth state after a table.
	 */
	private void removeParagraphFromTable() throws Exception
	{
		if (getContainer().getNodeType() == NodeType.PARAGRAPH)
		{
			if (getContainer().getParentNode().getNodeType() == NodeType.CELL)
			{
				removeParagraphFromTableInternal();
				return;
			}
		}
		else if (getContainer().getNodeType() == NodeType.TABLE)
		{
			builder.getPropertyStore().setDepthState(builder.getPropertyStore().getNestingLevel());
		}
	}

	/**
	 * Completes proper insertion of a paragraph. When current paragraph is in a table, makes sure the
	 * table is closed properly.
	 */
	final void prepareParagraphEnd() throws Exception
	{
		if (getContainer().getNodeType() == NodeType.TABLE)
			consumeBlockEnds();

		if (getContainer().getNodeType() == NodeType.PARAGRAPH && !builder.getPropertyStore().isRepeatHeader())
			removeParagraphFromTableInternal();

		if (getContainer().getNodeType() == NodeType.BODY && !builder.getPropertyStore().isRepeatHeader())
			insertEmptyTableIfNeeded();

		closeParagraph();
		closeFieldRow();
	}

	/**
	 * Removes the current paragraph and reinserts it in a new cell of the preceding table, or in a new cell.
	 */
	final void removeParagraphFromTableInternal() throws Exception
	{
		Paragraph para = (Paragraph) getContainer();
		Node prev = para.getPreviousNonMarkupSibling();
		Table table = null;
		Node fdNotEye = para.getNextSibling();

		if (prev != null && prev.getNodeType() == NodeType.TABLE)
			table = (Table)((prev instanceof Table) ? prev : null);

		para.remove();
		popContainer();

		// Start the table (or a paragraph eventually).
		startTableOrParagraph(table, para);

		if (table != null)
			para.getParentNode().moveRangeBefore(prev.getNextSibling(), fdNotEye, para);
	}

	private void insertEmptyTableIfNeeded()
	{
		Body body = (Body) getContainer();

		Table table = null;

		if (body.getLastSignificantChild() != null && body.getLastSignificantChild().getNodeType() == NodeType.TABLE)
			table = (Table)((body.getLastSignificantChild() instanceof Table) ? body.getLastSignificantChild() : null);

		// Start the table (or a paragraph eventually).
		startTableOrParagraph(table, new Paragraph(builder.getDocument()));
	}

	// / <summary>
	// / Continues the passed in table when it is not null, otherwise starts a new one; then starts a cell
	// / and inserts the paragraph.
	// / </summary>
	private void startTableOrParagraph(Table lastTable, Paragraph para)
	{
		if (lastTable != null)
		{
			pushContainer(lastTable);

			// Set the expected depth as though an additional row has been inserted.
			builder.getPropertyStore().setDepthState(builder.getPropertyStore().getNestingLevel() + 1);
			builder.getPropertyStore().pushLevel();

			if (builder.getPropertyStore().getRowProperties().getCellList() == null
				&& lastTable.hasCells())
			{
				if (lastRowProps != null && lastRowProps.getCellList() != null)
				{
					// Reuse the cell formats of the previous row properties.
					builder.getPropertyStore().getRowProperties().setLocal(5100, lastRowProps.getCellList().deepCloneComplexAttr());
				}
				else
				{
					// Create default cell formats, one per cell of the last row of the table.
					CellPropertiesCollection cellCollection = new CellPropertiesCollection();
					builder.getPropertyStore().getRowProperties().setLocal(5100, cellCollection);

					for (int i = 0; i < lastTable.getLastRow().getCells().getCount(); i++)
						cellCollection.add(new CellProperties());
				}
			}
		}
		else
		{
			// Without a preceding table the row starts at the current element stack depth, and
			// endTables opens tables until that depth is reached.
			builder.getPropertyStore().startRowAt(builder.getElementStack().getCount());
			endTables();
		}

		startCell();

		// Add the detected paragraph.
		if (para != null)
			insertAndPush(para);
	}

	/**
	 * Pops the current container when it is a smart tag, the one inline block the reader pushes.
	 */
	final void closeEmptyBlock()
	{
		if (getContainer().getNodeType() == NodeType.SMART_TAG)
			popContainer();
	}

	/**
	 * Inserts a regular node in the document.
	 */
	final void insertNode(Node node) throws Exception
	{
		prepareForNode(node);

		if (node.isComposite())
			insertAndPush((CompositeNode)((node instanceof CompositeNode) ? node : null));
		else
			getContainer().appendNode(node);
	}

	/**
	 * Completes insertion of the node and restores the container to the parent node.
	 */
	final void endCurrentNode()
	{
		popContainer();
	}

	private PropertyCollection createRowProps(Row row)
	{
		// Empty cell properties reuse a clone of the previous row's properties, while non-empty
		// ones become the new previous row. Cloning both ways keeps later edits to one row from
		// reaching another.
		PropertyCollection localProps = builder.getPropertyStore().getCellProperties(builder.getElementStack().getCount());

		// When cell props are not defined for the row, copy the value of the previous row.
		if (localProps.getCount() == 0 && lastRowProps != null)
			localProps = (PropertyCollection) lastRowProps.deepClone();
		else
			lastRowProps = (PropertyCollection) localProps.deepClone();

		ParagraphDefaults.normalizeBidi(localProps);

		row.setRowProperties(localProps);

		return localProps;
	}

	private void startSectionIfNeeded()
	{
		if (getContainer().getNodeType() == NodeType.DOCUMENT)
		{
			// Set section properties that are compatible with the point where we created the section.
			insertAndPush(new Section(builder.getDocument(), (SectionFormat)getParaState().getSectionProps().deepClone()));
		}
	}

	private void startBody()
	{
		inSpecialBlock = false;

		startSectionIfNeeded();

		if (getContainer().getNodeType() == NodeType.SECTION)
		{
			// Section always begins with the document body.
			insertAndPush(new Body(builder.getDocument()));
		}
	}

	private void prepareContainer() throws Exception
	{
		if (getContainer().getNodeType() == NodeType.CELL)
			closeFieldRow();

		if (getContainer().getNodeType() == NodeType.ROW)
			finishRow();

		if (!builder.getPropertyStore().isRepeatHeader() && getContainer().getNodeType() != NodeType.TABLE)
			closeParagraph();
		else
			unwindContainers();

		if (getContainer().getNodeType() == NodeType.BODY)
			popContainer();
	}

	private void prepareForNode(Node nextNode) throws Exception
	{
		builder.getPropertyStore().decrementDepthIfPast(builder.getElementStack().getCount());

		if (getContainer().getNodeType() == NodeType.TABLE)
			consumeBlockEnds();

		// An IdHolder needs a new paragraph only when the container is a block container. Other
		// nodes need one when they are valid children of any container except an IndexedGroupNode.
		if (needsNewParagraph(nextNode))
		{
			// Even when a paragraph is needed, one is created here only if the nesting depth is
			// below the expected state. Otherwise the node goes into the current container.
			if (builder.getPropertyStore().isDepthBelowState())
			{
				closeParagraph();
				endTables();
				startCell();
				insertAndPush(new Paragraph(builder.getDocument()));
			}
		}
		else
		{
			if (!builder.getPropertyStore().isRepeatHeader())
			{
				if (getContainer().getNodeType() == NodeType.ROW)
					startCell();
				else if (getContainer().getNodeType() == NodeType.TABLE)
					unwindContainers();
			}

			// With repeated headers the paragraph goes into a cell of a table. Otherwise it goes
			// into a body, creating a section and body as needed.
			if (builder.getPropertyStore().isRepeatHeader())
			{
				endTables();
				startCell();
			}
			else
				startBody();

			insertAndPush(new Paragraph(builder.getDocument()));
		}
	}

	private boolean needsNewParagraph(Node nextNode)
	{
		if (nextNode instanceof IdHolder)
			return isBlockContainer(getContainer());
		else if (nextNode != null && getContainer().isValidChild(nextNode) && !(getContainer() instanceof IndexedGroupNode))
			return true;

		return false;
	}

	private boolean isRowFull()
	{
		// If we're not in a row then row cannot be full.
		if (getContainer().getNodeType() != NodeType.ROW)
			return false;

		// Rows nested deeper than one level are never treated as full.
		if (builder.getPropertyStore().isDeeperThanOne())
			return false;

		Row row = (Row) getContainer();

		// Without cell formats a row is never full. With them, the row is full once it has exactly
		// one child per cell format.
		return builder.getPropertyStore().getRowProperties().getCellList() != null &&
			row.getChildNodes().getCount() == builder.getPropertyStore().getRowProperties().getCellList().getCount();
	}

	// / <summary>
	// / Inserts a node or a shape.
	// / </summary>
	final void insertNodeOrShape(int shapeType, String shapeText) throws Exception
	{
		RunAttrCollection paraProps = getParaState().resolveParagraphProps();

		Node[] nodes = ShapeMapper.createNodes(this.builder.getDocument(), (RunAttrCollection) paraProps.deepClone(),
			shapeType, shapeText);

		prepareForNode(nodes[0]);

		// Exactly the first five created nodes are appended, so createNodes must return at least
		// five.
		for (int i = 0; i < 5; i++)
			getContainer().appendNode(nodes[i]);
	}

	/**
	 * Starts tables while the nesting depth is below the expected state.
	 */
	final void endTables()
	{
		while (builder.getPropertyStore().isDepthBelowState())
			startTable();
	}

	/**
	 * Creates a field context for a field having the specified end.
	 * This function is used to obtain values that are used to finalize the field.
	 */
	private FieldParts createFieldContext(FieldEnd fieldEnd)
	{
		FieldParts fieldContext = new FieldParts();

		fieldContext.setEnd(fieldEnd);

		// The separator must be popped before the start because it sits above the start on the
		// field stack. A field closed without a separator only pops its start.
		if (isFieldCharOfType(NodeType.FIELD_SEPARATOR))
			fieldContext.setSeparator((FieldSeparator) fieldStack.pop());

		// When the top of the stack is not a field start, the context is left without a start.
		if (isFieldCharOfType(NodeType.FIELD_START))
			fieldContext.setStart((FieldStart) fieldStack.pop());

		return fieldContext;
	}

	private boolean isFieldCharOfType(int nodeType)
	{
		if (fieldStack.size() == 0)
			return false;

		FieldChar fieldChar = fieldStack.peek();

		return fieldChar.getNodeType() == nodeType;
	}

	/**
	 * Retrieves a shape that should appear as a result of a field.
	 */
	private static Shape getFieldResultShape(FieldSeparator separator)
	{
		if (separator == null)
			return null;

		// The shape directly following the separator, if any.
		return com.drarorel.tika.asp.words.internal.NodeUtils.cast(separator.getNextSibling(), Shape.class);
	}

	private void unwindContainers() throws Exception
	{
		// The loop stops once the container is neither a table nor inside one. Any other container
		// type on the way up is rejected with an exception.
		while (getContainer().getAncestor(NodeType.TABLE) != null || getContainer().getNodeType() == NodeType.TABLE)
		{
			switch (getContainer().getNodeType())
			{
				case NodeType.TABLE:
					endCurrentContainer();
					break;
				case NodeType.ROW:
					finishRow();
					break;
				case NodeType.CELL:
					prepareParagraphEnd();
					break;
				case NodeType.PARAGRAPH:
					closeParagraph();
					break;
				default:
					throw new IllegalStateException(com.drarorel.tika.asp.words.internal.MessageFormatter.format("Unexpected container type: {0}", getContainer().getNodeType()));
			}
		}
	}

	private void startTable()
	{
		if (getContainer().getNodeType() != NodeType.ROW)
		{
			if (getContainer().getNodeType() != NodeType.TABLE)
				startBody();
			else
				startCell();
		}
		else
		{
			startCell();
		}
		
		insertAndPush(new Table(builder.getDocument()));

		// If there are any row properties provided, use them as the default settings for new cells.
		if (builder.getPropertyStore().getRowProperties().getCount() > 0)
			lastRowProps = builder.getPropertyStore().getRowProperties();

		builder.getPropertyStore().pushLevel();
	}

	private void startRow()
	{
		if (getContainer().getNodeType() == NodeType.ROW)
			return;

		if (getContainer().getNodeType() != NodeType.TABLE)
			endTables();

		insertAndPush(new Row(builder.getDocument(), null));
	}

	private void finishRowLayout(Row row)
	{
		// The row properties are set on the row here, so the style merge and list level below work
		// on them.
		PropertyCollection rowProps = createRowProps(row);

		if (rowProps.getCellList() != null)
			applyCellPropsToRow(row);
		else
			mergeRowCells(row);

		applyRowRevision(row.getRowProperties());

		applyCellRevisions(row);

		row.getRowProperties().clearRowId();
	}

	// / <summary>
	// / Applies the revision properties to the current row if the mark was inserted there.
	// / </summary>
	private void applyRowRevision(PropertyCollection rp)
	{
		InsertDeleteRevision rotaFormattingChange;
		if ((rotaFormattingChange = (InsertDeleteRevision)getParaState().getRunProperties().get(12)) != null)
			rp.setLocal(12, new InsertDeleteRevision(1, rotaFormattingChange.getAuthor(), rotaFormattingChange.getDateTime()));
	}

	// / <summary>
	// / When the current container is inside a cell, trims the extra cells of its row and goes up to the row level.
	// / </summary>
	private void closeCellRow()
	{
		if (getContainer().getNodeType() == NodeType.TABLE)
			return;

		Cell cell;
		if (builder.getPropertyStore().getRowProperties().getCellList() == null ||
			(cell = com.drarorel.tika.asp.words.internal.NodeUtils.cast(getContainer(), Cell.class)) == null)
			return;

		trimRowCells(cell.getParentRow());

		// Go up to the row level.
		while (getContainer().getNodeType() != NodeType.ROW)
			popContainer();
	}

	private void trimRowCells(Row row)
	{
		// Worked example: a row of 5 cells with 3 cell formats gives stop 2 and count 4, so cells
		// 4 and 3 are emptied and removed, leaving 3.
		if (row.getCells().getCount() > builder.getPropertyStore().getRowProperties().getCellList().getCount())
		{
			int stop = builder.getPropertyStore().getRowProperties().getCellList().getCount() - 1;
			int count = row.getCells().getCount() - 1;
			for (int i = count; i > stop; i--)
			{
				CompositeNode tooFar = row.getCells().get(i);
				tooFar.removeAllChildren();
				tooFar.remove();
			}
		}
	}

	// / <summary>
	// / Copies cell properties from the previous row when it has the same number of cells, otherwise sets default ones.
	// / </summary>
	private static void mergeRowCells(Row row)
	{
		CellCollection cells = row.getCells();

		Row prevRow;
		if ((prevRow = (Row)row.getPreviousCompositeNode()) != null && prevRow.getCells().getCount() == cells.getCount())
			prevRow.copyCellProperties(cells);
		else
		{
			Iterator iterator = row.getCells().iterator();
			while (iterator.hasNext())
			{
				Cell cell = (Cell) iterator.next();
				CellProperties cellProps = new CellProperties();
				cell.setCellAttributes(cellProps);
			}
		}
	}

	// Cells of nested tables without a width get a preferred width made of their padding and borders.
	private static void computePreferredWidth(Cell cell)
	{
		if (!cell.getParentRow().getParentTable().isNestedTable())
			return;

		CellProperties cellFormat;
		if ((cellFormat = cell.getCellAttributes()) != null
			&& cellFormat.getWidth() <= 0 && !cellFormat.getPreferredWidth().isAuto())
		{
			PreferredWidth width;
			// A positive preferred width in points set on the cell itself takes precedence and is
			// kept.
			if ((width = (PreferredWidth) cellFormat.getOwn(3020)) != null
				&& width.isPoints() && width.isPositive())
				return;

			// The width is the padding in twips, plus a fixed 20, plus the left and right border
			// thickness in twips. It is set only on cells of nested tables with no positive width
			// and no auto width.
			cellFormat.setPreferredWidth(PreferredWidth.fromRawPoints(com.drarorel.tika.asp.words.internal.NodeUtils.toTwips(cellFormat.getLeftPadding() + cellFormat.getRightPadding()) + 20
				+ com.drarorel.tika.asp.words.internal.NodeUtils.toTwips(cellFormat.getLeftBorder().getLineThicknessPt() + cellFormat.getRightBorder().getLineThicknessPt())));
		}
	}

	// / <summary>
	// / Makes sure the row properties are copied to the new group of cells.
	// / </summary>
	private static void applyCellPropsToRow(Row row)
	{
		CellPropertiesCollection cellFormats = row.getRowProperties().getCellList();

		Cell cell = row.getFirstCell();
		for (int i = 0; cell != null && i < cellFormats.getCount(); cell = (Cell)cell.getNextCompositeNode(), i++)
		{
			applyBorders(row.getRowProperties(), cellFormats.getCellAt(i));
			cell.setCellAttributes(cellFormats.getCellAt(i));
			computePreferredWidth(cell);
		}

		// Cells left over after the formats run out are removed, from the first unmatched cell to
		// the end of the row.
		if (cell != null)
			NodeRemover.removeBetween(cell, null);
	}

	private static void applyBorders(PropertyCollection rp, CellProperties cf)
	{
		if (cf != null)
		{
			applyBorder(rp, cf, 3110, 4050);
			applyBorder(rp, cf, 3120, 4060);
			applyBorder(rp, cf, 3140, 4080);
			applyBorder(rp, cf, 3130, 4070);
		}
	}

	private static void applyBorder(PropertyCollection rp, CellProperties cf, int key1, int key2)
	{
		// A cell without its own border key1 gets an unset border whenever the row defines key2.
		// The four calls pair the cell key with the row key in that order.
		if (!cf.containsKey(key1) && rp.containsKey(key2))
			cf.setLocal(key1, Border.createUnset());
	}

	private static void applyCellRevisions(Row row)
	{
		if (!row.getRowProperties().hasAttrCollection())
			return;

		RevisionInfo revang = row.getRowProperties().getAttrCollection();

		CellPropertiesCollection cf = ((PropertyCollection) revang.getRevisionProps()).getCellList();

		// Without revision cell formats, attribute 10010 is dropped from the row.
		if (cf == null)
		{
			row.getRowProperties().remove(10010);
			return;
		}

		int i = 0;
		Cell cell = row.getFirstCell();
		while (cell != null)
		{
			CellProperties ca = cf.getCellAt(i);
			RevisionInfo r = new RevisionInfo(ca, revang.getAuthor(), revang.getDateTime());
			cell.getCellAttributes().setAttrCollection(r);

			cell = (Cell)cell.getNextCompositeNode();
			i++;
		}

		// Every cell must have its own revision format. A count mismatch throws after the cells
		// have already been updated.
		if (i != cf.getCount())
			throw new IllegalStateException("Number of cells does not match the number of cells properties.");
	}

	// / <summary>
	// / Starts a new cell, and a row if needed, unless the container is already a cell.
	// / </summary>
	private void startCell()
	{
		if (getContainer().getNodeType() == NodeType.CELL)
			return;

		startRow();
		insertAndPush(new Cell(builder.getDocument(), null));
	}

	// / <summary>
	// / Inserts the node or adds it to the pending nodes collection.
	// / </summary>
	private void addNodeOrPend(Node node)
	{
		// The node is appended at once only in a paragraph, attribute 35 or attribute 27 container
		// that accepts it. Earlier pending nodes are flushed first, so their order is kept.
		if (getContainer().isValidChild(node) && isBlockContainer(getContainer()))
		{
			flushPendingNodes();
			getContainer().appendNode(node);
		}
		else
			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(pendingNodes, node);
	}

	private static boolean isBlockContainer(CompositeNode container)
	{
		int nodeType = container.getNodeType();

		return nodeType == NodeType.PARAGRAPH || nodeType == NodeType.OFFICE_MATH || nodeType == NodeType.SMART_TAG;
	}

	// / <summary>
	// / Moves all previously added nodes from pending container into current paragraph.
	// / </summary>
	private void flushPendingNodes()
	{
		if (pendingNodes.size() == 0)
			return;

		// Use the current paragraph or the last paragraph of the current container.
		Paragraph para;
		// Pending nodes need a paragraph, either the current one or the container's last
		// significant child. Without one they stay queued.
		if ((para = getContainer().getNodeType() == NodeType.PARAGRAPH
			? (Paragraph)((getContainer() instanceof Paragraph) ? getContainer() : null)
			: com.drarorel.tika.asp.words.internal.NodeUtils.cast(getContainer().getLastSignificantChild(), Paragraph.class)) != null)
		{
			for (Node node : pendingNodes)
				para.appendNode(node);

			pendingNodes.clear();
		}
	}

	private void flushPendingRuns()
	{
		// Pending runs are released only into a paragraph-like container.
		if (pendingRuns.size() == 0 || !isInSpecialContainer())
			return;

		for (Run run : pendingRuns)
			getContainer().appendNode(run);
		
		pendingRuns.clear();
	}

	// / <summary>
	// / Inserts the composite node into current one and adds it to the container stack.
	// / </summary>
	private void insertAndPush(CompositeNode node)
	{
		// Appending before pushing keeps the stack top always attached to the document tree.
		getContainer().appendNode(node);
		pushContainer(node);
	}

	// / <summary>
	// / Pushes specified node onto the container stack and flushes any pending nodes and runs.
	// / </summary>
	private void pushContainer(CompositeNode container)
	{
		// The new container is pushed before flushing, so pending nodes and runs land in the node
		// just entered.
		containerStack.push(container);

		flushPendingNodes();
		flushPendingRuns();
	}

	// / <summary>
	// / Flushes pending nodes and removes the current container from the container stack.
	// / </summary>
	private void popContainer()
	{
		// Pending nodes are flushed before the pop, so they end up in the container being left,
		// not in its parent.
		flushPendingNodes();
		containerStack.pop();
	}

	// / <summary>
	// / Checks if the heuristics require to apply an East Asian font to the inserted paragraph.
	// / </summary>
	private static boolean needsEastAsianFont(RunAttrCollection paraProps, FontResolver customProps) throws Exception
	{
		if (!paraProps.containsKey(235))
			return false;

		FontRef fontRef = paraProps.getHighAnsiFont();
		if (FontRef.isSymbolFont(customProps, fontRef))
			return false;

		if (fontRef.isThemeFont())
			return false;

		// Fonts with one of the excluded charsets get no East Asian font.
		FontInfo fontInfo = customProps.findFontInfo(paraProps.getNameFarEast());
		// Fonts whose charset is 80, 128, 134 or 136 keep their own font.
		if (excludedCharsets.contains(fontInfo.getCharset()))
			return false;

		return true;
	}

	// / <summary>
	// / Choose a font with an East Asian glyph inside it.
	// / </summary>
	private static void applyEastAsianFont(RunAttrCollection paraProps)
	{
		String fontName = "MS Gothic";

		// Serif fonts get MS Mincho, all others MS Gothic.
		if (isSerifFont(paraProps.getNameAscii()) || isSerifFont(paraProps.getNameOther()))
			fontName = "MS Mincho";

		paraProps.setNameFarEast(fontName);
	}

	private static boolean isSerifFont(String name)
	{
		// Lookup results 0 to 3 are the four names in serifFontNames. Any other result, including
		// no match, is not serif.
		switch (serifFontNames.indexOf(name))
		{
			case 0:
			case 1:
			case 2:
			case 3:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Gets the node were current changes are applied.
	 */
	final CompositeNode getContainer()
	{
		return containerStack.peek();
	}

	final RtfTableStateStack getStateTracker()
	{
		return builder.getPropertyStore();
	}

	final FieldChar peekField()
	{
		int count = fieldStack.size();
		if (fieldStack.size() > 0)
			return fieldStack.peek();
		else
			return null;
	}

	private static RunAttrCollection emptyProps = new RunAttrCollection();
	private RtfReaderState builder;
	private com.drarorel.tika.asp.words.internal.ObjectStack<CompositeNode> containerStack = new com.drarorel.tika.asp.words.internal.ObjectStack<CompositeNode>();
	// / <summary>
	// / Open field starts and separators.
	// / </summary>
	private com.drarorel.tika.asp.words.internal.ObjectStack<FieldChar> fieldStack = new com.drarorel.tika.asp.words.internal.ObjectStack<FieldChar>();

	// / <summary>
	// / When set, closing a paragraph does not create a new one.
	// / </summary>
	private boolean inSpecialBlock;
	private PropertyCollection lastRowProps;

	// Nodes waiting for a paragraph to be appended to.
	private ArrayList<Node> pendingNodes = new ArrayList<Node>();
	// / <summary>
	// / Runs waiting for a suitable container to be appended to.
	// / </summary>
	private ArrayList<Run> pendingRuns = new ArrayList<Run>();

	// Next identifier for revision marks.
	private int nextId;

	ArrayList<Comment> comments = new ArrayList<Comment>();

	private com.drarorel.tika.asp.words.internal.IntKeyMap<IdHolder> commentIds = new com.drarorel.tika.asp.words.internal.IntKeyMap<IdHolder>();

	// Footnotes
	private void processFootnote(Footnote footnote) throws Exception
	{
		boolean isEndnote = footnote.getFootnoteType() == FootnoteType.ENDNOTE;

		// Apply the reference style to the reference marks following the footnote.
		int refMarkCount = countFootnoteMarks(footnote, isEndnote);

		Paragraph firstPara = (Paragraph)footnote.getChild(NodeType.PARAGRAPH, 0, true);

		if (!builder.isFlagC() && firstPara != null && firstPara.hasChildNodes())
		{
			Node firstNode = firstPara.getFirstChild();

			if (firstNode.getNodeType() == NodeType.RUN)
				splitRunForReference((Run)firstNode, isEndnote, refMarkCount);

			if (firstNode.getNodeType() == NodeType.SPECIAL_CHAR && com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(((SpecialChar)firstNode).getText(), ControlChar.START_OF_TEXT))
				applyReferenceStyle(((SpecialChar)firstNode).getRunProperties(), isEndnote);
		}
	}

	// / <summary>
	// / Counts the number of footnote reference marks following the given footnote and applies the reference style to them.
	// / </summary>
	private int countFootnoteMarks(Footnote footnote, boolean isEndnote) throws Exception
	{
		if (footnote.isAuto())
			return 1;

		String referenceMark = footnote.getReferenceMark();
		if (referenceMark != null && com.drarorel.tika.asp.words.internal.StreamUtil.isSeparatorChar(referenceMark.charAt(referenceMark
			.length() - 1)))
			return 0;

		int refTextCount = 0;

		// Runs formatted like the footnote belong to the reference mark.
		RunAttrCollection pMarksRunProps = InlineHelper.getExpandedRunPr(footnote, 0);
		applyReferenceStyle(footnote.getRunProperties(), isEndnote);
		int count = 1;

		Node child = footnote;
		do
		{
			// Following runs with the footnote's formatting join the reference. A run made only of
			// marks adds its mark count and ends the scan, while any other matching run adds its
			// full text length.
			Run pCur = (Run)(child = child.getNextSiblingOfType(NodeType.RUN));
			if (pCur != null && pMarksRunProps.isEqualTo(InlineHelper.getExpandedRunPr(pCur, 0)))
			{
				String text = pCur.getText();
				if (com.drarorel.tika.asp.words.internal.StringUtil2.isAllMarks(text))
				{
					refTextCount = com.drarorel.tika.asp.words.internal.StringUtil2.countMarks(text);

					splitRunForReference(pCur, isEndnote, refTextCount);

					count += refTextCount;
					child = null;
				}
				else
				{
					applyReferenceStyle(pCur.getRunProperties(), isEndnote);
					count += text.length();
				}
			}
			else
				child = null;
		}
		while (child != null);

		return count;
	}

	// / <summary>
	// / Splits the run at the given position and applies the reference style to the split off part.
	// / </summary>
	private void splitRunForReference(Run run, boolean isEndnote, int charPos) throws Exception
	{
		// The split position must fall strictly inside the text, so positions 0 and at or past the
		// end leave the run unsplit.
		if (charPos <= 0 || charPos >= run.getText().length())
			return;

		applyReferenceStyle(run.splitBefore(charPos).getRunProperties(), isEndnote);
	}

	private void applyReferenceStyle(RunAttrCollection props, boolean isEndnote)
	{
		String style = isEndnote ? "Endnote Reference" : "Footnote Reference";
		// Runs with vertical alignment 1 keep their style and get no reference style.
		if (props.getVerticalAlignment() != 1)
			props.setStyleIndex(builder.getDocument().getStyles().get(style).getIndex());
	}

	// / <summary>
	// / Closes the current cell and recreates the row properties of its row.
	// / </summary>
	private void closeFieldRow()
	{
		if (getContainer().getNodeType() == NodeType.CELL)
		{
			popContainer();
			if (getContainer().getNodeType() == NodeType.ROW)
				createRowProps((Row) getContainer());
		}
	}

	private boolean isInSpecialContainer()
	{
		return getContainer().getNodeType() == NodeType.PARAGRAPH || getContainer().getNodeType() == NodeType.SMART_TAG || getContainer().getNodeType() == NodeType.OFFICE_MATH;
	}

	/**
	 * Paragraph and section state are read from the current destination, so their values depend on
	 * where the reader is in the element stack.
	 */
	private DestinationState getParaState()
	{
		return builder.getElementStack().getCurrent();
	}

	// Charsets for which no East Asian font is applied.
	private static ArrayList<Integer> excludedCharsets = com.drarorel.tika.asp.words.internal.NodeUtils.toList(new int[]{80, 128, 134, 136});

	private static char[] lineBreakChars = new char[] {'\r', '\n'};

	
		private final static com.drarorel.tika.asp.words.internal.KeywordTable serifFontNames = new com.drarorel.tika.asp.words.internal.KeywordTable("Times New Roman", "Cambria", "Century", "Courier");
	
}
