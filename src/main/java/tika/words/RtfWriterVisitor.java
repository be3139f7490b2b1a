/*
 * Converts a document tree into RTF by acting as a visitor whose callbacks write control words and
 * groups through one shared context writer. save builds the per-save state and starts the walk.
 * Body content first goes to an in-memory buffer. At the document end the writer is pointed at the
 * real sink: header, settings, namespaces, info, background and variables are written, then the
 * buffered body is copied after them, followed by theme, latent styles and the datastore. Range
 * markers whose kind is not 6 are queued and written at later flush points. Table nesting inside
 * shapes, footnotes and comments uses a fresh row writer kept on a stack.
 */
package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.IntList2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.ObjectStack;
import tika.words.internal.OutputSink;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Writes a document to RTF by visiting its nodes.
 */
final class RtfWriterVisitor extends DocumentVisitor implements Saver
{
    /**
     * Entry point for the whole save. It resets the per-save state, prepares styles and then lets
     * the document accept this visitor. The visit callbacks dereference context, rowWriter and the
     * stacks set up here, so none of them can run before this method.
     */
    @Override
    public final SaveOutputParameters save(ShapeSaver shapeSaver) throws Exception
    {
        shapeSaver.reindexInlineShapes();

        // May be null; addWarning checks for that before reporting.
        warningCallback = shapeSaver.document.getWarningCallback();
        // Final destination for the RTF bytes. Body content reaches it only when visitDocumentEnd
        // copies the buffer into it.
        options = shapeSaver.writer;
        // Collects everything written during the walk until the document end, so that the header
        // parts can be written ahead of it.
        output = new ByteBuffer2();

        // The context's writer starts out bound to the in-memory buffer; visitDocumentEnd later
        // swaps its output to the final sink.
        context = new RtfContext2(shapeSaver, this, new BufferedStyleWriter(output));

        sectionWriter = new RtfSectionWriter(context);
        rowWriter = new RowWriter(context);
        // Holds outer row writers while a shape with children, a footnote or a comment uses its
        // own row writer.
        tableStateStack = new ObjectStack<RowWriter>();
        // Data-field mode collects run text for an OLE-bearing field of type 56 instead of writing
        // it; it starts off for each save.
        inDataField = false;
        dataFieldText = new StringBuilder();

        prepareStyles();
        // Set before the walk because visitParagraphStart reads this flag to choose between
        // expandRunProps(1) and expandRunProps(0).
        context.setUseAlternateRunProps(shapeSaver.document.getStyles().isAlternateRunPropsMode());

        context.getDocument().accept(this);
        // Only the MIME type is returned; the bytes have already gone to the writer taken from
        // shapeSaver.
        return new SaveOutputParameters("application/rtf");
    }

    /**
     * Scans every style, but only touches paragraph styles whose identifier value is 12287. For
     * those, both the regular and the bidi font size are set again to their current values; all
     * other styles are left unchanged.
     */
    private void prepareStyles() throws Exception
    {
        for (Style style : context.getDocument().getStyles())
        {
            Style styleCopy = style;
            if (styleCopy.getType() == StyleType.PARAGRAPH && styleCopy.getStyleIdentifierValue() == 12287)
            {
                // Re-apply the font sizes so they are stored directly on these paragraph styles.
                style.getFont().setSize(style.getFont().getSize());
                style.getFont().setSizeBi(style.getFont().getSizeBi());
            }
        }
    }

    // DocumentBase nodes

    @Override
    public final int visitDocumentStart(Document doc)
    {
        // The shape writer is started with the context before any section or body content is
        // written.
        context.getShapeWriter().begin(context);
        return VisitAction.CONTINUE;
    }

    /**
     * Runs after the whole tree has been visited. The body already sits in the buffer, so this
     * method writes the document prologue to the final sink, appends the buffered body, and then
     * writes the trailing parts inside one outer group.
     */
    @Override
    public final int visitDocumentEnd(Document doc) throws Exception
    {
        // Need to flush the main body now, then write out other parts.
        context.getWriter().flush();
        context.getWriter().setOutput(new BufferedStyleWriter(options));
        context.getWriter().openGroup();
        OoxmlPartWriter.writeRtfHeader(context);
        DocumentSettingsWriter.write(context);

        // The namespace table must come before the body, because smart-tag groups in the body
        // refer to its ids.
        writeXmlNamespaces();

        // Write document-level section
        sectionWriter.writeDocumentSection();

        NodeUtils.writeDocumentInfo(context, warningCallback);

        writeBackground();
        writeDocumentVariables();

        // Flush the temp stream.
        context.getWriter().flush();

        // Appends the buffered body after the flushed prologue; the flush just above it keeps the
        // prologue bytes ahead of the body bytes.
        output.writeTo(options);
        // Theme and latent styles are written after the body, through the context writer that is
        // now bound to the sink.
        ListTemplateBuilder.writeTheme(context);
        FieldHelper.writeLatentStyles(context);

        // A datastore group is written when custom XML parts exist or raw datastore bytes are
        // present.
        if (doc.getCustomXmlParts().getCount() > 0 || doc.getCustomXmlParts().getDataStoreBytes() != null)
        {
            context.getWriter().writeNewlineIfNeeded();
            context.getWriter().openGroupWithControl("\\*\\datastore");
            context.getWriter().writeSpace();

            // Serialized parts take precedence. With two parts and raw bytes both present, the
            // parts are serialized; with zero parts, the raw bytes are written as they are.
            byte[] bytes = doc.getCustomXmlParts().getCount() > 0 ? CustomXmlStore.toBytes(doc.getCustomXmlParts()) : doc
                .getCustomXmlParts().getDataStoreBytes();

            context.getWriter().writeBytes(bytes);
            context.getWriter().closeGroupEnd();
        }

        context.getWriter().closeGroup();
        context.getWriter().flush();
        return VisitAction.CONTINUE;
    }

    /**
     * Emits one \xmlnstbl destination holding one subgroup per entry. Nothing is written when the
     * table is empty.
     */
    private  void writeXmlNamespaces() throws Exception
    {
    	AttrMap integerNames=context.getSource().integerNames;
        if (integerNames.getCount() == 0)
            return;

        context.getWriter().writeNewlineIfNeeded();
        context.getWriter().openGroupWithControl("\\*\\xmlnstbl");
        for (Map.Entry entry : (Iterable<Map.Entry>) (Iterable) integerNames)
        {
            context.getWriter().openGroup();
            int value = (Integer) entry.getValue();
            // Each subgroup is \xmlns with the entry's integer id, followed by the escaped
            // namespace string. writeXmlNamespaceAttr looks uris up in this same table, so the ids
            // in smart tags match these entries.
            context.getWriter().writeControlWordValue("\\xmlns", value);
            String key = (String) entry.getKey();
            context.getWriter().writeEscapedText(key);
            context.getWriter().closeGroup();
        }
        context.getWriter().closeGroupEnd();
        context.getWriter().writeNewlineIfNeeded();
    }

    /**
     * Writes a \*\background destination only when the document has a background shape.
     */
    private void writeBackground() throws Exception
    {
        Shape backgroundShape = context.getDocument().getBackgroundShape();
        if (backgroundShape == null)
            return;

        context.getWriter().writeNewlineIfNeeded();
        context.getWriter().openGroupWithControl("\\*\\background");
        context.getShapeWriter().writeBackgroundShape(backgroundShape);
        context.getWriter().closeGroupEnd();
        context.getWriter().writeNewlineIfNeeded();
    }

    /**
     * Each variable becomes a \*\docvar destination with two subgroups, name first and then value.
     * Surrounding newlines are added only when at least one variable exists.
     */
    private void writeDocumentVariables() throws Exception
    {
        if (context.getDocument().getVariables().getCount() > 0)
            context.getWriter().writeNewlineIfNeeded();

        for (Map.Entry variable : context.getDocument().getVariables())
        {
            context.getWriter().openGroupWithControl("\\*\\docvar");
            context.getWriter().openGroup();
            context.getWriter().writeEscapedText((String) variable.getKey());
            context.getWriter().closeGroup();
            context.getWriter().openGroup();
            context.getWriter().writeEscapedText((String) variable.getValue());
            context.getWriter().closeGroup();
            context.getWriter().closeGroupEnd();
        }

        if (context.getDocument().getVariables().getCount() > 0)
            context.getWriter().writeNewlineIfNeeded();
    }

    /**
     * Saves the current row writer and swaps in a new one, so that tables inside a shape, footnote
     * or comment track their nesting apart from the enclosing table. Each push must be matched by
     * popTableState, or later paragraphs would use the wrong row writer.
     */
    private void pushTableState() throws Exception
    {
        tableStateStack.push(rowWriter);
        rowWriter = new RowWriter(context);
    }

    private void popTableState()
    {
        // Restores the row writer that was active before the matching pushTableState.
        rowWriter = tableStateStack.pop();
    }

    // Section nodes

    @Override
    public final int visitSectionStart(Section section) throws Exception
    {
        // While an XE or TC field code is being skipped (see visitFieldStart), sections write
        // nothing.
        if (isLocked())
            return VisitAction.CONTINUE;

        // Cleared so that visitBodyStart treats the next body as this section's first.
        bodyStarted = false;
        context.getWriter().writeNewlineIfNeeded();
        // Section properties are written before any of the section's content.
        sectionWriter.writeSection(section.getSectPr());
        context.getWriter().writeNewlineIfNeeded();

        // Need to store the odd even header variable, we need it to head/footer types.
        oddAndEvenHeaders = section.getPageSetup().getOddAndEvenPagesHeaderFooter();

        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitSectionEnd(Section section) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        // A body that was skipped in visitBodyStart is written here.
        if (!section.getBody().isLastChild())
            section.getBody().accept(this);

        context.getWriter().writeNewlineIfNeeded();
        return VisitAction.CONTINUE;
    }

    /**
     * Only an unlinked header or footer opens its own destination group. The control word depends
     * on its type and on the odd/even flag saved by visitSectionStart, so the section start has to
     * be visited first.
     */
    @Override
    public final int visitHeaderFooterStart(HeaderFooter headerFooter) throws Exception
    {
        if (!headerFooter.isLinkedToPrevious())
        {
            context.setInHeaderFooter(true);
            context.getWriter().writeNewlineIfNeeded();
            context.getWriter().openGroupWithControl(BorderStyleLookup.getHeaderFooterControlWord(headerFooter.getHeaderFooterType(),
            		oddAndEvenHeaders));
        }

        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitHeaderFooterEnd(HeaderFooter headerFooter) throws Exception
    {
        // Queued range markers are written before the group closes, so they fall inside the header
        // or footer.
        flushPendingRanges();

        if (!headerFooter.isLinkedToPrevious())
        {
            context.setInHeaderFooter(false);
            context.getWriter().closeGroupEnd();
            context.getWriter().writeNewlineIfNeeded();
        }

        return VisitAction.CONTINUE;
    }

    /**
     * The first call after a section start sets bodyStarted. If the body is not the section's last
     * child, it is skipped here and written later by visitSectionEnd. In that second pass
     * bodyStarted is already true, so the body is walked at that point.
     */
    @Override
    public final int visitBodyStart(Body body)
    {
        if (bodyStarted)
            return VisitAction.CONTINUE;

        bodyStarted = true;

        if (body.isLastChild())
            return VisitAction.CONTINUE;
        else
            return VisitAction.SKIP_THIS_NODE;
    }

    @Override
    public final int visitBodyEnd(Body body) throws Exception
    {
        // Markers queued inside the body are written before the body ends.
        flushPendingRanges();
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitEditableRangeStart(EditableRangeStart editableRangeStart) throws Exception
    {
        // Kind 6 is written immediately. Any other kind is queued and written by the next
        // flushPendingRanges, for example at the following paragraph start. Unlike bookmarks,
        // editable ranges are handled even while locked.
        if (editableRangeStart.getRangeKind() == 6)
            NodeUtils.writeEditableRangeStart(context, editableRangeStart);
        else
            CollectionUtil.addItem(pendingRangeNodes, editableRangeStart);
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitEditableRangeEnd(EditableRangeEnd editableRangeEnd) throws Exception
    {
        if (editableRangeEnd.getRangeKind() == 6)
            NodeUtils.writeEditableRangeEnd(context, editableRangeEnd);
        else
            CollectionUtil.addItem(pendingRangeNodes, editableRangeEnd);
        return VisitAction.CONTINUE;
    }

    @Override
    final int dispatchLayoutEnd(AnnotatedNode annotated) throws Exception
    {
        // The trailing argument selects the end form (1) here and the start form (0) in
        // dispatchLayoutStart.
        NodeUtils.writeAnnotatedNode(context, annotated, 1);
        return VisitAction.CONTINUE;
    }

    @Override
    final int dispatchLayoutStart(AnnotatedNode annotated) throws Exception
    {
        NodeUtils.writeAnnotatedNode(context, annotated, 0);
        return VisitAction.CONTINUE;
    }

    @Override
    final int dispatchContentEnd(IdentifiedNode2 identified) throws Exception
    {
        // Same pattern as the layout nodes: 1 writes the end form and 0 writes the start form.
        NodeUtils.writeIdentifiedNode(context, identified, 1);
        return VisitAction.CONTINUE;
    }

    @Override
    final int dispatchContentStart(IdentifiedNode2 identified) throws Exception
    {
        NodeUtils.writeIdentifiedNode(context, identified, 0);
        return VisitAction.CONTINUE;
    }

    // Content nodes

    @Override
    public final int visitParagraphStart(Paragraph para) throws Exception
    {
        // Skipped while locked. The order below is fixed: row writer pending output, a \pard\plain
        // reset, table depth, paragraph properties, the cell's conditional style, mark run
        // properties, list text, and finally any queued range markers.
        if (isLocked())
            return VisitAction.CONTINUE;

        context.getWriter().writeNewlineIfNeeded();

        // Pending row output is flushed before \pard so that it does not land inside this
        // paragraph's formatting.
        rowWriter.flushPending();

        context.getWriter().writeControlWord("\\pard");
        context.getWriter().writeControlWord("\\plain");
        // \intbl appears only at table level 1 or deeper. \itap gives the depth: for example 0 in
        // plain text and 2 in a table nested inside a table.
        context.getWriter().writeFlagIfTrue("\\intbl", rowWriter.getLevelCount() > 0);
        context.getWriter().writeControlWordValue("\\itap", rowWriter.getLevelCount());

        ParagraphProperties2 paraProps = para.getParaProps(3);
        // Properties of kind 18 are merged in only when those of kind 3 already carry attributes.
        if (paraProps.hasAttributes())
        {
            paraProps.getAttrCollection().applyFrom(para.getParaProps(18));
        }

        context.getParagraphWriter().write(paraProps, true, false);

        // The top of the stack is the conditional-style string pushed by visitCellStart for the
        // innermost cell; it may be an empty string.
        if (para.getEnclosingCell() != null)
            context.getWriter().writeControlWord(cellStyleStack.peek());

        RunProperties2 runProps = context.useAlternateRunProps() ?
                                        para.getParagraphMarkFormat().expandRunProps(1) :
                                        para.getParagraphMarkFormat().expandRunProps(0);
        context.getFontWriter().writeRunProperties(runProps, true);

        if (para.isInList() || para.hasListLabel())
            writeListText(para);

        // Queued bookmark and range markers are emitted after the paragraph formatting, so they
        // start inside this paragraph.
        flushPendingRanges();

        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitParagraphEnd(Paragraph para) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        writeParagraphEnd(para);
        return VisitAction.CONTINUE;
    }

    /**
     * Writes the paragraph mark. For the last paragraph of a row, it also writes the row
     * definition and row end, using the mark's run properties adjusted for the row.
     */
    private void writeParagraphEnd(Paragraph paragraph) throws Exception
    {
        writeParagraphMark(paragraph);

        if (paragraph.isLastInRow())
        {
            // The cast relies on the node two levels above the paragraph being the Row.
            Row row = (Row) paragraph.getOutermostParentNode().getOutermostParentNode();
            RunProperties2 runProps = paragraph.getParagraphMarkRunProps(0);
            row.getRowProps().applyTo(runProps, 12);
            // Property 130 is set to mirror the row's hidden flag, or removed when the row is
            // visible, so the row-end mark does not inherit the paragraph's value.
            if (row.getRowProps().getHidden())
                runProps.set(130, BoolEx.TRUE);
            else
                runProps.remove(130);

            writeTableRow(row, runProps);
        }

        context.getWriter().writeNewlineIfNeeded();
    }

    /**
     * Hidden or deleted marks write nothing at all, not even \cell or \par. Otherwise the mark
     * sits in its own group, so its run properties do not carry over.
     */
    private  void writeParagraphMark(Paragraph paragraph) throws Exception
    {
        if (paragraph.isMarkHidden() || paragraph.isMarkDeleted())
            return;

        context.getWriter().openGroup();

        context.getFontWriter().writeRunProperties(paragraph.getParagraphMarkRunProps(0), true);

        if (paragraph.isEndOfCell())
        {
            // A nested cell end needs \nestcell plus a \par hidden in a \nonesttables group; a
            // top-level cell uses \cell.
            if (rowWriter.isNested())
            {
                context.getWriter().writeControlWord("\\nestcell");
                context.getWriter().openGroupWithControl("\\nonesttables");
                context.getWriter().write("\\par");
                context.getWriter().closeGroupEnd();
            }
            else
            {
                context.getWriter().writeControlWord("\\cell");
            }
        }
        else if (paragraph.isEndOfSection())
        {
            // The last section's final paragraph gets \par rather than \sect, so no empty trailing
            // section is started.
            context.getWriter().writeControlWord(paragraph.isEndOfDocument() ? "\\par" : "\\sect");
        }
        else
        {
            context.getWriter().writeControlWord("\\par");
        }

        context.getWriter().closeGroup();
    }

    /**
     * Nested rows are wrapped in a \*\nesttableprops destination ending with \nestrow. Top-level
     * rows are written in a plain group ending with \row, preceded by table-look flags.
     */
    private void writeTableRow(Row row, RunProperties2 runProps) throws Exception
    {
        if (rowWriter.isNested())
        {
            context.getWriter().openGroupWithControl("\\*\\nesttableprops");
            rowWriter.writeRow(row);
            context.getFontWriter().writeRunProperties(runProps, true);
            context.getWriter().writeControlWord("\\nestrow");
            context.getWriter().closeGroupEnd();
        }
        else
        {
            // When row property 5015 holds a style id, \ipgp gets that style's position in the
            // style cache plus one; for example, cache index 0 gives \ipgp1.
            if (row.getRowProps().hasKey(5015))
            {
                int rowStyleId = (Integer) row.getRowProps().getValue(5015);

                context.getWriter().writeControlWord("\\pard");
                context.getWriter().writeControlWordValue("\\ipgp",context.getDocument().getStyleCache().indexOf(rowStyleId) + 1);
            }

            context.getWriter().openGroup();

            rowWriter.writeRow(row);
            writeTableLookFlags(row);
            context.getFontWriter().writeRunProperties(runProps, true);
            context.getWriter().writeControlWord("\\row");

            context.getWriter().closeGroup();
        }
    }

    @Override
    public final int visitTableStart(Table table) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        context.getWriter().writeNewlineIfNeeded();
        // The current row writer tracks this table; it may be a fresh one pushed for a shape,
        // footnote or comment.
        rowWriter.beginTable(table);
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitTableEnd(Table table) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        rowWriter.endTable();
        context.getWriter().writeNewlineIfNeeded();
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitRowStart(Row row) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        context.getWriter().writeNewlineIfNeeded();
        rowWriter.beginRow(row);
        // Look flags are written with the row start here and again at the row end in
        // writeTableRow.
        writeTableLookFlags(row);
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitRowEnd(Row row) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        context.getWriter().writeNewlineIfNeeded();
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitCellStart(Cell cell)
    {
        // Pushed and popped with no lock check, so the stack stays balanced even inside skipped
        // field code.
        cellStyleStack.push(cellConditionalStyles(cell));
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitCellEnd(Cell cell)
    {
        cellStyleStack.pop();
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitAbsolutePositionTab(AbsolutePositionTab tab) throws Exception
    {
        // The leader becomes the group's control word, and alignment plus reference point are
        // combined into a single control word.
        context.getWriter().openGroupWithControl(RtfValueConverter.formatStringValue(tab.getLeader()));
        context.getWriter().writeControlWord(RtfValueConverter.formatTabLeader(tab.getAlignment(), tab.getRelativeTo()));
        context.getWriter().closeGroupEnd();
        return VisitAction.CONTINUE;
    }

    // Complex types

    @Override
    public final int visitFieldStart(FieldStart fieldStart) throws Exception
    {
        // Every field start is pushed; restoreAncestors pops it at the matching field end.
        fieldStartStack.push(fieldStart);
        context.getWriter().writeNewlineIfNeeded();

        switch (fieldStart.getFieldType())
        {
            // Cases 4 and 9 are the XE and TC fields (see writeIndexEntry and writeTocEntry). They
            // open a group whose run properties have 130 forced on, and they lock the visitor so
            // the field code itself is not written as runs.
            case 4:
            case 9:
                RunProperties2 runProps = NodeUtils.getRunProps(fieldStart, 0);
                context.getWriter().openGroup();
                runProps.put(130, BoolEx.TRUE);
                context.getFontWriter().writeAllRunProperties(runProps);

                // We only allow one \xe field or tc field to exist at any one time.
                if (!isLocked())
                    currentFieldStart = fieldStart;

                // The lock-checking callbacks stay silent from here until visitFieldEnd unlocks
                // and writes the entry from the field's range.
                lock();
                break;
            case 56:
                // A type-56 field whose separator holds an OLE object writes no field start; its
                // code runs are gathered into dataFieldText by visitRun instead.
                if (hasFieldSeparator(fieldStart))
                {
                    inDataField = true;
                    break;
                }

                context.getFieldWriter().writeFieldStart(fieldStart.isLocked(), fieldStart.isDirty());
                break;
            default:
                context.getFieldWriter().writeFieldStart(fieldStart.isLocked(), fieldStart.isDirty());
                break;
        }

        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception
    {
        // Type 67 marks the context as being inside the field result until visitFieldEnd clears
        // it.
        if (fieldSeparator.getFieldType() == 67)
            context.setInFieldResult(true);

        context.getWriter().writeNewlineIfNeeded();

        Field field = CollectionUtil.getValue(getFieldMap(), fieldSeparator);

        // Hyperlink fields that insert a hyperlink get a \*\datafield group: the field data is
        // serialized to a byte buffer, turned into a hex string and lower-cased before writing.
        if (FieldHyperlinks.isHyperlinkFieldType(fieldSeparator.getFieldType()) && FieldHyperlinks.insertsHyperlink(field))
        {
            StreamWriter h = new StreamWriter(new ByteBuffer2());
            FieldHyperlinks.writeFieldData(h, CollectionUtil.getValue(getFieldMap(), fieldSeparator));
            String data = StringUtil.toHexString(((ByteBuffer2)h.getStream()).toByteArray());
            context.getWriter().writeGroupedPlainText("\\*\\datafield", data.toLowerCase());
        }

        // Taken only for type 56 when hasFieldSeparator finds an OLE object. Called with a
        // separator node, that check just inspects the separator itself. The collected code text
        // goes out with the OLE object, and the buffer is cleared for the next field.
        if (fieldSeparator.getFieldType() == 56
            && (fieldSeparator.getFieldType() != 56
                || hasFieldSeparator(fieldSeparator)))
        {
            NodeUtils.writeOleField(context, dataFieldText.toString(), fieldSeparator.getOleObject());
            inDataField = false;
            dataFieldText.setLength(0);
        }
        else
        {
            context.getFieldWriter().writeFieldSeparator();
        }

        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception
    {
        if (fieldEnd.getFieldType() == 67)
            context.setInFieldResult(false);

        // Each case mirrors the corresponding branch in visitFieldStart and visitFieldSeparator
        // for the same type.
        switch (fieldEnd.getFieldType())
        {
            case 56:
                if (hasFieldSeparator(fieldEnd))
                {
                    NodeUtils.writeOleFieldEnd(context);
                }
                else
                {
                    context.getFieldWriter().writeFieldEnd(fieldEnd.hasSeparator() || fieldEnd.isDeleteRevision());
                }

                break;
            case 9:
                // unlock must come before writeTocEntry, which writes nothing while still locked.
                // closeGroup ends the group opened in visitFieldStart.
                unlock();
                writeTocEntry(fieldEnd);
                context.getWriter().closeGroup();

                break;
            case 4:
                // Same order as the TC case: unlock, write the entry, then close the group opened
                // at the field start.
                unlock();
                writeIndexEntry(fieldEnd);
                context.getWriter().closeGroup();

                break;
            default:
                context.getFieldWriter().writeFieldEnd(fieldEnd.hasSeparator() || fieldEnd.isDeleteRevision());
                break;
        }

        // Runs for every field type and pops fieldStartStack, keeping it paired with
        // visitFieldStart.
        restoreAncestors(fieldEnd);
        return VisitAction.CONTINUE;
    }

    private void restoreAncestors(FieldEnd end) throws Exception
    {
        // Relies on starts and ends being visited in nested order, so the top of the stack belongs
        // to this end.
        FieldStart start = fieldStartStack.pop();

        // If the field start and end did have different paragraph, we need to manually close/start the same prop groups as
        // when writing these nodes without fields.
        Paragraph startParagraph = (Paragraph) start.getAncestor(8);
        Paragraph endParagraph = (Paragraph) end.getAncestor(8);

        if (startParagraph != endParagraph)
            visitParagraphStart(endParagraph);

        Section startSection = (Section) start.getAncestor(2);
        Section endSection = (Section) end.getAncestor(2);

        if (startSection != endSection)
            visitSectionStart(endSection);
    }

    /**
     * Builds TC information from the field between the saved start and this end. It writes \tc, or
     * \tcn when the page number is omitted. The entry text comes from visiting the range with this
     * visitor, framed by the _Toc bookmarks found on either side. The level is written only when
     * it differs from 1.
     */
    private void writeTocEntry(FieldEnd end) throws Exception
    {
        if (isLocked())
            return;

        Field field = NodeUtils.getField(currentFieldStart, null, end);

        TcEntryInfo tcEntry = new TcEntryInfo((FieldTC) field);

        String controlWord = !tcEntry.getOmitPageNumber() ? "\\tc" : "\\tcn";
        context.getWriter().openGroupWithControl(controlWord);

        // The segment from the field start, exclusive, up to the range start may contain _Toc
        // bookmarks; writeBookmarksBetween writes only those.
        writeBookmarksBetween(currentFieldStart, false,
            tcEntry.getRange().getStart().getNode(), !tcEntry.getRange().hasMoreAtStart());

        // The range's runs go back through visitRun, which now writes them because the lock has
        // been released.
        tcEntry.getRange().accept(this, new FieldAwareRunProcessor(tcEntry.getRange(), true), 1);

        writeBookmarksBetween(tcEntry.getRange().getEnd().getNode(), !tcEntry.getRange().hasMoreAtEnd(), end, false);

        if (tcEntry.getLevel() != 1)
            context.getWriter().writeControlWordValue("\\tcl", tcEntry.getLevel());

        // Only the first character of the type identifier is written as the \tcf value.
        if (StringUtil.isNotEmpty(tcEntry.getTypeIdentifier()))
            context.getWriter().writeControlWordValue("\\tcf", tcEntry.getTypeIdentifier().charAt(0));

        if (StringUtil.isNotEmpty(tcEntry.getExtraText()))
            context.getWriter().writeEscapedText(tcEntry.getExtraText());

        context.getWriter().closeGroupEnd();
    }

    /**
     * Writes an \xe destination from the XE field's range, then optional flags and subgroups:
     * \bxe, \ixe, \xef (first character only), \txe, \rxe and \yxe, each only when set or
     * non-empty.
     */
    private void writeIndexEntry(FieldEnd end) throws Exception
    {
        if (isLocked())
            return;

        Field field = NodeUtils.getField(currentFieldStart, null, end);
        IndexEntryInfo indexEntry = new IndexEntryInfo((FieldXE) field);

        context.getWriter().openGroupWithControl("\\xe");

        NodeRange2 range = indexEntry.getRange();
        // While inIndexEntry is set, writeRunText escapes text with flag 4; it is cleared right
        // after the range has been visited.
        inIndexEntry = true;
        range.accept(this, new ColonEscapeFilter(range), 1);
        inIndexEntry = false;

        if (indexEntry.isBold())
            context.getWriter().writeControlWord("\\bxe");

        if (indexEntry.isItalic())
            context.getWriter().writeControlWord("\\ixe");

        if (StringUtil.isNotEmpty(indexEntry.getEntryType()))
            context.getWriter().writeControlWordValue("\\xef", indexEntry.getEntryType().charAt(0));

        if (StringUtil.isNotEmpty(indexEntry.getPageNumberReplacement()))
        {
            context.getWriter().openGroupWithControl("\\txe");
            context.getWriter().write(indexEntry.getPageNumberReplacement());
            context.getWriter().closeGroupEnd();
        }

        if (StringUtil.isNotEmpty(indexEntry.getPageRangeBookmarkName()))
        {
            context.getWriter().openGroupWithControl("\\rxe");
            context.getWriter().write(indexEntry.getPageRangeBookmarkName());
            context.getWriter().closeGroupEnd();
        }

        if (StringUtil.isNotEmpty(indexEntry.getYomi()))
            context.getWriter().writeGroupedEscapedText("\\yxe", indexEntry.getYomi());

        context.getWriter().closeGroupEnd();
    }

    @Override
    public final int visitFormField(FormField formField) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        // Form field types that cannot be written are skipped.
        if (!FieldTypes.isWritable(formField.getType()))
            return VisitAction.SKIP_THIS_NODE;

        context.getWriter().writeNewlineIfNeeded();
        // Form fields whose types pass the check are written in full by the field writer;
        // SKIP_THIS_NODE above keeps the others' children from being visited.
        context.getFieldWriter().writeFormField(formField);
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitShapeStart(Shape shape) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        // A math shape is wrapped in an \mmathPict group, opened before the shape and closed in
        // visitShapeEnd.
        if (isMathShape(shape))
            context.getWriter().openGroupWithControl("\\mmathPict");

        context.getWriter().writeNewlineIfNeeded();
        context.getShapeWriter().writeShapeStart(shape);

        // Only shapes with children get their own row writer. visitShapeEnd applies the same
        // hasChildNodes and isLocked tests, so pushes and pops pair up.
        if (shape.hasChildNodes())
            pushTableState();

        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitShapeEnd(Shape shape) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        if (shape.hasChildNodes())
            popTableState();

        context.getShapeWriter().writeShapeEnd(shape);

        context.getWriter().writeNewlineIfNeeded();

        // For a math shape, two groups are closed after the shape end.
        if (isMathShape(shape))
        {
            context.getWriter().closeGroupEnd();
            context.getWriter().closeGroupEnd();
        }

        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitGroupShapeStart(GroupShape groupShape) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        context.getWriter().writeNewlineIfNeeded();
        // Group shapes push no row writer, unlike shapes with children.
        context.getShapeWriter().writeShapeStart(groupShape);
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitGroupShapeEnd(GroupShape groupShape) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        context.getShapeWriter().writeShapeEnd(groupShape);
        context.getWriter().writeNewlineIfNeeded();
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitBookmarkStart(BookmarkStart bookmarkStart) throws Exception
    {
        // While locked, a bookmark start is neither written nor queued.
        if (isLocked())
            return VisitAction.CONTINUE;

        if (bookmarkStart.getRangeKind() == 6)
            writeBookmarkStart(bookmarkStart);
        else
            CollectionUtil.addItem(pendingRangeNodes, bookmarkStart);

        return VisitAction.CONTINUE;
    }

    /**
     * Column bookmarks carry their first column and last column plus one; for example, columns 1
     * to 3 give \bkmkcolf1 and \bkmkcoll4.
     */
    private  void writeBookmarkStart(BookmarkStart start) throws Exception
    {
        context.getWriter().writeNewlineIfNeeded();
        context.getWriter().openGroupWithControl("\\*\\bkmkstart");

        if (start.isColumn())
        {
            context.getWriter().writeControlWordValue("\\bkmkcolf", start.getFirstColumn());
            context.getWriter().writeControlWordValue("\\bkmkcoll", start.getLastColumn() + 1);
        }

        context.getWriter().writeEscapedText(start.getName());
        context.getWriter().closeGroupEnd();
    }

    @Override
    public final int visitBookmarkEnd(BookmarkEnd bookmarkEnd) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        if (bookmarkEnd.getRangeKind() == 6)
            writeBookmarkEnd(bookmarkEnd);
        else
            CollectionUtil.addItem(pendingRangeNodes, bookmarkEnd);

        return VisitAction.CONTINUE;
    }

    /**
     * Writes the \*\bkmkend destination with the escaped name.
     */
    private void writeBookmarkEnd(BookmarkEnd end) throws Exception
    {
        context.getWriter().openGroupWithControl("\\*\\bkmkend");
        context.getWriter().writeEscapedText(end.getName());
        context.getWriter().closeGroupEnd();
        context.getWriter().writeNewlineIfNeeded();
    }

    /**
     * Has no lock check and pushes a row writer unconditionally; visitFootnoteEnd pops it. The
     * reference mark is written inside an outer group before the \footnote destination. An auto
     * mark writes \chftn; a custom mark writes only its first character here, and the rest follows
     * in visitFootnoteEnd. For example, mark "*+" writes "*" here and "+" after the destination
     * closes.
     */
    @Override
    public final int visitFootnoteStart(Footnote footnote) throws Exception
    {
        pushTableState();
        incrementFootnoteCounter(footnote);

        context.getWriter().writeNewlineIfNeeded();

        context.getWriter().openGroup();
        RtfFontWriter fontWriter=context.getFontWriter();
        fontWriter.writeRunProperties(NodeUtils.getRunProps(footnote, 0), true);

        if (footnote.isAuto())
        {
            context.getWriter().writeControlWord("\\chftn");
        }
        else if (MessageFormatter.areEqual(footnote.getReferenceMark(), ControlChar.PARAGRAPH_BREAK))
        {
            context.getWriter().writeControlWord("\r");
        }
        else
        {
            if (footnote.getReferenceMark().length() > 1)
            	 addWarning(1, "RTF format can only store 1 symbol as custom reference mark, other symbols will be truncated.");

            context.getWriter().writeEscapedText(Character.toString(footnote.getReferenceMark().charAt(0)));
        }

        context.getWriter().openGroupWithControl("\\footnote");
        // \ftnalt is added for type 1, which is the type counted as an endnote in
        // incrementFootnoteCounter.
        context.getWriter().writeFlagIfTrue("\\ftnalt", footnote.getFootnoteType() == 1);
        return VisitAction.CONTINUE;
    }

    /**
     * Type 0 raises the footnote count and type 1 the endnote count; any other type throws
     * IllegalStateException.
     */
    private void incrementFootnoteCounter(Footnote footnote)
    {
        switch (footnote.getFootnoteType())
        {
            case 0:
                context.setFootnoteCount(context.getFootnoteCount() + 1);
                break;
            case 1:
                context.setEndnoteCount(context.getEndnoteCount() + 1);
                break;
            default:
                throw new IllegalStateException("Unknown footnote type.");
        }
    }

    @Override
    public final int visitFootnoteEnd(Footnote footnote) throws Exception
    {
        flushPendingRanges();
        // Closes the \footnote destination. The remaining mark characters and the outer group's
        // close follow it.
        context.getWriter().closeGroupEnd();

        if (!footnote.isAuto())
            context.getWriter().writeEscapedText(
            		footnote.getReferenceMark().substring(1, 1+  (footnote.getReferenceMark().length() - 1)));

        context.getWriter().closeGroup();
        context.getWriter().writeNewlineIfNeeded();

        popTableState();
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitCommentStart(Comment comment) throws Exception
    {
        // Skipped while locked; visitCommentEnd uses the same test, so the pushTableState here
        // stays paired with its pop.
        if (isLocked())
            return VisitAction.CONTINUE;

        pushTableState();

        context.getWriter().writeNewlineIfNeeded();
        context.getWriter().writeGroupedPlainText("\\*\\atnid", comment.getInitial());
        context.getWriter().writeGroupedPlainText("\\*\\atnauthor", comment.getAuthor());
        context.getWriter().writeControlWord("\\chatn");
        context.getWriter().openGroupWithControl("\\*\\annotation");

        // \*\atnref is written only for comments known to the source; \*\atndate only when the
        // date is not the empty value.
        if (context.getSource().containsComment(comment))
            context.getWriter().writeGroupedControl("\\*\\atnref", comment.getId());

        if (!DateTimeValue.areEqual(comment.getRawDateTime(), DateTimeValue.EMPTY))
            context.getWriter().writeGroupedPlainText("\\*\\atndate", Integer.toString(NodeUtils.toRtfDateTime(comment.getRawDateTime())));

        // commentIds grows across the whole save, in visit order.
        commentIds.add(comment.getId());

        if (comment.getParentId() != -1)
        {
            // The parent reference becomes an offset back from this comment. For example, with ids
            // [5, 8, 9] and comment 9 whose parent is 5: index 0 minus (3 − 1) gives −2.
            int parentIndex = commentIds.indexOf(comment.getParentId());

            // Move from index to offset to the start of this doc comments.
            parentIndex -= (commentIds.getCount() - 1);

            context.getWriter().writeGroupedControl("\\*\\atnparent", parentIndex);
        }

        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitCommentEnd(Comment comment) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        // Range markers queued inside the comment are written before the annotation destination
        // closes.
        flushPendingRanges();
        context.getWriter().closeGroupEnd();

        context.getWriter().writeNewlineIfNeeded();
        popTableState();
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitCommentRangeStart(CommentRangeStart commentRangeStart) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        if (commentRangeStart.getRangeKind() == 6)
            writeCommentRangeStart(commentRangeStart);
        else
            CollectionUtil.addItem(pendingRangeNodes, commentRangeStart);

        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        if (commentRangeEnd.getRangeKind() == 6)
            writeCommentRangeEnd(commentRangeEnd);
        else
            CollectionUtil.addItem(pendingRangeNodes, commentRangeEnd);

        return VisitAction.CONTINUE;
    }

    /**
     * In data-field mode the run text is only appended to dataFieldText, to be written later with
     * the OLE field. Otherwise the continuation flag is set on the context before the run is
     * written.
     */
    @Override
    public final int visitRun(Run run) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        if (inDataField)
        {
            CollectionUtil.append(dataFieldText, run.getText());
        }
        else
        {
            context.setContinuesPreviousRun(continuesPreviousRun(run));
            writeRunText(NodeUtils.getRunProps(run, 1), run.getText());
        }

        return VisitAction.CONTINUE;
    }

    /**
     * Returns true only when this run and its directly preceding sibling run both carry property
     * 880 with equal ids; for example, ids 7 and 7 give true, ids 7 and 8 give false. A first
     * child, or a preceding sibling of another node type, gives false.
     */
    private static boolean continuesPreviousRun(Run run)
    {
        if (!run.getRunPr().hasKey(880))
            return false;

        if (run.isFirstChild())
            return false;

        // Node type 21 is the type that is cast to Run on the next line.
        if (run.getPreviousSibling().getNodeType() != 21)
            return false;

        Run previousSibling = (Run) run.getPreviousSibling();
        if (!previousSibling.getRunPr().hasKey(880))
            return false;

        IdValue runId = (IdValue) run.getRunPr().get(880);
        IdValue previousRunId = (IdValue) previousSibling.getRunPr().get(880);

        if ( runId.getId() ==previousRunId.getId())
            return true;

        return false;
    }

    @Override
    public final int visitOfficeMathStart(OfficeMath officeMath) throws Exception
    {
        // The \mmath group is opened only for the outermost math object; mathDepth counts nesting.
        if (mathDepth == 0)
            context.getWriter().openGroupWithControl("\\mmath");

        mathDepth++;

        OfficeXmlWriter.writeMathObject(officeMath, context);
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitOfficeMathEnd(OfficeMath officeMath) throws Exception
    {
        // Each math end closes one group and lowers the depth. At depth 0, writeRunText stops
        // adding math properties.
        context.getWriter().closeGroup();
        mathDepth--;
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitSubDocument(SubDocument subDocument) throws Exception
    {
    	// The subdocument's file name is added to the context's font names list. The \subdocument
    	// value is that list's size after the add, so a first entry on an empty list gives 1.
    	CollectionUtil.addItem(context.getFontNames(), subDocument.getFileName());

        context.getWriter().writeControlWordValue("\\subdocument", context.getFontNames().size());
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitSpecialChar(SpecialChar specialChar) throws Exception
    {
        if (isLocked())
            return VisitAction.CONTINUE;

        // Follows the same path as visitRun, but uses run properties of kind 0 and has no
        // data-field branch.
        writeRunText(NodeUtils.getRunProps(specialChar, 0), specialChar.getText());
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception
    {
        addWarning(1, "StructuredDocumentTags are not supported by RTF format.");
        // Reports the warning and then falls back to the base visitor's handling.
        return super.visitStructuredDocumentTagStart(sdt);
    }

    private void writeRunText(RunProperties2 runProps, String text) throws Exception
    {
        context.getWriter().writeNewlineIfNeeded();
        context.getWriter().openGroup();

        context.getFontWriter().writeAllRunProperties(runProps);

        if (mathDepth > 0)
        {
            writeMathProperties(runProps);
            text = decodeMathAlphanumerics(text);
        }

        // Flag 4 is used only while writeIndexEntry is visiting the entry range; otherwise the
        // flag is 0.
        context.getWriter().writeEscapedWithFlags(text, inIndexEntry ? 4 : 0);

        if (mathDepth > 0)
            context.getWriter().closeGroupEnd();

        context.getWriter().closeGroup();
    }

    // Maps mathematical italic small letters (U+1D44E..U+1D467) back to plain 'a'..'z'.
    private static String decodeMathAlphanumerics(String text)
    {
        StringBuilder result = new StringBuilder();
        boolean highSurrogate = false;

        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            if (ch == '\uD835')
            {
                highSurrogate = true;
                continue;
            }

            if (highSurrogate && ch >= '\uDC4E' && ch <= '\uDC67')
                result.append((char) ('a' + ((ch - '\uDC4E') & 0xFFFF)));
            else
            {
                if (highSurrogate)
                    result.append('\uD835');

                result.append(ch);
            }

            highSurrogate = false;
        }

        return result.toString();
    }

    /**
     * Opens the \mr group but leaves it open for writeRunText to close. \mnor is written only when
     * set; script and style values are written every time; alignment only when present.
     */
    private  void writeMathProperties(RunProperties2 runProps) throws Exception
    {
        context.getWriter().openGroupWithControl("\\mr");

        context.getWriter().writeFlagIfTrue("\\mnor", runProps.isMathNormalText());
        context.getWriter().writeControlWordValue("\\mscr",runProps.getMathScript());
        context.getWriter().writeControlWordValue("\\msty",runProps.getMathStyle());

        if (runProps.getMathAlignment() != null)
        {
            AlignmentAttr alignment = runProps.getMathAlignment();
            OfficeXmlWriter.writeAlignment(alignment,context.getWriter());
        }
    }

    private void writeListText(Paragraph paragraph) throws Exception
    {
        if (!paragraph.isInList())
            paragraph.hasListLabel();

        // The list label is written as a \listtext destination, with its own paragraph and
        // character reset so it does not share the paragraph's formatting.
        context.getWriter().openGroupWithControl("\\listtext");
        context.getWriter().writeControlWord("\\pard");
        context.getWriter().writeControlWord("\\plain");

        // Set formatting for the text and paragraph
        ListLevel level = paragraph.getListLevel(false);
        // Style id 12287 means no linked style is written.
        if (level.getLinkedStyleId() != 12287)
            context.getWriter().writeControlWordValue("\\s",level.getLinkedStyleId());

        context.getParagraphWriter().write(level.getParagraphProps(), false, false);

        // Font for the actual list text
        context.getFontWriter().writeRunProperties(paragraph.getListLabel().getLabelRunProps(true, 1), true);

        // The revised label is used only when one exists and the paragraph is not a deletion
        // revision.
        String label = paragraph.hasRevisedListLabel() && !paragraph.isDeleteRevision()
                            ? paragraph.getListLabel().getRevisedLabelString()
                            : paragraph.getListLabel().getLabelString();

        // Writes the list text.
        context.getWriter().writeEscapedText(label);

        // Write tab or space (nothing for "none").
        switch (level.getTrailingCharacter())
        {
            case 0:
                context.getWriter().writeEscapedText(ControlChar.TAB);
                break;
            case 1:
                context.getWriter().writeEscapedText(ControlChar.space);
                break;
            case 2:
                break;
            default:
                break;
        }

        context.getWriter().closeGroupEnd();
    }

    @Override
    public final int visitSmartTagStart(SmartTag smartTag) throws Exception
    {
        // Queued range markers are flushed after the \*\xmlopen group, so they fall inside the
        // smart tag. The open and close groups are skipped while locked, but the flush still runs.
        writeSmartTagOpen(smartTag.getUri(), "\\factoidname", smartTag.getElement(), smartTag.getProperties());
        flushPendingRanges();
        return VisitAction.CONTINUE;
    }

    @Override
    public final int visitSmartTagEnd(SmartTag smartTag) throws Exception
    {
        writeXmlClose();
        return VisitAction.CONTINUE;
    }

    /**
     * Built on the first call by scanning the whole document, and reused for the rest of the save.
     */
    private Map<Node, Field> getFieldMap()
    {
        if (fieldMap == null)
        {
            fieldMap = new FieldMapCollector(23);
            fieldMap.collect(context.getDocument());
        }

        return fieldMap.getFieldMap();
    }

    /**
     * Nothing is reported without a callback; otherwise the description is sent as WarningInfo(1,
     * 12, description).
     */
    private void addWarning(int type, String description)
    {
        if (warningCallback != null)
            warningCallback.warning(new WarningInfo(1, 12, description));
    }

    /**
     * Returns an empty string when the cell has no parent table or the table style has no
     * attributes. Otherwise it concatenates the condition keyword of each conditional style that
     * applies to this cell, plus \yts and the style index when that index is not 11; for example,
     * index 3 ends the string with \yts3.
     */
    private static String cellConditionalStyles(Cell cell)
    {
        String styles = "";
        Table table = cell.getParentRow().getParentTable();
        if (table != null)
        {
            TableStyle style = (TableStyle) table.getStyle();
            if (style.hasAnyAttrs())
            {
                StringBuilder builder = new StringBuilder();
                for (ConditionalStyle conditionalStyle : style.getConditionalStyles().getDefinedStyles())
                    if (style.appliesTo(cell, conditionalStyle))
                        CollectionUtil.append(builder, CellKeywordTables.tableStyleCondName(conditionalStyle.getTypeIndex()));

                if (style.getTableStyleIndex() != 11)
                {
                    CollectionUtil.append(builder, "\\yts");
                    builder.append(style.getTableStyleIndex());
                }
                styles = builder.toString();
            }
        }
        return styles;
    }

    /**
     * Bits 0x20 to 0x100 switch on header rows, last row, header columns and last column. The
     * banding bits work the other way round: a clear bit writes the "no band" word. For example,
     * flags 0x220 give \tbllkhdrrows and \tbllknocolband.
     */
    private void writeTableLookFlags(Row row) throws Exception
    {
        int flags = row.getRowProps().getStyleOptions();

        if ((flags & 0x20) != 0)
            context.getWriter().writeControlWord("\\tbllkhdrrows");

        if ((flags & 0x40) != 0)
            context.getWriter().writeControlWord("\\tbllklastrow");

        if ((flags & 0x80) != 0)
            context.getWriter().writeControlWord("\\tbllkhdrcols");

        if ((flags & 0x100) != 0)
            context.getWriter().writeControlWord("\\tbllklastcol");

        if ((flags & 0x200) == 0)
            context.getWriter().writeControlWord("\\tbllknorowband");

        if ((flags & 0x400) == 0)
            context.getWriter().writeControlWord("\\tbllknocolband");
    }

    /**
     * Writes an \*\xmlopen destination: the namespace id, the element name under the given control
     * word, and one \xmlattr group per property.
     */
    private void writeSmartTagOpen(String uri, String controlWord, String element,
        CustomXmlPropertyCollection properties) throws Exception
    {
        if (isLocked())
            return;

        context.getWriter().openGroupWithControl("\\*\\xmlopen");
        writeXmlNamespaceAttr("\\xmlns", uri);
        context.getWriter().writeGroupedPlainText(controlWord, element);

        for (CustomXmlProperty property : properties)
            writeXmlAttribute(property);

        context.getWriter().closeGroupEnd();
    }

    private void writeXmlClose() throws Exception
    {
        if (isLocked())
            return;

        context.getWriter().openGroupWithControl("\\*\\xmlclose");
        context.getWriter().closeGroupEnd();
    }

    private void writeXmlAttribute(CustomXmlProperty property) throws Exception
    {
        context.getWriter().openGroupWithControl("\\xmlattr");
        writeXmlNamespaceAttr("\\xmlattrns", property.getUri());

        context.getWriter().writeGroupedPlainText("\\xmlattrname", property.getName());
        context.getWriter().writeGroupedPlainText("\\xmlattrvalue", property.getValue());
        context.getWriter().closeGroupEnd();
    }

    /**
     * An empty or null uri gives namespace id 0. Any other uri is looked up in the same
     * integerNames table that writeXmlNamespaces emits as \xmlnstbl.
     */
    private  void writeXmlNamespaceAttr(String controlWord, String uri) throws Exception
    {
        int namespaceId = 0;

        if (StringUtil.isNotEmpty(uri))
            namespaceId = context.getSource().integerNames.lookup(uri).intValue();

        context.getWriter().writeControlWordValue(controlWord, namespaceId);
    }

    // Walks from a field node towards the other end of the field looking for a separator that holds an OLE object.
    private static boolean hasFieldSeparator(Node node)
    {
        // Only node types 22, 23 and 24 are searched; anything else gives false.
        int type = node.getNodeType();
        if (type != 22 && type != 23 && type != 24)
        {
            return false;
        }

        // From type 24 the walk goes backward until type 22; from 22 or 23 it goes forward until
        // 24. Reaching that bound first gives false, while the first type 23 met decides by its
        // OLE object. Only siblings are followed, so the search stays within one parent.
        int target = node.getNodeType() == 24 ? 22 : 24;

        do
        {
            if (node.getNodeType() == target)
                return false;

            if (node.getNodeType() == 23)
                return ((FieldSeparator) node).getOleObject() != null;

            if (target == 22)
                node = node.getPreviousSibling();
            else
                node = node.getNextSibling();

        } while (node != null);

        return false;
    }

    private static boolean isMathShape(Shape shape)
    {
        // A shape counts as math only when its previous sibling has node type 35 and the shape
        // carries attribute 780.
        return shape.getPreviousSibling() != null
            && shape.getPreviousSibling().getNodeType() == 35 && shape.getShapeAttrs().hasAttribute(780);
    }

    /**
     * Writes the queued markers in the order they were queued, dispatching on node type, and then
     * empties the queue. An unexpected type throws IllegalStateException before the queue is
     * cleared.
     */
    private void flushPendingRanges() throws Exception
    {
        for (Node pending : pendingRangeNodes)
        {
            switch (pending.getNodeType())
            {
                case 9:
                    writeBookmarkStart((BookmarkStart) pending);
                    break;
                case 10:
                    writeBookmarkEnd((BookmarkEnd) pending);
                    break;
                case 11:
                    NodeUtils.writeEditableRangeStart(context, (EditableRangeStart) pending);
                    break;
                case 12:
                    NodeUtils.writeEditableRangeEnd(context, (EditableRangeEnd) pending);
                    break;
                case 33:
                    writeCommentRangeStart((CommentRangeStart) pending);
                    break;
                case 34:
                    writeCommentRangeEnd((CommentRangeEnd) pending);
                    break;
                default:
                    throw new IllegalStateException("Unexpected node type.");
            }
        }

        pendingRangeNodes.clear();
    }

    private  void writeCommentRangeStart(CommentRangeStart start) throws Exception
    {
        context.getWriter().writeGroupedControl("\\*\\atrfstart", start.getId());
    }

    private void writeCommentRangeEnd(CommentRangeEnd end) throws Exception
    {
        context.getWriter().writeGroupedControl("\\*\\atrfend", end.getId());
    }

    /**
     * Matches "_Toc" followed by text that NumberParser accepts as an integer; for example,
     * "_Toc123" is accepted and "_TocA" is not.
     */
    private static boolean isTocBookmark(String name)
    {
        if (!name.startsWith("_Toc"))
            return false;

        String digits = name.substring(4);
        return NumberParser.isInteger(digits);
    }

    // Writes only the TOC bookmarks that lie between the two nodes.
    private  void writeBookmarksBetween(Node node1Incl, boolean incl1, Node node2Excl, boolean incl2) throws Exception
    {
        // A null bound on either side writes nothing.
        if (node1Incl == null || node2Excl == null)
            return;

        // begin is node1Incl itself or its next sibling, and end is node2Excl or its next sibling.
        // The walk follows siblings up to end, writing only _Toc bookmark starts and ends.
        Node begin = incl1 ? node1Incl : node1Incl.getNextSibling();
        Node end = incl2 ? node2Excl.getNextSibling() : node2Excl;

        // When the exclusive end lies directly before begin, there is nothing between the nodes to
        // write.
        if (!incl2 && end.getNextSibling() == begin)
            return;

        while (begin != null && begin != end)
        {
            switch (begin.getNodeType())
            {
                case 9:
                    BookmarkStart start = (BookmarkStart) begin;
                    if (isTocBookmark(start.getName()))
                        writeBookmarkStart(start);
                    break;
                case 10:
                    BookmarkEnd end1 = (BookmarkEnd) begin;
                    if (isTocBookmark(end1.getName()))
                        writeBookmarkEnd(end1);
                    break;
            }

            begin = begin.getNextSibling();
        }
    }

    /**
     * Holds the body written during the walk; copied to options in visitDocumentEnd.
     */
    private ByteBuffer2 output;

    private OutputSink options;

    /**
     * Range markers whose kind is not 6, waiting for the next flushPendingRanges call.
     */
    private ArrayList<Node> pendingRangeNodes = new ArrayList<Node>();
    /**
     * Nesting depth of math objects; greater than 0 makes writeRunText add math properties and
     * decode letters.
     */
    private int mathDepth;
    private IWarningCallback warningCallback;
    private FieldMapCollector fieldMap;
    private RowWriter rowWriter;
    private ObjectStack<RowWriter> tableStateStack;
    private boolean oddAndEvenHeaders;
    /**
     * Set in visitFieldStart for an OLE-bearing field of type 56 and cleared in
     * visitFieldSeparator after the collected text has been written.
     */
    private boolean inDataField;
    private StringBuilder dataFieldText;
    /**
     * Reset at each section start so only the first body visit is checked in visitBodyStart.
     */
    private boolean bodyStarted;
    /**
     * The XE or TC field start that took the lock; read by writeTocEntry and writeIndexEntry.
     */
    private FieldStart currentFieldStart;
    private ObjectStack<FieldStart> fieldStartStack = new ObjectStack<FieldStart>();
    private boolean inIndexEntry;
    /**
     * One conditional-style string per open cell; the top one belongs to the innermost cell.
     */
    private ObjectStack<String> cellStyleStack = new ObjectStack<String>();
    /**
     * Ids of comments in visit order; used to turn a parent id into a relative offset.
     */
    private IntList2 commentIds = new IntList2();
    private RtfContext2 context;
    private RtfSectionWriter sectionWriter;

}
