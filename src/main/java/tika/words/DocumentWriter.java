/*
 * Builds a document node tree from a stream of reader events by keeping a stack of open container
 * nodes, such as the document, section, body, table, row, cell and paragraph, whose top normally
 * receives each new node. The reader calls the insert and close methods in event order.
 * prepareNode opens whatever body, table, row, cell and paragraph a new node needs, guided by the
 * nesting depth in the builder's style state. The close methods pop containers back out and finish
 * row and paragraph properties on the way. Nodes and runs that arrive when the top container
 * cannot hold them wait in two pending lists, which are flushed whenever containers are pushed or
 * popped. A second stack tracks open field characters so that a field end can collect its start
 * and separator.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CallerCheck;
import tika.words.internal.CharEscaperUtils;
import tika.words.internal.CharUtil;
import tika.words.internal.CharsetDetector;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Int32Map;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;
import tika.words.internal.StringSwitchMap;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One writer serves one reader context. The constructor pushes that context's document, so the
 * container stack starts with the document at its bottom.
 */
final class DocumentWriter
{
    /**
     * Supplies the document, the style and token states and the load options that the insert and
     * close methods read.
     */
    private RtfReaderContext builder;
    /**
     * Holds the open containers with the innermost on top. Only pushContainer and popContainer
     * change it, and both flush pending nodes as they do.
     */
    private ObjectStack<CompositeNode> containerStack = new ObjectStack<CompositeNode>();

    /**
     * Does nothing but run the caller check against the logger class.
     */
    static void initLogging()
    {
        CallerCheck.checkCaller(DocumentWriterLogger.class);
    }

    /**
     * Holds open field start and separator characters. insertFieldStart and insertFieldSeparator
     * push onto it; createFieldResult pops a separator and then a start, each only when it is on
     * top.
     */
    private ObjectStack<FieldChar> fieldStack = new ObjectStack<FieldChar>();;
    /**
     * One static property collection is passed to every field character this class creates, so all
     * writers share it.
     */
    private static PropertyCollection defaultFieldProps = new PropertyCollection();
    /**
     * Set while a paragraph, header/footer or section is being closed. While it is true,
     * closeContainers does not open a fresh paragraph when none is on top.
     */
    private boolean inCellBoundary;
    /**
     * Counter for the ids handed out by insertPermission. The constructor sets it to zero and each
     * call adds one.
     */
    private int nextCommentId;
    /**
     * Bookmarks, permissions, revisions and editable-range markers that arrived when no
     * paragraph-like container was on top. They wait here until a paragraph can take them.
     */
    private ArrayList<Node> pendingNodes = new ArrayList<Node>();
    /**
     * Runs held back while a row is still waiting to close, while the current token group has type
     * 91, or for a lone space when no run container is open. closeRow discards whatever is left
     * here.
     */
    private ArrayList<Run> pendingRuns = new ArrayList<Run>();

    /**
     * Row properties remembered from the last row or table that had any. They are reused when a
     * later row or a reopened table has none of its own.
     */
    private RowProperties lastTableProps;

    /**
     * Closes the open section through insertSectionBreak, then styles the reference mark of each
     * footnote found by a deep search of the document.
     */
    final void processFootnotes() throws Exception
    {
        CallerCheck.checkCaller(DocumentWriterLogger.class);
        if (getContainer().getNodeType() == NodeType.PARAGRAPH)
            builder.getDocument();
        // Passing true keeps closeContainers from opening a new paragraph while the section is
        // unwound.
        insertSectionBreak(true);
        Iterator iterator = builder.getDocument().getChildNodes(NodeType.FOOTNOTE, true).iterator();
        while (iterator.hasNext())
            processFootnote((Footnote) iterator.next());
    }

    /**
     * Ends the current section. It closes cells, rows, tables, the paragraph and the body, then
     * gives the section the current group's properties and pops it.
     */
    final void insertSectionBreak(boolean isCellBoundary) throws Exception
    {
        // A header or footer cannot end a section, so there a break that is not a forced close
        // becomes a page break character.
        if (getContainer().getNodeType() == NodeType.HEADER_FOOTER && !isCellBoundary)
        {
            insertText(ControlChar.PAGE_BREAK);
            return;
        }
        // prepareContainer below reads this flag through closeContainers.
        this.inCellBoundary = isCellBoundary;

        prepareContainer();

        if (getContainer().getNodeType() == NodeType.SECTION)
        {
            Section section = (Section) getContainer();
            SectionProperties props = (SectionProperties) getDocumentContext().getCharacterProperties().deepClone();
            section.setProperties(props);
            // When numbering restarts, extra reader data may carry a starting page number. It is
            // copied only when property 2200 is present.
            if (section.restartsPageNumbering())
            {
                SectionProperties extra = new SectionProperties();
                this.builder.addExtraData(extra);
                if (extra.hasProperty(2200))
                    section.getPageSetup().setPageStartingNumber(extra.getPageStartingNumber());
            }
            // Popping the section means that the next content opens a new section through
            // insertSection.
            popContainer();
        }
    }

    /**
     * Opens a header or footer of the given kind on the current section and makes it the top
     * container. An existing one under the same key is removed first, so each kind appears at most
     * once per section.
     */
    final void insertHeaderFooter(int kind)
    {
        this.inCellBoundary = false;
        // At document level no section exists yet, so one is opened first.
        if (getContainer().getNodeType() == NodeType.DOCUMENT)
            insertSection();
        // Otherwise the section is either the container itself or its nearest section ancestor.
        Section section = getContainer().getNodeType() == NodeType.SECTION
            ? (Section) getContainer()
            : (Section) getContainer().getAncestor(NodeType.SECTION);
        HeaderFooter hf = new HeaderFooter(builder.getDocument(), kind);
        // It is pushed before it is appended. Either way it ends up on top, so following content
        // lands inside it.
        pushContainer(hf);
        // The story starts with fresh style state; finishHeaderFooter later pops a style level.
        builder.getStyleState().reset();
        Story existing = section.getHeaderFooter(StyleUtils.toHeaderFooterKey(kind));
        if (existing != null)
            section.removeChild(existing);
        section.appendNode(hf);
    }

    /**
     * Closes any tables still open inside the header or footer, then the header or footer itself.
     */
    final void finishHeaderFooter() throws Exception
    {
        this.inCellBoundary = true;
        // closeTableRow returns true each time it pops a table, so this loop unwinds nested tables
        // until a call pops none.
        while (closeTableRow())
            ;
        if (getContainer().getNodeType() == NodeType.HEADER_FOOTER)
        {
            HeaderFooter hf = (HeaderFooter) getContainer();
            // An empty story gets one paragraph. With the flag cleared, closeContainers calls
            // prepareNode(null), which appends a paragraph to the header/footer, and then closes
            // that paragraph. The list style id is reset to 0 first.
            if (hf.getFirstContentChild() == null)
            {
                this.inCellBoundary = false;
                getDocumentContext().getListProperties().setStyleId(0);
                closeContainers();
            }
            hf.isLinkedToPrevious(false);
            builder.getStyleState().popLevel();
            popContainer();
        }
        this.inCellBoundary = false;
    }

    /**
     * Pushes the document and then a new list holder registered under listId. Following content
     * goes into the holder until endCurrentNode pops both.
     */
    final void insertList(int listId)
    {
        pushContainer(builder.getDocument());
        ContentControlHolderList list = new ContentControlHolderList(builder.getDocument(), listId);
        builder.getDocument().getContentControlHolder().register(listId, list);
        pushContainer(list);
    }

    /**
     * Closes any open paragraph, then pops two containers, matching the two pushes made by
     * insertList.
     */
    final void endCurrentNode() throws Exception
    {
        if (getContainer().getNodeType() == NodeType.PARAGRAPH)
            closeContainers();
        getContainer();
        popContainer();
        getContainer().getNodeType();
        popContainer();
    }

    /**
     * Ends the current paragraph. It leaves placeholder containers, makes sure a paragraph exists
     * unless a cell boundary is being closed, then stamps the paragraph with the group's
     * properties and pops it.
     */
    final void closeContainers() throws Exception
    {
        while (getContainer().getNodeType() == 27)
            closeWhenShape();
        // Outside a cell boundary, a paragraph mark with no open paragraph still yields an empty
        // paragraph, which prepareNode(null) creates.
        if (!(getContainer().getNodeType() == NodeType.PARAGRAPH) && !this.inCellBoundary)
            prepareNode((Node) null);
        if (getContainer().getNodeType() == NodeType.PARAGRAPH)
        {
            Paragraph para = (Paragraph) getContainer();
            // Whether the paragraph sits inside a table row is passed on to computeListProperties.
            Row row = CollectionUtil.castOrNull(para.getAncestor(NodeType.ROW), Row.class);
            para.setParagraphProps(getDocumentContext().computeListProperties(row != null));
            para.setRunProps(getDocumentContext().computeParagraphProperties());
            popContainer();
        }
    }

    /**
     * Adds text as runs carrying the current group's formatting, after escape handling, an
     * optional code-page check and a far-east font check.
     */
    final void insertText(String text) throws Exception
    {
        // A page break directly under a table first runs closeTableRow, so the break is not placed
        // inside the table.
        if (MessageFormatter.containsChar(text, ControlChar.PAGE_BREAK) && getContainer().getNodeType() == NodeType.TABLE)
            closeTableRow();
        // With a pending break, colons are escaped by escapeColons. Otherwise escaped colons are
        // unescaped, for example a\:b becomes a:b.
        text = builder.hasPendingBreak ? IndexEntryDestination.escapeColons(text) : text.replace("\\:", ":");
        // While a section flag is pending, each double quote gets a leading backslash, so a"b
        // becomes a\"b.
        if (builder.hasPendingSection)
            text = text.replace("\"", "\\\"");
        if (builder.getLoadOptions().getRecognizeUtf8Text())
            text = convertCodePageText(text);
        PropertyCollection props = getDocumentContext().computeParagraphProperties();
        TextFlags flags = new TextFlags(text);
        // The far-east font check runs only for text that contains at least one class-1 character.
        if (flags.hasSpecialChar)
            if (needsFarEastFont(props, builder.getDocument().getDocumentProperties()))
                setFarEastFont(props);
        // This must run before the run is built, so the new run can take over the revision id of
        // the container's last run.
        copyRevisionId(props);
        // In a row that already has all its cells, or inside a type 91 group, the run is held in
        // pendingRuns. It is appended later when a run-capable container is pushed or
        // closeCurrentRun runs.
        if (isInRowWithProps() || isInTextEffect())
            CollectionUtil.add(pendingRuns, new Run(builder.getDocument(), text, props));
        else
        {
            // Text content ends any cell-boundary state before it is placed.
            this.inCellBoundary = false;
            // Text containing CR or LF is split, so that each line break ends a paragraph.
            if (flags.hasLineBreak)
                insertSplitText(text, props);
            else
                insertRunOrText(text, props);
        }
    }

    private boolean isInTextEffect()
    {
        return builder.getTokenState().getCurrentGroup().getToken().getType() == 91;
    }

    final void insertSubDocument(SubDocument sd) throws Exception
    {
        appendNode((Node) sd);
    }

    /**
     * Encodes the text with the document code page and detects the charset of those bytes. Only
     * when the detector reports the default encoding are the bytes converted and decoded again
     * with the code page; otherwise the input is returned as it is.
     */
    private String convertCodePageText(String text) throws Exception
    {
        TextEncoding cpEnc = TextEncoding.forCodePage(builder.getCodePage());
        String result = text;
        byte[] source = cpEnc.encode(text);
        TextEncoding srcEnc = CharsetDetector.detectCharset(new ByteBuffer2((byte[]) source));
        if (srcEnc.equals(TextEncoding.defaultEncoding()))
        {
            byte[] converted = TextEncoding.convert(srcEnc, cpEnc, (byte[]) source);
            result = cpEnc.decode((byte[]) converted);
        }
        return result;
    }

    final void insertSpecialChar(char ch) throws Exception
    {
        appendNode((Node) new SpecialChar(builder.getDocument(), ch, getDocumentContext().computeParagraphProperties()));
    }

    final void insertFormField(FormFieldProperties formField) throws Exception
    {
        appendNode((Node) new FormField(builder.getDocument(), formField, getDocumentContext().computeParagraphProperties()));
    }

    /**
     * Appends a field start and pushes it so that a later field end can find it. Its field type is
     * 0 until endField computes it.
     */
    final FieldStart insertFieldStart() throws Exception
    {
        FieldStart start = new FieldStart(builder.getDocument(), defaultFieldProps, 0);
        appendNode((Node) start);
        this.fieldStack.push(start);
        return start;
    }

    /**
     * Appends a separator that carries the embedded object data and pushes it onto the field stack
     * above its start.
     */
    final void insertFieldSeparator(OleEmbeddedEntry nativeData) throws Exception
    {
        FieldSeparator separator = new FieldSeparator(builder.getDocument(), defaultFieldProps, 0, nativeData);
        appendNode((Node) separator);
        this.fieldStack.push(separator);
    }

    final FieldEnd insertFieldEnd() throws Exception
    {
        return endField((FieldEnd) null);
    }

    /**
     * Builds a new field end that is not attached to the tree and has no separator flag.
     */
    final FieldEnd createFieldEnd()
    {
        return new FieldEnd(builder.getDocument(), defaultFieldProps, 0, false);
    }

    /**
     * Completes the innermost field. It places the end and pops the separator and start from the
     * field stack. It then copies formatting from the run after the start and adds or removes a
     * separator as the field type requires. Finally it either converts a symbol field or applies
     * the field result.
     */
    final FieldEnd endField(FieldEnd end) throws Exception
    {
        // Directly inside a row, only a new unattached end is returned and the field stack is left
        // untouched.
        if (getContainer().getNodeType() == NodeType.ROW)
            return createFieldEnd();
        FieldEnd fieldEnd = ensureFieldEnd(end);
        CompositeNode insertParent = getContainer();
        // There are three placements. A new end is appended here. A given end is moved to the
        // current container when a separator is on top. Otherwise the given end stays put, and its
        // parent receives any separator created below.
        if (end == null)
        {
            appendNode((Node) fieldEnd);
        }
        else if (isFieldTypeOnStack(23))
        {
            end.remove();
            appendNode((Node) end);
        }
        else
        {
            insertParent = end.getParentNode();
        }
        FieldParts parts = createFieldResult(fieldEnd);
        // When the first type 21 sibling after the start is a run, its formatting is copied to the
        // start, the end and any separator.
        Run runAfter = CollectionUtil.castOrNull(parts.getStart().getNextSiblingOfType(21), Run.class);
        if (runAfter != null)
        {
            parts.getStart().setRunPr((PropertyCollection) runAfter.getRunPr().deepClone());
            parts.getEnd().setRunPr((PropertyCollection) runAfter.getRunPr().deepClone());
            if (parts.getSeparator() != null)
                parts.getSeparator().setRunPr((PropertyCollection) runAfter.getRunPr().deepClone());
        }
        parts.setCharFormat(parts.computeFieldType());
        // requiresSeparator returns an int, and any nonzero value means this field type needs a
        // separator.
        boolean hasSeparator = FieldTypes.requiresSeparator(parts.getFieldType()) != 0;
        if (hasSeparator && parts.getSeparator() == null)
        {
            // A missing separator is created with the field type and inserted just before the end
            // in insertParent.
            parts.setSeparator(new FieldSeparator(builder.getDocument(), defaultFieldProps, parts.getFieldType()));
            insertParent.insertBefore((Node) parts.getSeparator(), (Node) parts.getEnd());
        }
        else if (!hasSeparator && parts.getSeparator() != null)
        {
            // When the type needs no separator, the nodes between separator and end are removed
            // and the parts forget the separator.
            NodeRemover.removeNodesBetween((Node) parts.getSeparator(), (Node) parts.getEnd());
            parts.setSeparator((FieldSeparator) null);
        }
        // The end records whether a separator remains after the adjustment above.
        parts.getEnd().setSeparator((parts.getSeparator() != null));
        // Type 57 goes to convertSymbolField. Every other type has its flags refreshed and its
        // result applied, together with any shape that directly follows the separator.
        if (parts.getFieldType() == 57)
            convertSymbolField(parts);
        else
        {
            parts.refreshFlags();
            NodeUtils.applyFieldResult(parts, findShapeAfter(parts.getSeparator()), builder.getLoadOptions());
        }
        return fieldEnd;
    }

    private FieldEnd ensureFieldEnd(FieldEnd end)
    {
        return (end == null) ? createFieldEnd() : end;
    }

    /**
     * Replaces a symbol field with the character it names. The run right after the start gets the
     * symbol's font as its ASCII font and the mapped character as its text, then the field's nodes
     * are removed. Without such a run nothing changes.
     */
    private static void convertSymbolField(FieldParts parts) throws Exception
    {
        Run runAfter = CollectionUtil.castOrNull(parts.getStart().getNextSiblingOfType(21), Run.class);
        if (runAfter != null)
        {
            parts.getStart().getNextSiblingOfType(21);
            parts.getEnd().getPreviousSiblingOfType(21);
            SymbolInfo info = SymbolInfo.fromSymbol(parts);
            // The font is changed only when the symbol names a nonempty font; the text is replaced
            // in any case.
            if (!StringUtil.isNullOrEmpty(info.getFontName()))
            {
                runAfter.getRunPr().setName(PropertyCollection.defaultFontName());
                runAfter.getRunPr().setNameAscii(info.getFontName());
            }
            runAfter.setText(Character.toString(CharEscaperUtils.mapSymbolChar(info.getChar())));
            parts.removeNodes();
        }
    }

    /**
     * Inserts a shape and sets its run attributes from the group's current formatting. A shape
     * that already has a parent is left alone entirely.
     */
    final void insertShape(ShapeBase shape) throws Exception
    {
        if (shape.getParentNode() != null)
        {
            return;
        }

        // Inside a container of type 17 the shape is pushed directly, so prepareNode cannot open a
        // paragraph or table around it. Elsewhere appendNode prepares a container first.
        if (getContainer().getNodeType() != 17)
            appendNode((Node) shape);
        else
            pushAndAppend((CompositeNode) shape);
        shape.setRunAttrs(getDocumentContext().computeParagraphProperties());
        shape.isLayoutInCell(false);
    }

    /**
     * Pops the top container, then flushes held runs into the new top if it can hold runs.
     */
    final void closeCurrentRun()
    {
        getContainer();
        popContainer();
        flushPendingRuns();
    }

    final void endSection()
    {
        builder.getStyleState().reset();
    }

    /**
     * Ends a paragraph group. Inside table depth, or with a table on top, it closes back to body
     * level; otherwise it closes only the paragraph. A style level is popped in both cases.
     */
    final void finishParagraph() throws Exception
    {
        this.inCellBoundary = true;
        if (builder.getStyleState().hasDepth() || getContainer().getNodeType() == NodeType.TABLE)
            closeUntilBody();
        else
            closeContainers();
        builder.getStyleState().popLevel();
        this.inCellBoundary = false;
    }

    /**
     * Resets style state and appends the footnote; appendNode makes it the top container when it
     * is composite.
     */
    final void insertFootnote(Footnote footnote) throws Exception
    {
        builder.getStyleState().reset();
        appendNode((Node) footnote);
    }

    final void closeFootnote(Footnote footnote) throws Exception
    {
        // Footnote numbering modes 0 and 3 give the footnote endnote type 1.
        if (builder.getDocument().getThemeHolder().footnoteSettings.getNumbering() == 0 || builder.getDocument().getThemeHolder().footnoteSettings.getNumbering() == 3)
            footnote.setEndnoteType(1);
        closeContainers();
        // Tables opened inside the footnote are unwound before the footnote itself is popped.
        while (closeTableRow())
            ;
        getContainer().getNodeType();
        popContainer();
        builder.getStyleState().popLevel();
    }

    /**
     * Opens a comment as the top container and records it in idMap under its id.
     */
    final void insertComment(Comment comment) throws Exception
    {
        builder.getStyleState().reset();
        // Directly under a table, the comment goes into the last cell of the last row without
        // prepareNode. Elsewhere prepareNode first opens whatever container the comment needs.
        if (getContainer().getNodeType() != NodeType.TABLE)
        {
            prepareNode((Node) comment);
            pushAndAppend((CompositeNode) comment);
        }
        else
        {
            Table table = (Table) getContainer();
            table.getLastRow().getLastCell().appendNode((Node) comment);
            pushContainer((CompositeNode) comment);
        }
        this.idMap.set(comment.getId(), comment);
    }

    /**
     * Maps ids to comments, so renumberComment can swap ids between nodes.
     */
    private Int32Map<IdentifiedNode3> idMap = new Int32Map<IdentifiedNode3>();

    /**
     * Gives the comment newId. If another node already holds newId, that node takes the comment's
     * old id, so no two entries share an id. For example, renumbering comment 3 to 5 while node X
     * holds 5 gives X the id 3 and the comment 5. Otherwise the old entry is removed.
     */
    final void renumberComment(Comment comment, int newId)
    {
        int curId = comment.getId();
        IdentifiedNode3 existing = this.idMap.get(newId);
        if (existing != null && newId != curId)
        {
            existing.setIdInternal(curId);
            this.idMap.set(curId, existing);
        }
        else
        {
            this.idMap.remove(curId);
        }
        comment.setIdInternal(newId);
        this.idMap.set(newId, comment);
    }

    /**
     * Closes the paragraph, pops its enclosing container and pops a style level.
     */
    final void endParagraphGroup() throws Exception
    {
        closeContainers();
        getContainer().getNodeType();
        popContainer();
        builder.getStyleState().popLevel();
    }

    /**
     * When the top is a row that has all its expected cells, the node goes into the last
     * significant container of the row's last cell, cast to a paragraph. Otherwise it goes through
     * appendNode.
     */
    final void insertNode(Node node) throws Exception
    {
        if (isInRowWithProps())
        {
            Row row = (Row) getContainer();
            Cell cell = row.getLastCell();
            Paragraph p = (Paragraph) cell.getLastSignificantContainer();
            p.appendNode(node);
        }
        else
            appendNode(node);
    }

    final void insertBookmarkStart(BookmarkStart bookmarkStart)
    {
        insertOrQueue(bookmarkStart);
    }

    final void insertBookmarkEnd(BookmarkEnd bookmarkEnd)
    {
        insertOrQueue(bookmarkEnd);
    }

    /**
     * Ids come from nextCommentId, so one writer numbers permissions 0, 1, 2 and so on in call
     * order.
     */
    final void insertPermission(AnnotatedNode m)
    {
        m.setId(this.nextCommentId);
        this.nextCommentId++;
        insertOrQueue(m);
    }

    final void insertRevision(IdentifiedNode2 docNode)
    {
        insertOrQueue(docNode);
    }

    final void insertEditableRangeStart(EditableRangeStart editableRangeStart)
    {
        insertOrQueue(editableRangeStart);
    }

    final void insertEditableRangeEnd(EditableRangeEnd editableRangeEnd)
    {
        insertOrQueue(editableRangeEnd);
    }

    /**
     * In a row band, closes tables while the style state is above its depth. The loop stops as
     * soon as a closeTableRow call pops no table.
     */
    final void flushPending() throws Exception
    {
        if (builder.getStyleState().isRowBand())
        {
            boolean rowClosed = true;
            while (builder.getStyleState().isAboveDepth() && rowClosed)
                rowClosed = closeTableRow();
        }
    }

    /**
     * Closes the paragraph, cell and row in turn. If that leaves a table on top, it pops the table
     * and a style level and returns true; otherwise it returns false, which callers use to end
     * their loops.
     */
    final boolean closeTableRow() throws Exception
    {
        boolean marked = false;
        if (getContainer().getNodeType() == NodeType.PARAGRAPH)
            closeContainers();
        if (getContainer().getNodeType() == NodeType.CELL)
            popContainer();
        closeRow();
        if (getContainer().getNodeType() == NodeType.TABLE)
        {
            popContainer();
            builder.getStyleState().popLevel();
            marked = true;
        }
        return marked;
    }

    /**
     * Makes the per-row values under key 5102 relative to their minimum, uses them as row offsets
     * and removes the key. Each row must carry an Integer under 5102. When a row's relative value
     * is nonzero and differs from its offset, the offset takes that value and the cell width
     * shrinks by the change. For example, values 2 and 5 give a minimum of 2, and the row at 5
     * with offset 0 gets offset 3 and a width 3 smaller.
     */
    static void normalizeRowIndexes(Table table)
    {
        int min = Integer.MAX_VALUE;
        for (Row row : table.getRows())
        {
            int index = ((Integer) row.getRowProps().getValue(5102)).intValue();
            if (index < min)
                min = index;
        }
        for (Row row : table.getRows())
        {
            RowProperties props = row.getRowProps();
            int newIndex = ((Integer) row.getRowProps().getValue(5102)).intValue();
            if ((newIndex - min) != 0 && newIndex - min != props.getOffset())
            {
                int indexChange = newIndex - min - props.getOffset();
                props.setOffset(newIndex - min);
                props.setCellWidth(props.getCellWidth() - indexChange);
            }
            props.remove(5102);
        }
    }

    /**
     * Finishes the current row. It trims surplus cells and pads cell formats, applies row and cell
     * properties, and may fold the row into a preceding table. Then it pops the row and drops held
     * runs.
     */
    final void closeRow() throws Exception
    {
        // trimRowCells runs first because it pops back up to the row, which the type check below
        // needs.
        trimRowCells();
        trimCellCount();

        if (!(getContainer().getNodeType() == NodeType.ROW))
            return;
        Row row = (Row) getContainer();
        finishRow(row);
        // This may rearrange the stack, but a row is on top again afterwards, so the pop at the
        // end still removes the row.
        mergeVerticalRows();
        int styleIndex = row.getRowProps().getStyleId();
        TableStyle tblStyle = CollectionUtil.castOrNull(builder.getDocument().getStyles().getById(styleIndex, true),
            TableStyle.class);
        // A table style found under the row's style id supplies its property 4005 to the row.
        if (tblStyle != null)
            row.getRowProps().copyProperty(tblStyle.getTableFormat(), 4005);
        if (row.getRowProps().hasTextWrapping())
            row.clearParagraphFormats();
        // A nonzero list id from the outer token group is copied onto the row.
        GroupState listRef = builder.getTokenState().getOuterGroup();
        if (listRef != null && listRef.getListProperties() != null)
            if (listRef.getListProperties().getListId() != 0)
                row.getRowProps().setListId(listRef.getListProperties().getListId());
        popContainer();
        // Runs still held for this row are cleared, not inserted.
        this.pendingRuns.clear();
    }

    /**
     * Pads the cell formats at the front with copies of the first format until their count reaches
     * the style state's row span. For example, a span of 4 with 2 formats inserts two copies,
     * giving 4. A null or empty list is left alone.
     */
    private void trimCellCount()
    {
        TableRows cellFormats = builder.getStyleState().getProperties().getCellFormats();
        if (cellFormats == null || cellFormats.getCount() == 0)
            return;
        while (builder.getStyleState().getRowSpan() > cellFormats.getCount())
            cellFormats.insertAt(0, (CellProperties) cellFormats.getAt(0).deepClone());
    }

    /**
     * Applies when the current row is its table's first row, has a vertically merged cell, and the
     * table's previous sibling, skipping markers, is a table. The earlier table receives the range
     * through insertRangeAfter, the row and the new table are detached and popped, and the earlier
     * table is pushed with the row appended to it.
     */
    private void mergeVerticalRows() throws Exception
    {
        if (getContainer().getNodeType() == NodeType.ROW)
        {
            Row row = (Row) getContainer();
            Table table = row.getParentTable();
            if (hasVerticalMerge(row) && table.getFirstRow() == row)
            {
                Node prevTable = table.getPreviousSiblingSkippingMarkers();
                if (prevTable != null && prevTable.getNodeType() == NodeType.TABLE)
                {
                    Table prevTbl = (Table) prevTable;
                    prevTbl.insertRangeAfter(prevTbl.getNextSibling(), (Node) table, (Node) prevTbl.getLastChild());
                    row.remove();
                    popContainer();
                    table.remove();
                    popContainer();
                    pushContainer((CompositeNode) prevTbl);
                    pushAndAppend((CompositeNode) row);
                }
            }
        }
    }

    /**
     * Returns true as soon as one cell has attributes with vertical merge value 2; cells without
     * attributes are skipped.
     */
    private static boolean hasVerticalMerge(Row row)
    {
        boolean has = false;
        for (Cell cell : row.getCells())
        {
            CellProperties cellProps = cell.getCellAttrs();
            if (cellProps != null && cellProps.getVerticalMerge() == 2)
            {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * For an empty paragraph mark, an empty paragraph inside a cell is removed first; then the
     * block is closed as usual.
     */
    final void closeParagraph(boolean emptyParagraph) throws Exception
    {
        if (emptyParagraph)
            prepareParagraphClose();
        closeBlock();
    }

    private void prepareParagraphClose() throws Exception
    {
        if (getContainer().getNodeType() == NodeType.PARAGRAPH && getContainer().getParentNode().getNodeType() == NodeType.CELL)
        {
            removeEmptyParagraph();
        }
        else if (getContainer().getNodeType() == NodeType.TABLE)
        {
            builder.getStyleState().setDepth(builder.getStyleState().getDepth());
        }
    }

    /**
     * Closes one block level. It flushes pending table rows, moves a paragraph without table depth
     * through removeEmptyParagraph, and gives a body without depth an empty paragraph. Then it
     * closes the paragraph and any cell on top.
     */
    final void closeBlock() throws Exception
    {
        if (getContainer().getNodeType() == NodeType.TABLE)
            flushPending();
        if (getContainer().getNodeType() == NodeType.PARAGRAPH)
            if (!builder.getStyleState().hasDepth())
                removeEmptyParagraph();
        if (getContainer().getNodeType() == NodeType.BODY)
            if (!builder.getStyleState().hasDepth())
                insertEmptyParagraph();
        closeContainers();
        closeRowIfCell();
    }

    /**
     * Detaches the paragraph on top and pops it, then reattaches it through attachTable. When a
     * table precedes it, markers skipped, that table is reopened, and the nodes from after the
     * table up to the paragraph's old next sibling go to insertRangeBefore ahead of the paragraph.
     */
    final void removeEmptyParagraph() throws Exception
    {
        Paragraph paragraph = (Paragraph) getContainer();
        Table table = null;
        Node prev = paragraph.getPreviousSiblingSkippingMarkers();
        if (prev != null && prev.getNodeType() == NodeType.TABLE)
            table = (Table) prev;
        Node paraAfter = paragraph.getNextSibling();
        paragraph.remove();
        popContainer();
        attachTable(table, paragraph);
        if (table != null)
            paragraph.getParentNode().insertRangeBefore(prev.getNextSibling(), paraAfter, (Node) paragraph);
    }

    /**
     * Adds a new paragraph through attachTable, inside the body's last content child when that
     * child is a table.
     */
    private void insertEmptyParagraph()
    {
        Body body = (Body) getContainer();
        Table lastTable = null;
        if (body.getLastContentChild() != null && body.getLastContentChild().getNodeType() == NodeType.TABLE)
            lastTable = (Table) body.getLastContentChild();
        attachTable(lastTable, new Paragraph(builder.getDocument()));
    }

    /**
     * Reopens a table one depth level deeper. When the style state has no cell formats and the
     * table has cells, it supplies them under key 5100: a copy of lastTableProps' formats, or else
     * one blank format per cell of the last row, so a 3-cell last row gives 3. Then it opens a
     * cell and pushes the paragraph into it.
     */
    private void attachTable(Table table, Paragraph paragraph)
    {
        if (table != null)
        {
            pushContainer(table);
            builder.getStyleState().setDepth(builder.getStyleState().getDepth() + 1);
            builder.getStyleState().pushLevel();
            if (builder.getStyleState().getProperties().getCellFormats() == null && table.hasCells())
                if (this.lastTableProps != null && this.lastTableProps.getCellFormats() != null)
                {
                    builder.getStyleState().getProperties().put(5100, this.lastTableProps.getCellFormats().deepCloneComplexAttr());
                }
                else
                {
                    TableRows cellFormats = new TableRows();
                    builder.getStyleState().getProperties().put(5100, cellFormats);
                    for (int i = 0; i < table.getLastRow().getCells().getCount(); i++)
                        cellFormats.add(new CellProperties());
                }
        }
        else
        {
            // Without a table, the depth is reset to the token state's count before ensureTable
            // runs.
            builder.getStyleState().resetDepth(builder.getTokenState().getCount());
            ensureTable();
        }
        insertCell();
        if (paragraph != null)
            pushAndAppend((CompositeNode) paragraph);
    }

    /**
     * Pops the top container only when it is a placeholder.
     */
    final void closeWhenShape()
    {
        if (NodeUtils.isPlaceholder(getContainer()))
            popContainer();
    }

    /**
     * prepareNode opens whatever body, table, cell or paragraph the node needs. A composite node
     * then becomes the top container, so later content goes inside it.
     */
    final void appendNode(Node node) throws Exception
    {
        prepareNode(node);
        if (node.isComposite())
            pushAndAppend((CompositeNode) node);
        else
            getContainer().appendNode(node);
    }

    final void closeNode()
    {
        popContainer();
    }

    /**
     * Takes the style state's properties at the current token count. An empty set is replaced by a
     * copy of lastTableProps, and a nonempty set is stored as the new lastTableProps, so later
     * rows without formatting repeat the last formatted one.
     */
    private RowProperties createRowProps(Row row)
    {
        RowProperties rowProps = builder.getStyleState().getPropertiesAt(builder.getTokenState().getCount());
        if (rowProps.getCount() == 0 && this.lastTableProps != null)
            rowProps = (RowProperties) this.lastTableProps.deepClone();
        else
            this.lastTableProps = (RowProperties) rowProps.deepClone();
        ListPropertyUtil.normalizeBidi(rowProps);
        row.setRowProps(rowProps);
        return rowProps;
    }

    /**
     * Opens a section only at document level, with the group's properties as its own.
     */
    private void insertSection()
    {
        if (getContainer().getNodeType() == NodeType.DOCUMENT)
        {
            SectionProperties props = getDocumentContext().getCharacterProperties();
            pushAndAppend(new Section(builder.getDocument(), (SectionProperties) props.deepClone()));
        }
    }

    /**
     * Opens a section and then a body when starting from document or section level; any other
     * container on top is left as it is.
     */
    private void insertBody()
    {
        this.inCellBoundary = false;
        insertSection();
        if (getContainer().getNodeType() == NodeType.SECTION)
            pushAndAppend(new Body(builder.getDocument()));
    }

    /**
     * Unwinds to section level before a section break. It finishes any cell and row, closes tables
     * or the paragraph, and finally pops the body.
     */
    private void prepareContainer() throws Exception
    {
        if (getContainer().getNodeType() == NodeType.CELL)
            closeRowIfCell();
        if (getContainer().getNodeType() == NodeType.ROW)
            closeRow();
        if (builder.getStyleState().hasDepth() || getContainer().getNodeType() == NodeType.TABLE)
            closeUntilBody();
        else
            closeContainers();
        if (getContainer().getNodeType() == NodeType.BODY)
            popContainer();
    }

    /**
     * Opens the containers a node needs. When the current container can take the node, only a
     * missing table level forces a new table, cell and paragraph. Otherwise it builds either table
     * structure or a body, and in both cases pushes a new paragraph.
     */
    private void prepareNode(Node node) throws Exception
    {
        // The token count is recorded as the active depth before the depth checks below.
        builder.getStyleState().setActiveDepth(builder.getTokenState().getCount());
        if (getContainer().getNodeType() == NodeType.TABLE)
            flushPending();
        if (canAppendTo(node))
        {
            if (builder.getStyleState().isBelowDepth())
            {
                closeContainers();
                ensureTable();
                insertCell();
                pushAndAppend(new Paragraph(builder.getDocument()));
            }
        }
        else
        {
            // Without table depth, a row gets a cell and a bare table is closed back to body level
            // before the paragraph opens.
            if (!builder.getStyleState().hasDepth())
                if (getContainer().getNodeType() == NodeType.ROW)
                    insertCell();
                else if (getContainer().getNodeType() == NodeType.TABLE)
                    closeUntilBody();
            if (builder.getStyleState().hasDepth())
            {
                ensureTable();
                insertCell();
            }
            else
            {
                insertBody();
            }
            // A null node from closeContainers always reaches this branch, because
            // canAppendTo(null) returns false, so it always ends with a new paragraph on top.
            pushAndAppend(new Paragraph(builder.getDocument()));
        }
    }

    /**
     * An IdentifiedNode3 fits only paragraph-like containers, meaning a paragraph or types 35 and
     * 27. Any other non-null node fits a container that can contain it, except a list holder.
     */
    private boolean canAppendTo(Node node)
    {
        if (node instanceof IdentifiedNode3)
            return acceptsRuns(getContainer());
        if (node != null && getContainer().canContain(node) && !(getContainer() instanceof ContentControlHolderList))
            return true;
        return false;
    }

    /**
     * True when the top is a row, the style state is not deeper than one level, and the row's
     * child count equals the number of cell formats. For example, 3 formats and 3 children give
     * true.
     */
    private boolean isInRowWithProps()
    {
        if (getContainer().getNodeType() != NodeType.ROW)
            return false;
        if (builder.getStyleState().isDeeperThanOne())
            return false;
        Row row = (Row) getContainer();
        if (builder.getStyleState().getProperties().getCellFormats() != null)
            return row.getChildNodes().getCount() == builder.getStyleState().getProperties().getCellFormats().getCount();
        return false;
    }

    /**
     * Builds symbol nodes from the current formatting, prepares a container for the first node,
     * and appends entries 0 to 4 to the top container.
     */
    final void insertSymbols(int defaultFontIndex, String symbols) throws Exception
    {
        PropertyCollection props = getDocumentContext().computeParagraphProperties();
        Node[] symbolNodes = NodeUtils.createSymbolNodes(builder.getDocument(), (PropertyCollection) props.deepClone(), defaultFontIndex, symbols);
        prepareNode(symbolNodes[0]);
        for (int i = 0; i < 5; i++)
            getContainer().appendNode(symbolNodes[i]);
    }

    /**
     * Starts new tables until the style state no longer reports being below its depth; each
     * startNewTable pushes a style level.
     */
    final void ensureTable()
    {
        for (; builder.getStyleState().isBelowDepth(); startNewTable())
            ;
    }

    private FieldParts createFieldResult(FieldEnd end)
    {
        FieldParts parts = new FieldParts();
        parts.setEnd(end);
        // Type 23 entries are separators and type 22 entries are starts, as the casts require.
        // Because the start is checked after the separator, a field with no separator still finds
        // its start.
        if (isFieldTypeOnStack(23))
            parts.setSeparator((FieldSeparator) this.fieldStack.pop());
        if (isFieldTypeOnStack(22))
            parts.setStart((FieldStart) this.fieldStack.pop());
        return parts;
    }

    /**
     * Looks only at the top entry and returns false on an empty stack.
     */
    private boolean isFieldTypeOnStack(int docNodeType)
    {
        if (this.fieldStack.size() == 0)
            return false;
        FieldChar field = this.fieldStack.peek();
        if (field.getNodeType() == docNodeType)
            return true;
        return false;
    }

    /**
     * Returns the shape that directly follows the separator, or null when there is no separator or
     * the next sibling is not a shape.
     */
    private static Shape findShapeAfter(FieldSeparator separator)
    {
        if (separator == null)
            return null;
        return (Shape) CollectionUtil.castOrNull(separator.getNextSibling(), Shape.class);
    }

    /**
     * Keeps closing while the top is a table or lies inside one, picking the step by container
     * type. Any other container type met inside a table raises IllegalStateException.
     */
    private void closeUntilBody() throws Exception
    {
        while (!(getContainer().getAncestor(NodeType.TABLE) == null && getContainer().getNodeType() != NodeType.TABLE))
        {
            switch (getContainer().getNodeType())
            {
                case NodeType.PARAGRAPH:
                    closeContainers();
                    break;
                case NodeType.CELL:
                    closeBlock();
                    break;
                case NodeType.ROW:
                    closeRow();
                    break;
                case NodeType.TABLE:
                    closeTableRow();
                    break;
                default:
                    throw new IllegalStateException(
                        MessageFormatter.format("Unexpected container type: {0}", new Object[] { getContainer().getNodeType() }));
            }
        }
    }

    /**
     * Opens a new table. Inside a row or table a cell is opened first so the table nests in it;
     * elsewhere a body is ensured. Nonempty style properties become lastTableProps as the same
     * object, then a style level is pushed.
     */
    private void startNewTable()
    {
        if (getContainer().getNodeType() == NodeType.ROW || getContainer().getNodeType() == NodeType.TABLE)
            insertCell();
        else
            insertBody();
        pushAndAppend(new Table(builder.getDocument()));
        if (builder.getStyleState().getProperties().getCount() > 0)
            this.lastTableProps = builder.getStyleState().getProperties();
        builder.getStyleState().pushLevel();
    }

    /**
     * Opens a row unless one is already on top, making sure a table exists first.
     */
    private void insertRow()
    {
        if (getContainer().getNodeType() != NodeType.ROW)
        {
            if (getContainer().getNodeType() != NodeType.TABLE)
                ensureTable();
            pushAndAppend(new Row(builder.getDocument(), null));
        }
    }

    /**
     * Cell attributes come from the row's own cell formats when present. Otherwise they come from
     * the previous row if it has the same cell count, and failing that each cell gets fresh empty
     * attributes.
     */
    private void finishRow(Row row)
    {
        RowProperties rowProps = createRowProps(row);
        if (rowProps.getCellFormats() != null)
            applyRowCellFormats(row);
        else
            applyPreviousRowCells(row);
        copyRowRevision(row.getRowProps());
        applyCellRevisions(row);
        row.getRowProps().normalize();
    }

    /**
     * An insert/delete revision under key 12 of the paragraph properties is copied onto the row as
     * a new revision of type 1 with the same author and formatting.
     */
    private void copyRowRevision(RowProperties props)
    {
        InsertDeleteRevision rev = (InsertDeleteRevision) getDocumentContext().getParagraphProperties().get(12);
        if (rev != null)
            props.put(12, new InsertDeleteRevision(1, rev.getAuthor(), rev.getFormatting()));
    }

    // Drops cells beyond the known cell formats and returns to the row container.
    private void trimRowCells()
    {
        // This applies only when cell formats are known and a cell is on top; afterwards the loop
        // pops up to that cell's row.
        if (getContainer().getNodeType() != NodeType.TABLE)
        {
            Cell cell;
            if (builder.getStyleState().getProperties().getCellFormats() != null
                && (cell = CollectionUtil.castOrNull(getContainer(), Cell.class)) != null)
            {
                removeExtraCells(cell.getParentRow());
                while (getContainer().getNodeType() != NodeType.ROW)
                    popContainer();
            }
        }
    }

    /**
     * Removes cells past the cell-format count from the end, clearing each one first. For example,
     * 5 cells and 3 formats give lastIndex 2, so cells 4 and then 3 are removed.
     */
    private void removeExtraCells(Row row)
    {
        int count = row.getCells().getCount();
        if (count > builder.getStyleState().getProperties().getCellFormats().getCount())
        {
            int lastIndex = builder.getStyleState().getProperties().getCellFormats().getCount() - 1;
            for (int i = row.getCells().getCount() - 1; i > lastIndex; i--)
            {
                Cell cell = row.getCells().get(i);
                cell.removeAllChildren();
                cell.remove();
            }
        }
    }

    private static void applyPreviousRowCells(Row row)
    {
        CellCollection cells = row.getCells();
        Row previousRow = (Row) row.getPreviousContentSibling();
        if (previousRow != null && previousRow.getCells().getCount() == cells.getCount())
        {
            previousRow.copyCellAttrsTo(cells);
            return;
        }
        for (Cell cell : row.getCells())
            cell.setCellAttrs(new CellProperties());
    }

    /**
     * For auto-fit tables, a cell with no positive width and no fixed width gets padding plus
     * border widths, both converted to twips, plus 20. A preferred width under key 3020 that is
     * both auto and zero leaves the cell unchanged.
     */
    private static void applyAutoCellWidth(Cell cell)
    {
        if (!cell.getParentRow().getParentTable().isAutoFit())
            return;
        CellProperties cellProps = cell.getCellAttrs();
        if (cellProps != null && cellProps.getWidth() <= 0 && !cellProps.hasFixedWidth())
        {
            PreferredWidth width = (PreferredWidth) cellProps.getDirectValue(3020);
            if (width != null && width.isAuto() && width.isZero())
                return;
            cellProps.setWidth(CollectionUtil.toTwips(cellProps.getLeftPadding() + cellProps.getRightPadding()) + 20
                + CollectionUtil.toTwips(cellProps.getLeftBorder().getLineWidth() + cellProps.getRightBorder().getLineWidth()));
        }
    }

    /**
     * Pairs cells with cell formats by index and applies row borders and auto width to each. Any
     * cell left over is passed with null to removeNodesBetween, so with 4 cells and 3 formats the
     * call starts at the fourth cell.
     */
    private static void applyRowCellFormats(Row row)
    {
        TableRows cellFormats = row.getRowProps().getCellFormats();
        Cell cell = row.getFirstCell();
        int i = 0;
        for (; cell != null && i < cellFormats.getCount(); cell = (Cell) cell.getNextContentSibling(), i++)
        {
            applyRowBorders(row.getRowProps(), cellFormats.getAt(i));
            cell.setCellAttrs(cellFormats.getAt(i));
            applyAutoCellWidth(cell);
        }
        if (cell != null)
            NodeRemover.removeNodesBetween(cell, null);
    }

    /**
     * For each of four cell and row border key pairs, a cell without its own border gets an empty
     * border where the row defines one.
     */
    private static void applyRowBorders(RowProperties rowProps, CellProperties cellProps)
    {
        if (cellProps != null)
        {
            setBorderIfRowHas(rowProps, cellProps, 3110, 4050);
            setBorderIfRowHas(rowProps, cellProps, 3120, 4060);
            setBorderIfRowHas(rowProps, cellProps, 3140, 4080);
            setBorderIfRowHas(rowProps, cellProps, 3130, 4070);
        }
    }

    private static void setBorderIfRowHas(RowProperties rowProps, CellProperties cellProps, int cellKey, int rowKey)
    {
        if (!cellProps.containsKey(cellKey) && rowProps.containsKey(rowKey))
            cellProps.put(cellKey, Border.createEmpty());
    }

    /**
     * Gives each cell a format revision built from the matching old cell format, with the same
     * author and time. With no old cell formats, key 10010 is removed from the row instead. A
     * mismatch between cell count and old format count throws after the loop.
     */
    private static void applyCellRevisions(Row row)
    {
        if (!row.getRowProps().hasFormatRevision())
            return;
        FormatRevision revision = row.getRowProps().getFormatRevision();
        RowProperties oldProps = (RowProperties) revision.getOldProperties();
        TableRows cellFormats = oldProps.getCellFormats();
        if (cellFormats == null)
        {
            row.getRowProps().remove(10010);
            return;
        }
        int i = 0;
        for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell.getNextContentSibling())
        {
            CellProperties cellProps = cellFormats.getAt(i);
            FormatRevision cellRevision = new FormatRevision(cellProps, revision.getAuthor(), revision.getDateTime());
            cell.getCellAttrs().setFormatRevision(cellRevision);
            i++;
        }
        if (i != cellFormats.getCount())
            throw new IllegalStateException("Number of cells does not match the number of cells properties.");
    }

    /**
     * Opens a row if needed and then a cell, unless a cell is already on top.
     */
    private void insertCell()
    {
        if (getContainer().getNodeType() != NodeType.CELL)
        {
            insertRow();
            pushAndAppend(new Cell(builder.getDocument(), null));
        }
    }

    // Inserts the node now if the container can take it, otherwise keeps it for the next paragraph.
    private void insertOrQueue(Node node)
    {
        // Pending markers are flushed first, so they keep their order ahead of this node.
        if (getContainer().canContain(node) && acceptsRuns(getContainer()))
        {
            flushPendingNodes();
            getContainer().appendNode(node);
            return;
        }
        CollectionUtil.add(pendingNodes, node);
    }

    /**
     * Paragraphs and containers of types 35 and 27 accept runs and markers.
     */
    private static boolean acceptsRuns(CompositeNode node)
    {
        int nodeType = node.getNodeType();
        if (nodeType != NodeType.PARAGRAPH && nodeType != 35 && nodeType != 27)
            return false;
        return true;
    }

    /**
     * Targets the top paragraph, or else the top's last content child when that child is a
     * paragraph. When neither exists, the nodes stay queued in arrival order.
     */
    private void flushPendingNodes()
    {
        if (pendingNodes.size() == 0)
            return;
        Paragraph paragraph = getContainer().getNodeType() == NodeType.PARAGRAPH
            ? (Paragraph) getContainer()
            : CollectionUtil.castOrNull(getContainer().getLastContentChild(), Paragraph.class);
        if (paragraph != null)
        {
            for (Node node : pendingNodes)
                paragraph.appendNode(node);
            pendingNodes.clear();
        }
    }

    /**
     * Runs are appended only when the top is a paragraph or of type 27 or 35; otherwise they keep
     * waiting.
     */
    private void flushPendingRuns()
    {
        if (pendingRuns.size() != 0 && canHoldRuns())
        {
            for (Run run : pendingRuns)
                getContainer().appendNode(run);
            pendingRuns.clear();
        }
    }

    /**
     * The node is appended before it is pushed, so the flush in pushContainer targets the new
     * node.
     */
    private void pushAndAppend(CompositeNode node)
    {
        getContainer().appendNode(node);
        pushContainer(node);
    }

    private void pushContainer(CompositeNode node)
    {
        containerStack.push(node);
        flushPendingNodes();
        flushPendingRuns();
    }

    /**
     * Flushes before popping, so queued markers land in the container being closed.
     */
    private void popContainer()
    {
        flushPendingNodes();
        containerStack.pop();
    }

    /**
     * Requires property 235. It returns false when the far-east language matches the font table or
     * is East Asian, or when the far-east font's charset is in farEastCharsets, and true
     * otherwise.
     */
    private static boolean needsFarEastFont(PropertyCollection props, FontTable fonts) throws Exception
    {
        if (!props.hasProperty(235))
            return false;
        LanguageInfo language = props.getFarEastLanguage();
        if (LanguageInfo.matches(fonts, language))
            return false;
        if (language.isEastAsian())
            return false;
        FontInfo info = fonts.getFontInfo(props.getNameFarEast());
        if (farEastCharsets.contains(info.getCharset()))
            return false;
        return true;
    }

    private static void setFarEastFont(PropertyCollection props)
    {
        // Picks one of two fixed far-east font names; the second applies when the ASCII or the
        // other font is one of the serif names.
        props.setNameFarEast(!isSerifFont(props.getNameAscii()) && !isSerifFont(props.getNameOther()) ? "MS Gothic" : "MS Mincho");
    }

    private static boolean isSerifFont(String fontName)
    {
        // Positions 0 to 3 are the four listed serif names; any other result means no match.
        switch (serifFontNames.indexOf(fontName))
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

    final CompositeNode getContainer()
    {
        return containerStack.peek();
    }

    final StyleState getStyleState()
    {
        return builder.getStyleState();
    }

    /**
     * Returns the innermost open field character, or null when no field is open.
     */
    final FieldChar getCurrentFieldChar()
    {
        fieldStack.size();
        if (fieldStack.size() > 0)
            return fieldStack.peek();
        return null;
    }

    ArrayList<Comment> comments = new ArrayList<Comment>();

    /**
     * Styles a footnote's reference mark, first in the runs that follow the footnote and then at
     * the start of its first paragraph, unless footnote styling is disabled.
     */
    private void processFootnote(Footnote footnote) throws Exception
    {
        boolean isEndnote = footnote.getFootnoteType() == 1;
        int referenceLength = styleReferenceMark(footnote, isEndnote);
        Paragraph para = (Paragraph) footnote.getChild(NodeType.PARAGRAPH, 0, true);
        if (!builder.isFootnoteStylingDisabled() && para != null && para.hasChildNodes())
        {
            Node firstChild = para.getFirstChild();
            // A leading run is split at the reference length, and the part that splitAt returns
            // gets the reference style.
            if (firstChild.getNodeType() == NodeType.RUN)
                splitReferenceRun((Run) firstChild, isEndnote, referenceLength);
            // A leading type 26 special character that contains the reference mark is styled as a
            // whole.
            if (firstChild.getNodeType() == 26
                && MessageFormatter.containsChar(((SpecialChar) firstChild).getText(), ControlChar.FOOTNOTE_REFERENCE_MARK))
                applyReferenceStyle(((SpecialChar) firstChild).getRunPr(), isEndnote);
        }
    }

    // Styles the reference mark and the following runs that share its formatting; returns the mark length.
    private int styleReferenceMark(Footnote footnote, boolean isEndnote) throws Exception
    {
        // Auto-numbered footnotes count a one-character mark and are not restyled here.
        if (footnote.isAuto())
            return 1;
        String referenceMark = footnote.getReferenceMark();
        // A custom mark that ends in a digit gets no styling and length 0.
        if (referenceMark != null && CharUtil.isDigit(referenceMark.charAt(referenceMark.length() - 1)))
            return 0;
        PropertyCollection footnoteProps = NodeUtils.getExpandedRunPr(footnote, 0);
        applyReferenceStyle(footnote.getRunPr(), isEndnote);
        int length = 1;
        Node node = footnote;
        // Walks the following runs while they share the footnote's expanded formatting. A run
        // containing whitespace is split at its first whitespace and ends the walk. For example, a
        // mark followed by runs "ab" and "c d" gives 1 + 2 + 1 = 4.
        do
        {
            Run run = (Run) node.getNextSiblingOfType(NodeType.RUN);
            node = run;
            if (run != null)
            {
                if (PropertyCollection.areEqual(footnoteProps, NodeUtils.getExpandedRunPr(run, 0)))
                {
                    String text = run.getText();
                    if (StringUtil.hasWhitespace(text))
                    {
                        int index = StringUtil.indexOfWhitespace(text);
                        splitReferenceRun(run, isEndnote, index);
                        length += index;
                        node = null;
                    }
                    else
                    {
                        applyReferenceStyle(run.getRunPr(), isEndnote);
                        length += text.length();
                    }
                }
                else
                {
                    node = null;
                }
            }
        }
        while (node != null);
        return length;
    }

    /**
     * Splits only strictly inside the text, so an index of 0 or one at the end or beyond leaves
     * the run unchanged.
     */
    private void splitReferenceRun(Run run, boolean isEndnote, int index) throws Exception
    {
        if (index > 0 && index < run.getText().length())
            applyReferenceStyle(run.splitAt(index).getRunPr(), isEndnote);
    }

    /**
     * Formatting with vertical alignment 1 is left as is. Otherwise it gets the style id of the
     * named reference style, which must exist in the document's styles.
     */
    private void applyReferenceStyle(PropertyCollection props, boolean isEndnote)
    {
        String styleName = isEndnote ? "Endnote Reference" : "Footnote Reference";
        if (props.getVerticalAlignment() != 1)
            props.setStyleId(builder.getDocument().getStyles().get(styleName).getStyleId());
    }

    /**
     * Pops a cell and, when that exposes a row, gives the row properties from the current style
     * state.
     */
    private void closeRowIfCell()
    {
        if (getContainer().getNodeType() == NodeType.CELL)
        {
            popContainer();
            if (getContainer().getNodeType() == NodeType.ROW)
                createRowProps((Row) getContainer());
        }
    }

    private boolean canHoldRuns()
    {
        if (getContainer().getNodeType() != NodeType.PARAGRAPH)
            if (getContainer().getNodeType() != 27)
                if (getContainer().getNodeType() != 35)
                    return false;
        return true;
    }

    private GroupState getDocumentContext()
    {
        return builder.getTokenState().getCurrentGroup();
    }

    // Takes over the revision id of the previous run when the new run has none of its own.
    private void copyRevisionId(PropertyCollection props)
    {
        // Only a revision id with sequence -1 is filled in. It is copied only from a run that is
        // the container's last child and has key 880 itself.
        if (!props.containsKey(880))
            return;
        RevisionIdAttr revisionId = (RevisionIdAttr) props.get(880);
        if (revisionId.getSequence() != -1)
            return;
        if (getContainer().getLastChild() == null || getContainer().getLastChild().getNodeType() != NodeType.RUN)
            return;
        Run lastRun = (Run) getContainer().getLastChild();
        if (!lastRun.getRunPr().containsKey(880))
            return;
        RevisionIdAttr lastRevisionId = (RevisionIdAttr) lastRun.getRunPr().get(880);
        revisionId.setId(lastRevisionId.getId());
        revisionId.setSequence(lastRevisionId.getSequence());
    }

    /**
     * A single space that arrives where no run container is open is held in pendingRuns instead of
     * going through appendNode, which would open a paragraph for it.
     */
    private void insertRunOrText(String text, PropertyCollection props) throws Exception
    {
        if (" ".equals(text) && !canHoldRuns())
        {
            CollectionUtil.add(pendingRuns, new Run(builder.getDocument(), text, props));
            return;
        }
        appendNode(new Run(builder.getDocument(), text, props));
    }

    /**
     * Each part becomes a run, and closeContainers runs between parts, so each following part
     * opens a new paragraph.
     */
    private void insertSplitText(String text, PropertyCollection props) throws Exception
    {
        String[] parts = MessageFormatter.split(text, lineBreakChars);
        for (int i = 0; i < parts.length; i++)
        {
            appendNode(new Run(builder.getDocument(), parts[i], props));
            if (i < parts.length - 1)
                closeContainers();
        }
    }

    /**
     * These four charset values make needsFarEastFont return false.
     */
    private static ArrayList<Integer> farEastCharsets = CollectionUtil.toIntegerList(new int[] { 80, 128, 134, 136 });
    private static char[] lineBreakChars = new char[] { '\r', '\n' };
    private static final StringSwitchMap serifFontNames = new StringSwitchMap("Times New Roman", "Cambria", "Century", "Courier");

    /**
     * Scans the text once, setting one flag for any class-1 character and one for any CR or LF.
     */
    static final class TextFlags
    {
        boolean hasSpecialChar;
        boolean hasLineBreak;

        TextFlags(String text)
        {
            for (int i = 0; i < text.length(); i++)
            {
                char c = text.charAt(i);
                this.hasSpecialChar |= (StyleUtils.charClass(c) == 1);
                this.hasLineBreak |= (ArrayUtil2.indexOfChar(DocumentWriter.lineBreakChars, c, 0, DocumentWriter.lineBreakChars.length) >= 0);
            }
        }
    }

    /**
     * Accepts calls only from the reader context class. It starts permission ids at zero and
     * pushes the document as the bottom container before any insertion.
     */
    DocumentWriter(RtfReaderContext builder)
    {
        CallerCheck.checkCaller(RtfReaderContext.class);
        this.nextCommentId = 0;
        this.builder = builder;
        pushContainer(this.builder.getDocument());
    }
}
