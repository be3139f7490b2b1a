package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.Map;

final class RtfWriter extends DocumentVisitor implements SaveOptionsWriter {

    @Override
    public final SaveOutputParameters save(DocumentShapeState state) throws Exception {
        // Inline ranges are assigned before any output, since the traversal depends on them.
        state.assignInlineRanges();
        mWarningCallback = state.document.getWarningCallback();

        // output stream
        mOutputStream = state.context;

        // rtf buffers to build rtf output
        mRtfBuffer = new ByteBuffer2();
        mContext = new RtfWriterContext(state, this, new BufferedRtfWriter(mRtfBuffer));

        mSectionWriter = new RtfSectionWriter(mContext);
        mTableState = new RtfTableWriter(mContext);

        mTableStateStack = new ObjectStack<>();
        mCollectingFieldText = false;
        mFieldTextBuffer = new StringBuilder();

        // Fixes the style fonts before the traversal, so the style table written at document end
        // sees the explicit sizes.
        fixStyleFonts();

        mContext.setInFontBlock(state.document.getStyles().hasCustomDefaults());

        // Write the document rtf
        mContext.getDocument().accept(this);

        return new SaveOutputParameters("application/rtf");
    }

    private void fixStyleFonts() throws Exception {
        // Make the font sizes of paragraph styles without a base style explicit.
        for (Style style : mContext.getDocument().getStyles()) {
            if (style.getType() == StyleType.PARAGRAPH) {
                // Only paragraph styles for which getBasedOnIndex() is 12287 are touched. Writing back each
                // size as its own value lets the style table carry the size explicitly.
                if (style.getBasedOnIndex() == 12287) {
                    style.getFont().setSize(style.getFont().getSize());
                    style.getFont().setSizeBi(style.getFont().getSizeBi());
                }
            }
        }
    }

    /**
     * Visits a Document node and starts the document output.
     *
     * @param doc The document.
     */
    @Override
    public final int visitDocumentStart(Document doc) {
        mContext.getSectionContext().writeShapeGroups(mContext);
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitDocumentEnd(Document doc) throws Exception {
        // Switch the writer from the body buffer to the output stream.
        mContext.getWriter().flush();
        // Flushing first pushes everything written during the traversal into mRtfBuffer. Only then
        // is the writer pointed at the output stream, so no body bytes land in the header.
        mContext.getWriter().setOutput(new BufferedRtfWriter(mOutputStream));

        mContext.getWriter().openGroup();

        DocxPartWriter.writeRtfDocument(mContext);

        DocumentSettingsWriter.write(mContext);

        writeXmlNamespaces();

        mSectionWriter.writeAll();

        NodeUtils.writeDocumentData(mContext, mWarningCallback);

        writeBackground();

        // Write any document variables.
        writeDocVariables();

        // Copy the buffered body to the output stream.
        mContext.getWriter().flush();
        // The body was buffered in mRtfBuffer during the traversal. It is copied here, after the
        // header groups, so those groups come before the body in the output. Theme data, latent
        // styles and the data store follow the body.
        mRtfBuffer.writeTo(mOutputStream);

        ListNumberingFactory.writeThemeData(mContext);

        AutoNumHelper.writeLatentStyles(mContext);

        // Write the custom XML data store.
        if (doc.getCustomXmlParts().getCount() > 0 || doc.getCustomXmlParts().getExtraData() != null) {
            mContext.getWriter().newLine();
            mContext.getWriter().writeGroupedControlWord("\\*\\datastore");
            mContext.getWriter().writeSpace();

            byte[] rawDataStoreBytes;
            if (doc.getCustomXmlParts().getCount() > 0) {
                rawDataStoreBytes = CustomXmlDataStore.serializeDataStore(doc.getCustomXmlParts());
            } else {
                rawDataStoreBytes = doc.getCustomXmlParts().getExtraData();
            }

            mContext.getWriter().writeRawBytes(rawDataStoreBytes);
            mContext.getWriter().closeGroupFromEnd();
        }

        // Close the document group.
        mContext.getWriter().closeGroup();

        mContext.getWriter().flush();

        return VisitorAction.CONTINUE;
    }

    private void writeXmlNamespaces() throws Exception {
        OrderedMap xmlNamespaces = mContext.getDocumentHolder().orderIndexes;

        if (xmlNamespaces.getCount() == 0)
            return;
        mContext.getWriter().newLine();
        mContext.getWriter().writeGroupedControlWord("\\*\\xmlnstbl");
        for (Map.Entry entry : (Iterable<Map.Entry>) (Iterable) xmlNamespaces) {
            mContext.getWriter().openGroup();
            // Each namespace is written as {\xmlnsN uri}. N is the index that writeXmlnsAttribute
            // later refers to.
            mContext.getWriter().writeControlWordValue("\\xmlns", (Integer) entry.getValue());
            mContext.getWriter().writeText((String) entry.getKey());
            mContext.getWriter().closeGroup();
        }
        mContext.getWriter().closeGroupFromEnd();
        mContext.getWriter().newLine();
    }

    private void writeBackground() throws Exception {
        Shape backgroundShape = mContext.getDocument().getBackgroundShape();
        if (backgroundShape == null)
            return;
        mContext.getWriter().newLine();
        mContext.getWriter().writeGroupedControlWord("\\*\\background");
        mContext.getSectionContext().writeShapeWithResult(backgroundShape);
        mContext.getWriter().closeGroupFromEnd();
        mContext.getWriter().newLine();
    }

    /**
     * Writes document variables into the RTF output.
     */
    private void writeDocVariables() throws Exception {
        // Line breaks are added around the variables only when there are any.
        if (mContext.getDocument().getVariables().getCount() > 0)
            mContext.getWriter().newLine();

        // Each variable becomes {\*\docvar {name}{value}}.
        for (Map.Entry<String, String> variable : mContext.getDocument().getVariables()) {
            mContext.getWriter().writeGroupedControlWord("\\*\\docvar");
            mContext.getWriter().openGroup();
            mContext.getWriter().writeText(variable.getKey());
            mContext.getWriter().closeGroup();

            mContext.getWriter().openGroup();
            mContext.getWriter().writeText(variable.getValue());
            mContext.getWriter().closeGroup();

            mContext.getWriter().closeGroupFromEnd();
        }

        if (mContext.getDocument().getVariables().getCount() > 0)
            mContext.getWriter().newLine();
    }

    /**
     * Saves the current table state and creates a new one.
     */
    private void pushTableState() throws Exception {
        // Calls must pair with popTableState. An extra pop would take the table writer of an outer
        // story.
        mTableStateStack.push(mTableState);
        mTableState = new RtfTableWriter(mContext);
    }

    /**
     * Restores the last saved table state.
     */
    private void popTableState() {
        mTableState = mTableStateStack.pop();
    }

    /**
     * Writes the section properties at the start of a section.
     */
    @Override
    public final int visitSectionStart(Section section) throws Exception {
        if (isLocked())
            return VisitorAction.CONTINUE;

        // Reset for each section, so the body of every section is first skipped and then visited
        // from visitSectionEnd.
        mBodyVisited = false;

        mContext.getWriter().newLine();
        mSectionWriter.writeSection(section.getSectionProperties());
        mContext.getWriter().newLine();

        // Kept for visitHeaderFooterStart, which chooses the header/footer keyword from it.
        mOddAndEvenHeaderFooter = section.getPageSetup().getOddAndEvenPagesHeaderFooter();

        return VisitorAction.CONTINUE;
    }

    /**
     * When we reach the end of a section we write out the body if it was skipped before.
     */
    @Override
    public final int visitSectionEnd(Section section) throws Exception {
        if (isLocked())
            return VisitorAction.CONTINUE;

        // This is the second visit of a body that visitBodyStart skipped. The condition matches
        // the one that caused the skip.
        if (!section.getBody().isLastChild())
            section.getBody().accept(this);

        mContext.getWriter().newLine();
        return VisitorAction.CONTINUE;
    }

    /**
     * Writes appropriate keyword of the header/footer.
     */
    @Override
    public final int visitHeaderFooterStart(HeaderFooter headerFooter) throws Exception {
        // Linked headers and footers write nothing, because they reuse the previous section's.
        if (!headerFooter.isLinkedToPrevious()) {
            // The context flag stays set until visitHeaderFooterEnd clears it for the same header
            // or footer.
            mContext.setInTable(true);
            mContext.getWriter().newLine();
            mContext.getWriter().writeGroupedControlWord(
                    RtfTokenMaps.headerFooterKeyword(headerFooter.getHeaderFooterType(), mOddAndEvenHeaderFooter));
        }
        return VisitorAction.CONTINUE;
    }

    /**
     * Ends the header or footer.
     */
    @Override
    public final int visitHeaderFooterEnd(HeaderFooter headerFooter) throws Exception {
        flushPendingRangeNodes();

        if (!headerFooter.isLinkedToPrevious()) {
            mContext.setInTable(false);

            mContext.getWriter().closeGroupFromEnd();
            mContext.getWriter().newLine();
        }
        return VisitorAction.CONTINUE;
    }

    /**
     * On the first visit of a section's body the body may be skipped; visitSectionEnd then visits it again.
     */
    @Override
    public final int visitBodyStart(Body body) {
        if (mBodyVisited) {
            // This flag is reset in visitSectionStart.
            return VisitorAction.CONTINUE;
        } else {
            mBodyVisited = true;
        }

        // Unless the body is the section's last child, the first visit skips it. visitSectionEnd visits it
        // again after the section's other children, and mBodyVisited makes that second visit
        // continue.
        if (body.isLastChild())
            return VisitorAction.CONTINUE;
        else
            return VisitorAction.SKIP_THIS_NODE;
    }

    /**
     * Writes the pending range nodes at the end of the body.
     */
    @Override
    public final int visitBodyEnd(Body body) throws Exception {
        flushPendingRangeNodes();

        return VisitorAction.CONTINUE;
    }

    /**
     * Writes the start of an editable range or queues it as a pending range node.
     */
    @Override
    public final int visitEditableRangeStart(EditableRangeStart editableRangeStart) throws Exception {
        if (editableRangeStart.getLayoutLevel() == 6) {
            NodeUtils.writeEditableRangeStart(mContext, editableRangeStart);
        } else {
            // Range nodes at inline level (6) are written at once. Others wait for
            // flushPendingRangeNodes, which writes them in the order they were seen.
            com.drarorel.tika.asp.words.internal.NodeUtils.add(mPendingRangeNodes, editableRangeStart);
        }

        return VisitorAction.CONTINUE;
    }

    /**
     * Writes the end of an editable range or queues it as a pending range node.
     */
    @Override
    public final int visitEditableRangeEnd(EditableRangeEnd editableRangeEnd) throws Exception {
        if (editableRangeEnd.getLayoutLevel() == 6) {
            NodeUtils.writeEditableRangeEnd(mContext, editableRangeEnd);
        } else {
            com.drarorel.tika.asp.words.internal.NodeUtils.add(mPendingRangeNodes, editableRangeEnd);
        }

        return VisitorAction.CONTINUE;
    }

    @Override
    final int visitInlineStart(RangeMarkerNode m) throws Exception {
        NodeUtils.writeRangeMarker(mContext, m, 1);
        return VisitorAction.CONTINUE;
    }

    @Override
    final int visitInlineEnd(RangeMarkerNode m) throws Exception {
        NodeUtils.writeRangeMarker(mContext, m, 0);
        return VisitorAction.CONTINUE;
    }

    @Override
    final int visitBlockStart(IdentifiedNode p) throws Exception {
        NodeUtils.writeBlockMarker(mContext, p, 1);
        return VisitorAction.CONTINUE;
    }

    @Override
    final int visitBlockEnd(IdentifiedNode p) throws Exception {
        NodeUtils.writeBlockMarker(mContext, p, 0);
        return VisitorAction.CONTINUE;
    }

    /**
     * Called when we start to write a paragraph.
     */
    @Override
    public final int visitParagraphStart(Paragraph para) throws Exception {
        if (isLocked())
            return VisitorAction.CONTINUE;

        mContext.getWriter().newLine();

        mTableState.flushPending();

        // Reset paragraph to default
        mContext.getWriter().writeControlWord("\\pard");
        mContext.getWriter().writeControlWord("\\plain");
        // \intbl and \itap come from the current table state. Inside a footnote, comment or shape
        // with children, they reflect only that story's tables.
        mContext.getWriter().writeFlag("\\intbl", mTableState.getNestingDepth() > 0);
        mContext.getWriter().writeControlWordValue("\\itap", mTableState.getNestingDepth());

        ParagraphAttrCollection pf = para.buildParaProps(3);

        // Attributes from buildParaProps(18) are merged only when the paragraph has its own attribute
        // collection.
        if (pf.hasAttrCollection()) {
            pf.getAttrCollection().setRevisionProps(para.buildParaProps(18));
        }

        mContext.getFieldContext().writeParagraphProperties(pf, true, false);

        // Repeat the conditional style codes of the current cell.
        if (para.getParentCell() != null) {
            mContext.getWriter().writeControlWord(mCellStyleStack.peek());
        }

        // The font-block flag, set from the style table at save time, selects which expansion of
        // the paragraph mark properties is written.
        RunAttrCollection previousTextAttrs = mContext.isInFontBlock() ? para.buildParaMarkRunProps(1) : para.buildParaMarkRunProps(0);

        mContext.getBookmarkContext().writeProperties(previousTextAttrs, true);

        if (para.isListItem() || para.hasOriginalListLabel())
            writeListLabel(para);

        // Queued range nodes are written after the paragraph properties and list label, so they
        // fall inside the new paragraph.
        flushPendingRangeNodes();

        return VisitorAction.CONTINUE;
    }

    /**
     * Called when we end a paragraph. For a row end marker paragraph the row is written as well.
     */
    @Override
    public final int visitParagraphEnd(Paragraph aPara) throws Exception {
        if (isLocked())
            return VisitorAction.CONTINUE;

        endParagraph(aPara);
        return VisitorAction.CONTINUE;
    }

    private void endParagraph(Paragraph paragraph) throws Exception {
        writeParagraphMark(paragraph);

        if (paragraph.isEndOfRow()) {
            // A row end marker paragraph sits in a cell, so its grandparent is the row.
            Row row = (Row) paragraph.getParentNode().getParentNode();
            RunAttrCollection rowMarkerProps = paragraph.buildParaMarkRunProps(0);
            // Copy the row attributes to the row mark properties.
            row.getRowProperties().copyAttrTo(rowMarkerProps, 12);
            // Attribute 130 on the row mark follows the row's hidden state. It is set or removed,
            // so nothing stale remains from the paragraph mark.
            if (row.getRowProperties().getHidden())
                rowMarkerProps.set(130, BoolEx.TRUE);
            else
                rowMarkerProps.remove(130);
            writeRow(row, rowMarkerProps);
        }

        mContext.getWriter().newLine();
    }

    /**
     * Writes the paragraph mark at the end of a paragraph.
     */
    private void writeParagraphMark(Paragraph paragraph) throws Exception {
        // The last paragraph of a footnote or a comment gets no paragraph mark group: its destination
        // group ends it.
        if (!paragraph.isEndOfNoteText() && !paragraph.isEndOfCommentText()) {
            mContext.getWriter().openGroup();

            RunAttrCollection paragraphMarkProperties = paragraph.buildParaMarkRunProps(0);

            mContext.getBookmarkContext().writeProperties(paragraphMarkProperties, true);

            if (paragraph.isEndOfCell()) {
                // A nested cell ends with \nestcell plus a {\nonesttables \par} group. That group
                // carries the paragraph break for readers that skip nested tables.
                if (mTableState.isNested()) {
                    mContext.getWriter().writeControlWord("\\nestcell");
                    mContext.getWriter().writeGroupedControlWord("\\nonesttables");
                    mContext.getWriter().write("\\par");
                    mContext.getWriter().closeGroupFromEnd();
                } else
                    mContext.getWriter().writeControlWord("\\cell");
            } else {
                if (paragraph.isEndOfSection())
                    mContext.getWriter().writeControlWord(paragraph.isEndOfDocument() ? "\\par" : "\\sect");
                else
                    mContext.getWriter().writeControlWord("\\par");
            }

            mContext.getWriter().closeGroup();
        }
    }

    /**
     * Writes the row end for the specified marker paragraph.
     */
    private void writeRow(Row row, RunAttrCollection paragraphMarkProperties) throws Exception {
        // A nested row is written inside a \*\nesttableprops group that ends with \nestrow. A
        // top-level row uses its own group ending with \row.
        if (mTableState.isNested()) {
            mContext.getWriter().writeGroupedControlWord("\\*\\nesttableprops");
            mTableState.writeRow(row);
            mContext.getBookmarkContext().writeProperties(paragraphMarkProperties, true);
            mContext.getWriter().writeControlWord("\\nestrow");
            mContext.getWriter().closeGroupFromEnd();
        } else {
            if (row.getRowProperties().containsKey(5015)) {
                // \ipgp takes the 1-based position of this revision id in the document's paragraph group
                // registry (getRevisionOptions).
                int revisionId = (Integer) row.getRowProperties().getOwn(5015);
                mContext.getWriter().writeControlWord("\\pard");

                mContext.getWriter().writeControlWordValue("\\ipgp", mContext.getDocument().getRevisionOptions().indexOfId(revisionId) + 1);
            }

            mContext.getWriter().openGroup();
            mTableState.writeRow(row);
            writeTableStyleOptions(row);

            mContext.getBookmarkContext().writeProperties(paragraphMarkProperties, true);
            mContext.getWriter().writeControlWord("\\row");
            mContext.getWriter().closeGroup();
        }
    }


    /**
     * Keeps track of when the current table is nested.
     */
    @Override
    public final int visitTableStart(Table table) throws Exception {
        if (isLocked())
            return VisitorAction.CONTINUE;

        mContext.getWriter().newLine();
        mTableState.beginTable(table);
        return VisitorAction.CONTINUE;
    }

    /**
     * Keeps track of when the current table is nested.
     */
    @Override
    public final int visitTableEnd(Table table) throws Exception {
        if (isLocked())
            return VisitorAction.CONTINUE;

        mTableState.endTable();
        mContext.getWriter().newLine();

        return VisitorAction.CONTINUE;
    }

    /**
     * Set up the table writer for this row.
     */
    @Override
    public final int visitRowStart(Row row) throws Exception {
        if (isLocked())
            return VisitorAction.CONTINUE;

        mContext.getWriter().newLine();
        mTableState.beginRow(row);

        writeTableStyleOptions(row);

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitRowEnd(Row row) throws Exception {
        if (isLocked())
            return VisitorAction.CONTINUE;

        mContext.getWriter().newLine();
        return VisitorAction.CONTINUE;
    }

    /**
     * Remembers the conditional style codes of the cell for its paragraphs.
     */
    @Override
    public final int visitCellStart(Cell cell) {
        // This is not gated by isLocked, and neither is the pop in visitCellEnd. The stack
        // therefore stays balanced for every cell visited.
        mCellStyleStack.push(buildCellStyleCodes(cell));
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitCellEnd(Cell cell) {
        mCellStyleStack.pop();
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitAbsolutePositionTab(AbsolutePositionTab tab) throws Exception {
        mContext.getWriter().writeGroupedControlWord(RtfUtils.getTabLeaderName(tab.getLeader()));
        mContext.getWriter().writeControlWord(RtfUtils.buildTabControl(tab.getAlignment(), tab.getRelativeTo()));
        mContext.getWriter().closeGroupFromEnd();

        return VisitorAction.CONTINUE;
    }

    /**
     * Writes required data for a field.
     */
    @Override
    public final int visitFieldStart(FieldStart fieldStart) throws Exception {
        mFieldStart.push(fieldStart);

        mContext.getWriter().newLine();

        switch (fieldStart.getFieldType()) {
            case 4: // XE
            case 9: // TC
                RunAttrCollection rPr = NodeUtils.getRunProperties(fieldStart, 0);
                mContext.getWriter().openGroup();
                // XE and TC field codes open a group whose run properties have attribute 130 set.
                // visitFieldEnd closes that group after the entry group.
                rPr.set(130, BoolEx.TRUE);
                mContext.getBookmarkContext().writeAllProperties(rPr);

                // currentFieldStart is kept only when not locked. writeTcField and writeXeField
                // return early when locked and never read it then.
                if (!isLocked())
                    currentFieldStart = fieldStart;
                // The field code is not written while locked; visitFieldEnd unlocks before it
                // writes the entry.
                lock();
                break;

            case 56:
                // When this field's separator holds an object, the result runs are collected into
                // mFieldTextBuffer, not written. visitFieldSeparator writes the object with that
                // text.
                if (isFieldWithResult(fieldStart)) {
                    mCollectingFieldText = true;
                } else
                    mContext.getTableContext().writeFieldStart(fieldStart.isLocked(), fieldStart.isDirty());
                break;

            default:
                mContext.getTableContext().writeFieldStart(fieldStart.isLocked(), fieldStart.isDirty());
                break;
        }

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception {
        if (fieldSeparator.getFieldType() == 67) {
            // Field type 67 sets the in-paragraph flag from its separator until its end, where it
            // is cleared.
            mContext.setInParagraph(true);
        }

        mContext.getWriter().newLine();
        Field field = com.drarorel.tika.asp.words.internal.NodeUtils.get(getFieldMap(), fieldSeparator);

        if (FieldUtils.isHyperlinkType(fieldSeparator.getFieldType()) && FieldUtils.insertsHyperlink(field)) {
            LittleEndianWriter writerData = new LittleEndianWriter(new ByteBuffer2());
            FieldUtils.writeFieldData(writerData, com.drarorel.tika.asp.words.internal.NodeUtils.get(getFieldMap(), fieldSeparator));
            String fieldData = StringUtil2.toHex(((ByteBuffer2) writerData.getBaseStream()).toByteArray()).toLowerCase();
            // A hyperlink field that inserts a link gets its field data as a lowercase hex string
            // in \*\datafield.
            mContext.getWriter().writeTextGroup("\\*\\datafield", fieldData);
        }

        // This is true only for field type 56 with an object-bearing separator, the same case in
        // which visitFieldStart started collecting.
        if (fieldSeparator.getFieldType() == 56 &&
                (fieldSeparator.getFieldType() != 56 || this.isFieldWithResult(fieldSeparator))) {
            NodeUtils.writeObjectField(mContext, mFieldTextBuffer.toString(), fieldSeparator.getOleObject());
            mCollectingFieldText = false;
            // The buffer and flag are reset so that runs after the separator are written normally.
            mFieldTextBuffer.setLength(0); // Clear the text buffer ready for the next field text range.
        } else
            mContext.getTableContext().beginFieldResult();

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception {
        if (fieldEnd.getFieldType() == 67) {
            mContext.setInParagraph(false);
        }

        switch (fieldEnd.getFieldType()) {
            case 4: // XE
                unlock();
                writeXeField(fieldEnd);
                mContext.getWriter().closeGroup();

                break;

            case 9: // TC
                unlock();
                writeTcField(fieldEnd);
                mContext.getWriter().closeGroup();
                break;

            case 56:
                if (isFieldWithResult(fieldEnd)) {
                    NodeUtils.endObjectField(mContext);
                } else
                    mContext.getTableContext().endField(fieldEnd.hasSeparator() || fieldEnd.isDeleteRevision());
                break;

            default:
                mContext.getTableContext().endField(fieldEnd.hasSeparator() || fieldEnd.isDeleteRevision());
                break;
        }

        restoreParagraphAndSection(fieldEnd);

        return VisitorAction.CONTINUE;
    }

    private void restoreParagraphAndSection(FieldEnd end) throws Exception {
        // Pops the start pushed in visitFieldStart, so field starts and ends must match one to
        // one.
        FieldStart start = mFieldStart.pop();

        Paragraph startPara = (Paragraph) start.getAncestor(NodeType.PARAGRAPH);
        Paragraph endPara = (Paragraph) end.getAncestor(NodeType.PARAGRAPH);

        // Ensure that the paragraph header is correct if we end the field in a different paragraph
        if (startPara != endPara)
            visitParagraphStart(endPara);

        Section startSection = (Section) start.getAncestor(NodeType.SECTION);
        Section endSection = (Section) end.getAncestor(NodeType.SECTION);

        // Ensure that the section header is correct if we end the field in a different section.
        if (startSection != endSection)
            visitSectionStart(endSection);
    }

    /**
     * Writes the \tc group of a TC field.
     */
    private void writeTcField(FieldEnd end) throws Exception {
        if (isLocked())
            return;

        Field field = NodeUtils.createField(currentFieldStart, null, end);

        TcFieldValues tocEntry = new TcFieldValues((FieldTC) field);

        // \tcn is used when the page number is omitted, otherwise \tc.
        String tokenField = (tocEntry.getOmitPageNumber()) ? "\\tcn" : "\\tc";
        mContext.getWriter().writeGroupedControlWord(tokenField);

        // write tc entry text
        writeBookmarksInRange(currentFieldStart, false, tocEntry.getRange().getStartPosition().getNode(),
                !tocEntry.getRange().isStartBeforeRunEnd());
        tocEntry.getRange().acceptVisitor(this, new FieldAwareNodeVisitor(tocEntry.getRange(), true), 1);
        writeBookmarksInRange(tocEntry.getRange().getEndPosition().getNode(), !tocEntry.getRange().isEndAfterRunStart(), end, false);

        // Write the level switch if its value is different to the default.
        if (tocEntry.getLevel() != 1)
            mContext.getWriter().writeControlWordValue("\\tcl", tocEntry.getLevel());

        if (StringUtil2.isNotEmpty(tocEntry.getTypeIdentifier()))
            mContext.getWriter().writeControlWordValue("\\tcf", tocEntry.getTypeIdentifier().charAt(0));

        if (StringUtil2.isNotEmpty(tocEntry.getArguments()))
            mContext.getWriter().writeText(tocEntry.getArguments());

        mContext.getWriter().closeGroupFromEnd();
    }

    /**
     * Writes the \xe group to add the index entry.
     */
    private void writeXeField(FieldEnd end) throws Exception {
        if (isLocked())
            return;

        Field field = NodeUtils.createField(currentFieldStart, null, end);

        XeIndexEntry indexEntry = new XeIndexEntry((FieldXE) field);

        mContext.getWriter().writeGroupedControlWord("\\xe");

        CursorRange textRange = indexEntry.getRange();
        // Write the entry text with the extra escaping for XE entries.
        mInXeField = true;
        textRange.acceptVisitor(this, new ColonEscapeFilter(textRange), 1);
        mInXeField = false;

        if (indexEntry.isBold())
            mContext.getWriter().writeControlWord("\\bxe");

        if (indexEntry.isItalic())
            mContext.getWriter().writeControlWord("\\ixe");

        if (StringUtil2.isNotEmpty(indexEntry.getEntryType()))
            mContext.getWriter().writeControlWordValue("\\xef", indexEntry.getEntryType().charAt(0));

        if (StringUtil2.isNotEmpty(indexEntry.getPageNumberReplacement())) {
            mContext.getWriter().writeGroupedControlWord("\\txe");
            mContext.getWriter().write(indexEntry.getPageNumberReplacement());
            mContext.getWriter().closeGroupFromEnd();
        }

        if (StringUtil2.isNotEmpty(indexEntry.getPageRangeBookmarkName())) {
            mContext.getWriter().writeGroupedControlWord("\\rxe");
            mContext.getWriter().write(indexEntry.getPageRangeBookmarkName());
            mContext.getWriter().closeGroupFromEnd();
        }

        if (StringUtil2.isNotEmpty(indexEntry.getYomi()))
            mContext.getWriter().writeKeyValue("\\yxe", indexEntry.getYomi());

        mContext.getWriter().closeGroupFromEnd();
    }

    @Override
    public final int visitFormField(FormField formField) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        // Form fields of non-writable types are skipped together with their children.
        if (!FieldTypes.isWritable(formField.getType()))
            return VisitorAction.SKIP_THIS_NODE;

        mContext.getWriter().newLine();
        mContext.getTableContext().writeFormField(formField);

        return VisitorAction.CONTINUE;
    }

    /**
     * Writes the start of a shape.
     */
    @Override
    public final int visitShapeStart(Shape shape) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        // Write mathPict group start if we are writing a math shape.
        if (isMathShape(shape))
            mContext.getWriter().writeGroupedControlWord("\\mmathPict");

        mContext.getWriter().newLine();
        mContext.getSectionContext().writeShapeElement(shape);

        // Only shapes with child nodes push a table state, and visitShapeEnd pops under the same
        // condition.
        if (shape.hasChildNodes())
            pushTableState();
        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitShapeEnd(Shape shape) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        if (shape.hasChildNodes())
            popTableState();

        mContext.getSectionContext().writeShapeContent(shape);

        mContext.getWriter().newLine();

        // Write mathPict group end if we are writing a math shape.
        if (isMathShape(shape)) {
            mContext.getWriter().closeGroupFromEnd();
            mContext.getWriter().closeGroupFromEnd();
        }

        return VisitorAction.CONTINUE;
    }

    /**
     * Writes the start of a group shape.
     */
    @Override
    public final int visitGroupShapeStart(GroupShape groupShape) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        mContext.getWriter().newLine();
        mContext.getSectionContext().writeShapeElement(groupShape);

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitGroupShapeEnd(GroupShape groupShape) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        mContext.getSectionContext().writeShapeContent(groupShape);
        mContext.getWriter().newLine();

        return VisitorAction.CONTINUE;
    }

    /**
     * Visits the node.
     */
    @Override
    public final int visitBookmarkStart(BookmarkStart bookmarkStart) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        if (bookmarkStart.getLayoutLevel() == 6)
            writeBookmarkStart(bookmarkStart);
        else
            com.drarorel.tika.asp.words.internal.NodeUtils.add(mPendingRangeNodes, bookmarkStart);

        return VisitorAction.CONTINUE;
    }

    private void writeBookmarkStart(BookmarkStart bookmarkStart) throws Exception {
        mContext.getWriter().newLine();
        mContext.getWriter().writeGroupedControlWord("\\*\\bkmkstart");

        if (bookmarkStart.isColumn()) {
            mContext.getWriter().writeControlWordValue("\\bkmkcolf", bookmarkStart.getFirstColumn());
            // \bkmkcoll is written as the last column plus one.
            mContext.getWriter().writeControlWordValue("\\bkmkcoll", bookmarkStart.getLastColumn() + 1); // 0 based to 1 based
        }

        mContext.getWriter().writeText(bookmarkStart.getName());
        mContext.getWriter().closeGroupFromEnd();
    }

    @Override
    public final int visitBookmarkEnd(BookmarkEnd bookmarkEnd) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        if (bookmarkEnd.getLayoutLevel() == 6)
            writeBookmarkEnd(bookmarkEnd);
        else
            com.drarorel.tika.asp.words.internal.NodeUtils.add(mPendingRangeNodes, bookmarkEnd);

        return VisitorAction.CONTINUE;
    }

    private void writeBookmarkEnd(BookmarkEnd bookmarkEnd) throws Exception {
        mContext.getWriter().writeGroupedControlWord("\\*\\bkmkend");


        mContext.getWriter().writeText(bookmarkEnd.getName());
        mContext.getWriter().closeGroupFromEnd();
        mContext.getWriter().newLine();
    }

    /**
     * Called at the start of a footnote or endnote.
     */
    @Override
    public final int visitFootnoteStart(Footnote footnote) throws Exception {
        // Each footnote gets its own table state, so its tables do not change the nesting seen by
        // the surrounding story. popTableState in visitFootnoteEnd restores that nesting.
        pushTableState();
        incrementFootnoteCounter(footnote);
        mContext.getWriter().newLine();
        mContext.getWriter().openGroup();

        mContext.getBookmarkContext().writeProperties(NodeUtils.getRunProperties(footnote, 0), true);

        if (footnote.isAuto()) {
            // This inserts the auto number for the footnote.
            mContext.getWriter().writeControlWord("\\chftn");
        } else {
            // A reference mark that is a paragraph break is written as a raw carriage return, not
            // as escaped text.
            if (MessageFormatter.areEqual(footnote.getReferenceMark(), ControlChar.PARAGRAPH_BREAK))
                mContext.getWriter().writeControlWord("\r");
            else {
                if (footnote.getReferenceMark().length() > 1)
                    addWarning(1,
                            "RTF format can only store 1 symbol as custom reference mark, other symbols will be truncated.");
                // Only the first character of a custom mark is written before the \footnote group.
                // visitFootnoteEnd writes the rest after the group. For example, the mark "*+"
                // gives "*" before and "+" after.
                mContext.getWriter().writeText(Character.toString(footnote.getReferenceMark().charAt(0)));
            }
        }

        mContext.getWriter().writeGroupedControlWord("\\footnote");
        // Set the footnote to the alternative type(endnote)
        mContext.getWriter().writeFlag("\\ftnalt", footnote.getFootnoteType() == FootnoteType.ENDNOTE);

        return VisitorAction.CONTINUE;
    }

    private void incrementFootnoteCounter(Footnote footnote) {
        // Footnotes and endnotes are counted separately.
        switch (footnote.getFootnoteType()) {
            case FootnoteType.FOOTNOTE:
                mContext.setTableDepth(mContext.getTableDepth() + 1);
                break;
            case FootnoteType.ENDNOTE:
                mContext.setRowDepth(mContext.getRowDepth() + 1);
                break;
            default:
                throw new IllegalStateException("Unknown footnote type.");
        }
    }

    /**
     * Called when we leave a footnote or endnote.
     */
    @Override
    public final int visitFootnoteEnd(Footnote footnote) throws Exception {
        flushPendingRangeNodes();

        // Close the footnote group.
        mContext.getWriter().closeGroupFromEnd();

        if (!footnote.isAuto())
            mContext.getWriter().writeText(footnote.getReferenceMark().substring(1, 1 + (footnote.getReferenceMark().length() - 1)));

        mContext.getWriter().closeGroup();
        mContext.getWriter().newLine();
        popTableState();

        return VisitorAction.CONTINUE;
    }

    /**
     * Called at the start of a comment.
     */
    @Override
    public final int visitCommentStart(Comment comment) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        // Paired with popTableState in visitCommentEnd. Both return early when locked, so the
        // stack stays balanced.
        pushTableState();

        mContext.getWriter().newLine();
        // Write the initials and author of the comment.
        mContext.getWriter().writeTextGroup("\\*\\atnid", comment.getInitial());
        mContext.getWriter().writeTextGroup("\\*\\atnauthor", comment.getAuthor());
        // Write the reference mark for the comment in the document body.
        mContext.getWriter().writeControlWord("\\chatn");
        mContext.getWriter().writeGroupedControlWord("\\*\\annotation");

        // \atnref is written only for comments that the field map links to a comment range. It
        // uses the same id as \atrfstart and \atrfend.
        if (mContext.getDocumentHolder().hasComment(comment))
            mContext.getWriter().writeGroupedValue("\\*\\atnref", comment.getId());

        // No \atndate is written for a comment whose date is the minimum value.
        if (!DateValue.areEqual(comment.getDateTimeRaw(), DateValue.MIN_VALUE))
            mContext.getWriter().writeTextGroup("\\*\\atndate", Integer.toString(RtfUtils.packDate(comment.getDateTimeRaw())));

        // The id is added before the parent lookup. This keeps the count used for the relative
        // offset in step with the current comment.
        mCommentIds.add(comment.getId());

        if (comment.getParentId() != -1) {
            int idIndex = mCommentIds.indexOf(comment.getParentId());
            // Gives the parent's position relative to the comment just added. For example, with
            // ids [5, 7, 9] and parent 5, the value is 0 - (3 - 1) = -2.
            mContext.getWriter().writeGroupedValue("\\*\\atnparent", idIndex - (mCommentIds.getCount() - 1));
        }

        return VisitorAction.CONTINUE;
    }

    /**
     * Called when we leave a comment.
     */
    @Override
    public final int visitCommentEnd(Comment comment) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        flushPendingRangeNodes();

        // Close the comment group.
        mContext.getWriter().closeGroupFromEnd();
        mContext.getWriter().newLine();
        popTableState();

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitCommentRangeStart(CommentRangeStart commentRangeStart) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        if (commentRangeStart.getLayoutLevel() == 6)
            writeCommentRangeStart(commentRangeStart);
        else
            com.drarorel.tika.asp.words.internal.NodeUtils.add(mPendingRangeNodes, commentRangeStart);

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        if (commentRangeEnd.getLayoutLevel() == 6)
            writeCommentRangeEnd(commentRangeEnd);
        else
            com.drarorel.tika.asp.words.internal.NodeUtils.add(mPendingRangeNodes, commentRangeEnd);

        return VisitorAction.CONTINUE;
    }

    /**
     * Writes the text of a run, or collects it while the text of a field is being collected.
     */
    @Override
    public final int visitRun(Run run) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        if (mCollectingFieldText) {
            com.drarorel.tika.asp.words.internal.NodeUtils.append(mFieldTextBuffer, run.getText());
        } else {
            // The flag is set for each run just before its text is written, so the value from the
            // previous run never carries over.
            mContext.setSameStyleAsPrevious(isSameStyleAsPrevious(run));
            writeRunText(NodeUtils.getRunProperties(run, 1), run.getText());
        }


        return VisitorAction.CONTINUE;
    }

    private static boolean isSameStyleAsPrevious(Run run) {
        if (!run.getRunProperties().containsKey(880))
            return false;
        // A first run has no previous run to share a style with.
        if (run.isFirstChild()) {
            return false;
        }
        if (run.getPreviousSibling().getNodeType() != NodeType.RUN) {
            return false;
        }

        Run previousRun = (Run) run.getPreviousSibling();
        if (!previousRun.getRunProperties().containsKey(880)) {
            return false;
        }

        IntAttribute styleId = (IntAttribute) run.getRunProperties().get(880);
        IntAttribute previousStyleId = (IntAttribute) previousRun.getRunProperties().get(880);

        // Runs match when both have attribute 880 and its ids are equal.
        if (styleId.getId() == previousStyleId.getId()) {
            return true;
        }

        return false;
    }

    /**
     * Called when we encounter OfficeMath element.
     */
    @Override
    public final int visitOfficeMathStart(OfficeMath officeMath) throws Exception {
        // Nested OfficeMath nodes share one \mmath group.
        if (mMathDepth == 0) {
            // Only the outermost OfficeMath writes \mmath. mMathDepth > 0 also makes writeRunText
            // write math run properties.
            mContext.getWriter().writeGroupedControlWord("\\mmath");
        }

        mMathDepth++;

        SfntReader.writeMathObject(officeMath, mContext);

        return VisitorAction.CONTINUE;
    }

    /**
     * Called when we leave OfficeMath element.
     */
    @Override
    public final int visitOfficeMathEnd(OfficeMath officeMath) throws Exception {
        mContext.getWriter().closeGroup();
        mMathDepth--;

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitSubDocument(SubDocument subDocument) throws Exception {
        // Record each subdocument file name; \subdocument takes its number in that list.
        com.drarorel.tika.asp.words.internal.NodeUtils.add(mContext.getFontNames(), subDocument.getFileName());

        // The count after adding gives a 1-based number, so the first subdocument is written as 1.
        mContext.getWriter().writeControlWordValue("\\subdocument", mContext.getFontNames().size());

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitSpecialChar(SpecialChar specialChar) throws Exception {
        if (isLocked()) return VisitorAction.CONTINUE;

        writeRunText(NodeUtils.getRunProperties(specialChar, 0), specialChar.getText());

        return VisitorAction.CONTINUE;
    }

    @Override
    public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception {
        addWarning(1,
                "StructuredDocumentTags are not supported by RTF format.");
        return super.visitStructuredDocumentTagStart(sdt);
    }

    /**
     * Writes the text represented by the node.
     */
    private void writeRunText(RunAttrCollection props, String originalText) throws Exception {
        String text = originalText;

        mContext.getWriter().newLine();
        mContext.getWriter().openGroup();
        mContext.getBookmarkContext().writeAllProperties(props);
        if (mMathDepth > 0) {
            writeMathRunProperties(props);
            text = normalizeMathLetters(text);
        }

        int flags = 0;
        // Extra escaping while writing the text of an XE entry.
        if (mInXeField)
            flags |= 4;

        mContext.getWriter().writeEscapedText(text, flags);

        if (mMathDepth > 0)
            mContext.getWriter().closeGroupFromEnd();

        mContext.getWriter().closeGroup();
    }

    /**
     * Replaces mathematical italic small letters (U+1D44E..U+1D467) with plain letters.
     */
    private static String normalizeMathLetters(String text) {
        StringBuilder sb = new StringBuilder();
        boolean dueWithPreceding = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each letter U+1D44E..U+1D467 arrives as the surrogate pair 0xD835 plus a low
            // surrogate. For example, 0xD835 0xDC4E becomes 'a', and 0xD835 0xDC67 becomes 'z'
            // (0xDC67 - 0xDC4E = 25).
            if (c == 0xD835) {
                dueWithPreceding = true;
            } else if (dueWithPreceding && c >= 0xDC4E && c <= 0xDC67) {
                sb.append((char) (c - 0xDC4E + 'a'));
                dueWithPreceding = false;
            } else {
                // The held-back high surrogate belonged to some other character, so it is restored
                // before that character.
                if (dueWithPreceding) {
                    sb.append((char) 0xD835);
                }
                sb.append(c);
                dueWithPreceding = false;
            }
        }
        return sb.toString();
    }

    /**
     * Writes the specified properties using RTF tokens.
     */
    private void writeMathRunProperties(RunAttrCollection props) throws Exception {
        mContext.getWriter().writeGroupedControlWord("\\mr");
        mContext.getWriter().writeFlag("\\mnor", props.isMathNormalText());
        mContext.getWriter().writeControlWordValue("\\mscr", props.getMathScript());
        mContext.getWriter().writeControlWordValue("\\msty", props.getMathStyle());

        if (props.getMathAlignment() != null) {
            AlignmentAttr align = props.getMathAlignment();
            SfntReader.writeAlignment(align, mContext.getWriter());
        }
    }

    private void writeListLabel(Paragraph paragraph) throws Exception {
        if (!paragraph.isListItem())
            paragraph.prepare();

        mContext.getWriter().writeGroupedControlWord("\\listtext");

        mContext.getWriter().writeControlWord("\\pard");
        mContext.getWriter().writeControlWord("\\plain");

        ListLevel listLevel = paragraph.getListLevel(false);

        // Write the linked style of the list level.
        if (listLevel.getLinkedStyleId() != 12287)
            mContext.getWriter().writeControlWordValue("\\s", listLevel.getLinkedStyleId());

        mContext.getFieldContext().writeParagraphProperties(listLevel.getParagraphAttrs(), false, false);
        mContext.getBookmarkContext().writeProperties(paragraph.getListLabel().buildRunAttrs(true, 1), true);

        String labelText;

        // formatRevisionLabelText() is used only when hasRevisedListLabel() is true and the paragraph is not a deleted revision.
        // Otherwise formatLabelText() is used.
        if (paragraph.hasRevisedListLabel() && !paragraph.isDeleteRevision())
            labelText = paragraph.getListLabel().formatRevisionLabelText();
        else
            labelText = paragraph.getListLabel().formatLabelText();

        mContext.getWriter().writeText(labelText);

        // Trailing character 0 writes a tab and 1 writes ControlChar.SPACE. Any other value writes
        // nothing after the label.
        switch (listLevel.getTrailingCharacter()) {
            case 0:
                mContext.getWriter().writeText(ControlChar.TAB);
                break;
            case 1:
                mContext.getWriter().writeText(ControlChar.SPACE);
                break;

            default:
                break;
        }


        mContext.getWriter().closeGroupFromEnd();
    }

    /**
     * Opens a smart tag group.
     */
    @Override
    public final int visitSmartTagStart(SmartTag smartTag) throws Exception {
        writeCustomXmlOpen(smartTag.getUri(), "\\factoidname", smartTag.getElement(), smartTag.getProperties());
        flushPendingRangeNodes();

        return VisitorAction.CONTINUE;
    }

    /**
     * Closes a smart tag group.
     */
    @Override
    public final int visitSmartTagEnd(SmartTag smartTag) throws Exception {
        writeCustomXmlClose();

        return VisitorAction.CONTINUE;
    }

    /**
     * Gets the map from nodes to their fields. The map is built on first use.
     */
    private Map<Node, Field> getFieldMap() {
        // Built once on first use and then reused. It indexes the fields through their separators,
        // which visitFieldSeparator looks up.
        if (mFieldMap == null) {
            mFieldMap = new FieldNodeMapCollector(NodeType.FIELD_SEPARATOR);
            mFieldMap.acceptNode(mContext.getDocument());
        }

        return mFieldMap.getNodeFieldMap();
    }

    /**
     * A convenience method that adds a warning to the callback if there is one.
     */
    private void addWarning(int warningType, String description) {
        if (mWarningCallback != null)
            mWarningCallback.warning(new WarningInfo(WarningType.DATA_LOSS, WarningSource.RTF, description));
    }

    private static String buildCellStyleCodes(Cell cell) {
        // Remember styles which are applicable to the current cell so we can generate a list of
        // RTF controls for them.
        String styleCodes = "";

        Table table = cell.getParentRow().getParentTable();

        if (table != null) {
            TableStyle style = (TableStyle) table.getStyle();
            // The result stays empty when the row has no table or hasConditionalStyles() is false. An empty string
            // then writes nothing for the cell's paragraphs.
            if (style.hasConditionalStyles()) {
                {
                    StringBuilder s = new StringBuilder();
                    for (ConditionalStyle conditionalStyle : style.getConditionalStyles().getAllStyles()) {
                        if (style.appliesTo(cell, conditionalStyle))
                            com.drarorel.tika.asp.words.internal.NodeUtils.append(s, CellLookupTables.conditionalStyleName(conditionalStyle.getType()));
                    }

                    // \yts followed by the style value is appended unless getIndex() is 11.
                    if (style.getIndex() != 11) {
                        com.drarorel.tika.asp.words.internal.NodeUtils.append(s, "\\yts");
                        s.append(style.getIndex());
                    }

                    styleCodes = s.toString();
                }
            }
        }

        return styleCodes;
    }

    private void writeTableStyleOptions(Row row) throws Exception {
        // Write the table look flags of the row.
        int options = row.getRowProperties().getStyleOptions();

        if ((options & 0x20) != 0)
            mContext.getWriter().writeControlWord("\\tbllkhdrrows");
        if ((options & 0x40) != 0)
            mContext.getWriter().writeControlWord("\\tbllklastrow");
        if ((options & 0x80) != 0)
            mContext.getWriter().writeControlWord("\\tbllkhdrcols");
        if ((options & 0x100) != 0)
            mContext.getWriter().writeControlWord("\\tbllklastcol");
        // Bits 0x200 and 0x400 work the other way round: a clear bit writes the "no banding" word.
        // For example, options 0x220 writes \tbllkhdrrows and \tbllknocolband.
        if ((options & 0x200) == 0)
            mContext.getWriter().writeControlWord("\\tbllknorowband");
        if ((options & 0x400) == 0)
            mContext.getWriter().writeControlWord("\\tbllknocolband");
    }

    private void writeCustomXmlOpen(String namespace, String elementKeyword, String elementName, CustomXmlPropertyCollection attributes) throws Exception {
        if (isLocked())
            return;

        mContext.getWriter().writeGroupedControlWord("\\*\\xmlopen");
        writeXmlnsAttribute("\\xmlns", namespace);
        mContext.getWriter().writeTextGroup(elementKeyword, elementName);
        for (CustomXmlProperty attribute : attributes)
            writeCustomXmlAttribute(attribute);
        mContext.getWriter().closeGroupFromEnd();
    }

    private void writeCustomXmlClose() throws Exception {
        if (isLocked())
            return;

        mContext.getWriter().writeGroupedControlWord("\\*\\xmlclose");
        mContext.getWriter().closeGroupFromEnd();
    }

    private void writeCustomXmlAttribute(CustomXmlProperty property) throws Exception {
        mContext.getWriter().writeGroupedControlWord("\\xmlattr");
        writeXmlnsAttribute("\\xmlattrns", property.getUri());
        mContext.getWriter().writeTextGroup("\\xmlattrname", property.getName());
        mContext.getWriter().writeTextGroup("\\xmlattrvalue", property.getValue());
        mContext.getWriter().closeGroupFromEnd();
    }

    private void writeXmlnsAttribute(String keyword, String uri) throws Exception {
        int index = 0;
        if (StringUtil2.isNotEmpty(uri))
            index = mContext.getDocumentHolder().orderIndexes.get(uri);
        mContext.getWriter().writeControlWordValue(keyword, index);
    }

    /**
     * Checks whether the separator of the field that the given field node belongs to has an OLE object.
     * A field end searches backwards up to the field start, other field nodes search forwards up to the field end.
     */
    private static boolean isFieldWithResult(Node fieldNode) {
        if (fieldNode.getNodeType() != NodeType.FIELD_START
                && fieldNode.getNodeType() != NodeType.FIELD_SEPARATOR
                && fieldNode.getNodeType() != NodeType.FIELD_END)
            return false;

        // Only siblings are walked. A field whose start and end lie in different parents is
        // reported as having no object.
        boolean goingBack = fieldNode.getNodeType() == NodeType.FIELD_END;
        Node currentNode = fieldNode;

        int targetFieldType = goingBack ? NodeType.FIELD_START : NodeType.FIELD_END;

        while (currentNode != null && currentNode.getNodeType() != targetFieldType) {
            // The first separator found decides the result. Reaching the target node, or running
            // out of siblings, means there is no object.
            if (currentNode.getNodeType() == NodeType.FIELD_SEPARATOR) {
                if (((FieldSeparator) currentNode).getOleObject() != null)
                    return true;
                else
                    return false;
            }

            if (goingBack)
                currentNode = currentNode.getPreviousSibling();
            else
                currentNode = currentNode.getNextSibling();
        }

        return false;
    }

    private FieldStart currentFieldStart;

    /**
     * Checks if a shape represents math and should be wrapped inside \mmathPict group.
     */
    private static boolean isMathShape(Shape shape) {
        if (shape.getPreviousSibling() != null
                && shape.getPreviousSibling().getNodeType() == NodeType.OFFICE_MATH
                && Boolean.TRUE.equals(shape.getDirectShapeAttr(780)))
            return true;

        return false;
    }

    /**
     * Writes out the pending comment/bookmark range start and end nodes.
     */
    private void flushPendingRangeNodes() throws Exception {
        // Only the six range node types queued by the visit methods can appear here. Anything else
        // throws.
        for (Node node : mPendingRangeNodes) {
            switch (node.getNodeType()) {
                case NodeType.BOOKMARK_START:
                    writeBookmarkStart((BookmarkStart) node);
                    break;
                case NodeType.BOOKMARK_END:
                    writeBookmarkEnd((BookmarkEnd) node);
                    break;
                case NodeType.EDITABLE_RANGE_START:
                    NodeUtils.writeEditableRangeStart(mContext, (EditableRangeStart) node);
                    break;
                case NodeType.EDITABLE_RANGE_END:
                    NodeUtils.writeEditableRangeEnd(mContext, (EditableRangeEnd) node);
                    break;
                case NodeType.COMMENT_RANGE_START:
                    writeCommentRangeStart((CommentRangeStart) node);
                    break;
                case NodeType.COMMENT_RANGE_END:
                    writeCommentRangeEnd((CommentRangeEnd) node);
                    break;
                default:
                    throw new IllegalStateException("Unexpected node type.");
            }
        }


        // The list is cleared only after every node has been written. If a write throws, the
        // pending nodes remain in the list.
        mPendingRangeNodes.clear();
    }

    /**
     * Writes the start of a comment range into the RTF output.
     */
    private void writeCommentRangeStart(CommentRangeStart commentRangeStart) throws Exception {
        mContext.getWriter().writeGroupedValue("\\*\\atrfstart", commentRangeStart.getId());
    }

    /**
     * Writes the end of a comment range into the RTF output.
     */
    private void writeCommentRangeEnd(CommentRangeEnd commentRangeEnd) throws Exception {
        mContext.getWriter().writeGroupedValue("\\*\\atrfend", commentRangeEnd.getId());
    }

    /**
     * True if the specified bookmark is a TOC bookmark.
     */
    private static boolean isTocBookmark(String name) {
        if (!name.startsWith("_Toc")) {
            return false;
        }

        String number = name.substring(4);

        return IntParser.isNumber(number);
    }

    /**
     * Writes the TOC bookmarks that are in the specified range.
     */
    private void writeBookmarksInRange(Node startNode, boolean includeFirst, Node endNode, boolean includeLast)
            throws Exception {
        if (startNode == null || endNode == null) {
            return;
        }

        // includeFirst and includeLast decide whether the boundary nodes themselves are scanned.
        // endChild is exclusive, so with includeLast the loop stops after endNode.
        Node startChild = includeFirst ? startNode : startNode.getNextSibling();
        Node endChild = includeLast ? endNode.getNextSibling() : endNode;

        // Nothing to write when the end node directly precedes the start node.
        if (!includeLast && endChild.getNextSibling() == startChild) {
            return;
        }

        for (Node node = startChild; node != null && node != endChild; node = node.getNextSibling()) {
            switch (node.getNodeType()) {
                case NodeType.BOOKMARK_START:
                    BookmarkStart bookmarkStart = (BookmarkStart) node;
                    // Only bookmarks named "_Toc" plus digits, such as "_Toc123", are written.
                    // "_TocA" is not.
                    if (isTocBookmark(bookmarkStart.getName())) {
                        writeBookmarkStart(bookmarkStart);
                    }
                    break;
                case NodeType.BOOKMARK_END:
                    BookmarkEnd bookmarkEnd = (BookmarkEnd) node;
                    if (isTocBookmark(bookmarkEnd.getName())) {
                        writeBookmarkEnd(bookmarkEnd);
                    }
                    break;
                default:
                    // Ignore other node types.
            }
        }
    }

    /**
     * A list of range start and end nodes that are buffered until they can be written.
     */
    private ArrayList<Node> mPendingRangeNodes = new ArrayList<>();

    /**
     * Incremented when an OfficeMath node is encountered and decremented when it's left.
     */
    private int mMathDepth;

    /**
     * Pointer to the callback which should be notified about significant formatting losses etc. Can be null if the user did not provide a callback.
     */
    private IWarningCallback mWarningCallback;

    /**
     * Used to look up the field which contains a specific node.
     */
    private FieldNodeMapCollector mFieldMap;

    /**
     * Starts of the fields that are currently open.
     */
    private ObjectStack<FieldStart> mFieldStart = new ObjectStack<>();

    /**
     * True while the text of an XE field entry is written.
     */
    private boolean mInXeField;

    /**
     * Conditional style codes of the cells that are currently visited.
     */
    private ObjectStack<String> mCellStyleStack = new ObjectStack<>();

    /**
     * A list of IDs of comments written so far.
     */
    private IntList2 mCommentIds = new IntList2();

    /**
     * Set when the body of the current section has been visited once.
     */
    private boolean mBodyVisited;

    private boolean mCollectingFieldText;
    private StringBuilder mFieldTextBuffer;

    private InputSource mOutputStream;
    private ByteBuffer2 mRtfBuffer;
    private RtfWriterContext mContext;

    private RtfSectionWriter mSectionWriter;

    /**
     * Table writing state of the current story.
     */
    private RtfTableWriter mTableState;

    private ObjectStack<RtfTableWriter> mTableStateStack;

    /**
     * Set to true if the current section uses different odd and even page headers and footers.
     */
    private boolean mOddAndEvenHeaderFooter;
}
