package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;
import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.IdMap;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.ImageTypes;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.IndexedList;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.PackageWriter;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.Relationship;
import com.drarorel.tika.asp.words.internal.Relationships;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

abstract class OoxmlExportVisitor extends DocumentVisitor implements ContentResolver, DocumentWriterContext
{
    protected OoxmlExportVisitor(DocumentSaver exportContext, DocumentBase document, IWarningCallback warningCallback)
    {
        this.exportContext = exportContext;
        this.document = document;
        styleMap = new StyleIdAssigner(this.document.getStyles());
        runWriter = new RunWriter(this);
        fieldHandler = new FieldXmlWriter(this, runWriter);
        this.warningCallback = warningCallback;
    }

    final int generateUniqueId(int idSetIndex)
    {
        int n;

        do
        {
            int v = ClassId.newId().hashCode();
            n = v & 0x7fffffff;

        } while (n == 0 || ((ObjectSet)exportContext.getRequest().idSets[idSetIndex]).contains(n));

        ((ObjectSet)exportContext.getRequest().idSets[idSetIndex]).add(n);
        return n;
    }

    final void exportDocument() throws Exception
    {
        mainPart = createMainPart();
        footnoteWriter = new FootnoteWriter(0, this);
        endnoteWriter = new FootnoteWriter(1, this);
        DocumentSettingsWriter.write(this);
        NodeUtils.bindLayout(this, exportContext.getRequest().layoutState);
        FontTableWriter.write(this);
        pushWriter(new XmlWriter(mainPart, getSaveOptions().getPrettyFormat(), getCompliance(), getCompatibilityMode(), warningCallback));
        writeDocumentBody();
        SfntReader.writeNumbering(this);
        DocxPartWriter.writeStylesPart(this);
        OoxmlPartWriter.writePeople(this);
        if (commentWriter != null)
            commentWriter.close();
        footnoteWriter.close();
        endnoteWriter.close();
        popWriter();
    }

    protected abstract PartHandle createMainPart() throws Exception;
    protected abstract void writeDocumentBody() throws Exception;

    /*// ~~~~~~~~~ BLOCK ~~~~~~~~~ */

    //扫描所有SECTION节点
    protected final void writeSections(CompositeNode parentNode) throws Exception
    {
        for (Node node = parentNode.getFirstChild(); node != null; node = node.getNextSibling())
        {
            currentSection = (Section) node;
            lastParagraph = currentSection.getBody().getLastParagraph();
            currentSection.getBody().accept(this);
        }
    }

    @Override
    public final void reportUnsupported(int type, String message)
    {
        reportWarning(type, 13, message);
    }

    public final void reportWarning(int type, int failureReason, String message)
    {
        if (warningCallback != null)
            warningCallback.warning(new WarningInfo(type, failureReason, message));
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitTableStart(Table table) throws Exception
    {
        writer.writeStartElement("w:tbl");
        TablePropertiesWriter.writeTable(table.getFirstRow().getRowProperties(), true, false, this);
        table.updateColumnGrid();
        CellReader.writeTableGrid(writer, table);
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitTableEnd(Table table) { writer.closeElementNamed("w:tbl"); return VisitorAction.CONTINUE; }

    private static void inheritBorders(PropertyCollection table, PropertyCollection row)
    {
        for (int attrId : PropertyCollection.possibleBorderKeys.getValueList())
        {
            Border Border_1 = (Border) row.getOwn(attrId);
            Border Border_2 = (Border) table.getOwn(attrId);

            // Set local table border if its missing in row formatting,
            // but is present in table formatting and not inherited from anywhere else.
            if (Border_1 == null && Border_2 != null && Border_2.getLineStyle() != LineStyle.NONE && !Border_2.isInherited())
                row.setLocal(attrId, PropertyCollection.getDefaultAttr(attrId));
            else if (com.drarorel.tika.asp.words.internal.NodeUtils.areEqual(Border_1, Border_2))
                row.remove(attrId);
        }
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitRowStart(Row row) throws Exception
    {
        writer.writeStartElement("w:tr");

        if (getCompliance() != OoxmlCompliance.ECMA_376_2006 && getSaveOptions().isWord14Enabled())
        {
            if (row.getStartIndex() > 0)
                writer.writeAttributeIfNotEmpty("w14:paraId", SdtLockMode.toHexString(row.getStartIndex()));
            if (row.getEndIndex() > 0)
                writer.writeAttributeIfNotEmpty("w14:textId", SdtLockMode.toHexString(row.getEndIndex()));
        }

        PropertyCollection rowPr = row.getRowProperties();

        // Borders taken over from the first row are applied to a copy of the row properties.
        rowPr = (PropertyCollection) rowPr.deepClone();

        if (!row.isFirstRow())
            inheritBorders(row.getParentTable().getFirstRow().getRowProperties(), rowPr);

        TablePropertiesWriter.writeTable(rowPr, false, false, this);
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitRowEnd(Row row) { writer.closeElementNamed("w:tr"); return VisitorAction.CONTINUE; }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitCellStart(Cell cell) throws Exception
    {
        writer.writeStartElement("w:tc");
        NodeUtils.writeCellAttributes(cell.getCellAttributes(), this);
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitCellEnd(Cell cell) { writer.closeElementNamed("w:tc"); return VisitorAction.CONTINUE; }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitParagraphStart(Paragraph para) throws Exception
    {
        writer.writeStartElement("w:p");
        writer.setCurrentName(SdtLockMode.objectToHex(para.getParagraphBreakRunProperties().get(40)));
        writer.writeAttributeIfNotEmpty("w:rsidR", writer.getCurrentName());
        writer.writeAttributeIfNotEmpty("w:rsidRPr", SdtLockMode.objectToHex(para.getParagraphBreakRunProperties().get(30)));
        writer.writeAttributeIfNotEmpty("w:rsidP", SdtLockMode.objectToHex(para.fetchParaAttr(1580)));

        if (getCompliance() != OoxmlCompliance.ECMA_376_2006)
        {
            if (paragraphSet.containsKey(para))
            {
                writer.writeAttributeIfNotEmpty("w14:paraId", SdtLockMode.toHexString(paragraphSet.get(para)));
            }
            else if (getSaveOptions().isWord14Enabled())
            {
                if (para.getParaId() > 0)
                    writer.writeAttributeIfNotEmpty("w14:paraId", SdtLockMode.toHexString(para.getParaId()));
                if (para.getTextId() > 0)
                    writer.writeAttributeIfNotEmpty("w14:textId", SdtLockMode.toHexString(para.getTextId()));
            }
        }

        writeParagraphProperties(para);
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitParagraphEnd(Paragraph para)
    {
        ObjectStack<String> tags = NodeUtils.getOrNull(paragraphTags, para);

        if (tags != null)
        {
            while (tags.size() > 0)
            {
                String tagName = tags.pop();
                writer.closeElementNamed(tagName);
            }
        }

        writer.closeElementNamed("w:p");
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitSmartTagStart(SmartTag smartTag)
    {
        NodeUtils.writeSmartTag(smartTag, writer);
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitSmartTagEnd(SmartTag smartTag)
    {
        writer.endElement();
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception
    {
        NodeUtils.writeSdtStart(sdt, this);
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitStructuredDocumentTagRangeStart(StructuredDocumentTagRangeStart rangeStart) throws Exception
    {
        int id = rangeStart.getId();
        StructuredDocumentTag sdt = rangeStart.getSdt();
        StructuredDocumentTagRangeEnd rangeEnd = exportContext.getRequest().sdtRangeEnds.get(id);

        if ((sdt != null && rangeEnd != null) && StructuredDocumentTag.haveSameParentType(rangeStart, rangeEnd))
            NodeUtils.writeSdtStart(sdt, this);

        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitStructuredDocumentTagRangeEnd(StructuredDocumentTagRangeEnd rangeEnd) throws Exception
    {
        int id = rangeEnd.getId();
        StructuredDocumentTagRangeStart rangeStart = exportContext.getRequest().sdtRangeStarts.get(id);
        StructuredDocumentTag sdt = rangeStart != null ? rangeStart.getSdt() : null;

        if ((sdt != null && rangeStart != null) && StructuredDocumentTag.haveSameParentType(rangeStart, rangeEnd))
            NodeUtils.writeSdtEnd(sdt, this);

        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitStructuredDocumentTagEnd(StructuredDocumentTag sdt) throws Exception
    {
        NodeUtils.writeSdtEnd(sdt, this);
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitOfficeMathStart(OfficeMath officeMath) throws Exception
    {
        NodeUtils.writeMathStart(officeMath.getMathObject(), officeMath.getRunPr(), this);
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitOfficeMathEnd(OfficeMath officeMath)
    {
        NodeUtils.writeMathEnd(writer);
        return VisitorAction.CONTINUE;
    }

    //扫描RUN节点
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitRun(Run run) throws Exception
    {
        if (!fieldHandler.isCompleteHyperlink())
            runWriter.writeInline(run);

        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitSpecialChar(SpecialChar sc) throws Exception
    {
        if (getSaveOptions().getKeepLegacyControlChars() && MessageFormatter.contains(sc.getText(), ControlChar.NON_BREAKING_HYPHEN))
            writeDateField(sc);
        else
            runWriter.writeInline(sc);

        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitAbsolutePositionTab(AbsolutePositionTab tab)
    {
        writer.writeStartElement("w:r");
        writer.writeStartElement("w:ptab");
        writer.writeAttributeIfNotEmpty("w:relativeTo", SdtEnumParser.formatTabRelativeTo(tab.getRelativeTo()));
        writer.writeAttributeIfNotEmpty("w:alignment", SdtEnumParser.formatTabAlignment(tab.getAlignment()));
        writer.writeAttributeIfNotEmpty("w:leader", SdtEnumParser.formatTabLeader(tab.getLeader()));
        writer.closeElementNamed("w:ptab");
        writer.closeElementNamed("w:r");
        return VisitorAction.CONTINUE;
    }

    /*// ~~~~~~~~~ FIELD ~~~~~~~~~ */

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitFieldStart(FieldStart fieldStart) throws Exception
    {
        fieldHandler.processFieldChar(fieldStart);
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception
    {
        fieldHandler.processFieldChar(fieldSeparator);
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitFieldEnd(FieldEnd fieldEnd) throws Exception
    {
        fieldHandler.processFieldChar(fieldEnd);
        return VisitorAction.CONTINUE;
    }

	/*// ~~~~~~~~~ RANGE ~~~~~~~~~ */

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitBookmarkStart(BookmarkStart bookmarkStart)
    {
        int id;

        if (bookmarkIds.containsKey(bookmarkStart.getName()))
            id = bookmarkIds.get(bookmarkStart.getName());
        else
        {
            id = nextRevisionId();
            bookmarkIds.add(bookmarkStart.getName(), id);
        }

        writer.writeStartElement("w:bookmarkStart");
        writer.writeIntAttribute("w:id", id);
        writer.writeAttribute("w:name", bookmarkStart.getName());

        if (bookmarkStart.isColumn())
        {
            writer.writeIntAttribute("w:colFirst", bookmarkStart.getFirstColumn());
            writer.writeIntAttribute("w:colLast", bookmarkStart.getLastColumn());
        }

        writeDisplacedAttribute(bookmarkStart);
        writer.closeElementNamed("w:bookmarkStart");
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitBookmarkEnd(BookmarkEnd bookmarkEnd)
    {
        int id = bookmarkIds.get(bookmarkEnd.getName());
        if (IdMap.isMissing(id)) throw new IllegalStateException();

        writer.writeStartElement("w:bookmarkEnd");
        writer.writeIntAttribute("w:id", id);
        writeDisplacedAttribute(bookmarkEnd);
        writer.closeElementNamed("w:bookmarkEnd");
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitEditableRangeStart(EditableRangeStart editableRangeStart)
    {
        writer.writeStartElement("w:permStart");
        writer.writeIntAttribute("w:id", mapNoteId(editableRangeStart.getId()));
        writeDisplacedAttribute(editableRangeStart);

        if (editableRangeStart.isColumn())
        {
            writer.writeIntAttribute("w:colFirst", editableRangeStart.getFirstColumn());
            writer.writeIntAttribute("w:colLast", editableRangeStart.getLastColumn());
        }

        writer.writeAttributeIfNotEmpty("w:ed", editableRangeStart.getSingleUser());
        writer.writeAttributeIfNotEmpty("w:edGrp", DocumentSettingsMapper.formatEditingRestriction(editableRangeStart.getEditorGroup()));
        writer.closeElementNamed("w:permStart");
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitEditableRangeEnd(EditableRangeEnd editableRangeEnd)
    {
        writeMarkerElement(editableRangeEnd, "w:permEnd");
        return VisitorAction.CONTINUE;
    }

    /*// ~~~~~~~~~ COMMENT ~~~~~~~~~ */

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitCommentStart(Comment comment) throws Exception
    {
        if (!isAnchoredComment(comment))
            return VisitorAction.SKIP_THIS_NODE;

        int id = mapNoteId(comment.getId());
        runWriter.writeRunProperties(comment.getRunProperties(), comment.getRunProperties(), true);
        writeIdElement("w:commentReference", id);
        runWriter.endRun(comment.getRunProperties());

        if (commentWriter == null)
            commentWriter = new CommentsWriter(this);

        commentWriter.writeComment(comment, id);
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitCommentEnd(Comment comment)
    {
        commentWriter.finish();
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitCommentRangeStart(CommentRangeStart commentRangeStart)
    {
        writeMarkerElement(commentRangeStart, "w:commentRangeStart");
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd)
    {
        writeMarkerElement(commentRangeEnd, "w:commentRangeEnd");
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    final int visitInlineStart(RangeMarkerNode rangeMarker)
    {
        writer.writeStartElement("w:moveFromRangeStart");
        writeRangeAttributes(rangeMarker);
        writer.closeElementNamed("w:moveFromRangeStart");
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    final int visitBlockStart(IdentifiedNode identifiableNode)
    {
        writeMarkerElement(identifiableNode, "w:moveFromRangeEnd");
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    final int visitInlineEnd(RangeMarkerNode rangeMarker)
    {
        writer.writeStartElement("w:moveToRangeStart");
        writeRangeAttributes(rangeMarker);
        writer.closeElementNamed("w:moveToRangeStart");
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    final int visitBlockEnd(IdentifiedNode identifiableNode)
    {
        writeMarkerElement(identifiableNode, "w:moveToRangeEnd");
        return VisitorAction.CONTINUE;
    }

    private void writeRangeAttributes(RangeMarkerNode rangeMarker)
    {
        writer.writeIntAttribute("w:id", mapNoteId(rangeMarker.getId()));
        writer.writeAttributeIfNotEmpty("w:author", rangeMarker.getAuthor());
        writer.writeDateOrZero("w:date", rangeMarker.getRevisionState(), 0L);
        writer.writeAttributeIfNotEmpty("w:name", rangeMarker.getName());
        writeDisplacedAttribute((DisplacedByCustomXmlAware) rangeMarker);
        if (rangeMarker.isColumn())
        {
            writer.writeIntAttribute("w:colFirst", rangeMarker.getFirstColumn());
            writer.writeIntAttribute("w:colLast", rangeMarker.getLastColumn());
        }
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitSubDocument(SubDocument subDocument)
    {
        // The subdocument is an external file: the part being written refers to it.
        PartHandle part = writer.getDocument();
        Relationships rels = part.getRelationships();
        String relId = rels.addRelationship(exportContext.getStrictOptions().getSubDocumentType(), StringUtil.encodeUrl(subDocument.getFileName()), true);
        writer.writeRelationshipId("w:subDoc", relId);
        return VisitorAction.CONTINUE;
    }

    /*// ~~~~~~~~~ NOTES ~~~~~~~~~ */

    private static boolean isAnchoredComment(Comment comment)
    {
        if (comment.getParentNode().getNodeType() == NodeType.CELL)
            return false;

        return true;
    }

    private int mapNoteId(int anchoredId)
    {
        int result = noteIdMap.get(anchoredId);
        if (!IntMap.isMissing(result))
            return result;

        result = nextRevisionId();
        noteIdMap.set(anchoredId, result);
        return result;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitFootnoteStart(Footnote footnote) throws Exception
    {
        runWriter.writeRunProperties(footnote.getRunProperties(), footnote.getRunProperties(), false);
        switch (footnote.getFootnoteType())
        {
            case FootnoteType.FOOTNOTE:
                runWriter.setNoteType(FootnoteType.FOOTNOTE);
                footnoteWriter.writeNoteStart(-1);
                break;

            case FootnoteType.ENDNOTE:
                runWriter.setNoteType(FootnoteType.ENDNOTE);
                endnoteWriter.writeNoteStart(-1);
                break;

            default:
                throw new IllegalStateException("Unknown footnote type.");
        }
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitFootnoteEnd(Footnote footnote) throws Exception
    {
        FootnoteWriter context;
        String tagName;
        switch (footnote.getFootnoteType())
        {
            case FootnoteType.FOOTNOTE:
                context = footnoteWriter;
                tagName = "w:footnoteReference";
                break;
            case FootnoteType.ENDNOTE:
                context = endnoteWriter;
                tagName = "w:endnoteReference";
                break;
            default:
                throw new IllegalStateException("Unknown footnote type.");
        }

        int id = context.finishNote();
        writer.writeStartElement(tagName);
        writer.writeBooleanAttribute("w:customMarkFollows", !footnote.isAuto());
        writer.writeIntAttribute("w:id", id);
        writer.closeElementNamed(tagName);

        if (!footnote.isAuto())
            writeFootnoteMark(writer, footnote);

        runWriter.endRun(footnote.getRunProperties());
        return VisitorAction.CONTINUE;
    }

    static void writeFootnoteMark(WordXmlWriter writer, Footnote footnote)
    {
        boolean processed = false;

        if (footnote.getReferenceMark().length() == 1)
        {
            char c = footnote.getReferenceMark().charAt(0);

            if (c == '\u000b')
            {
                processed = true;
                writer.writeElementString("w:br", footnote.getReferenceMark());
            }

            if (c == '\t')
            {
                processed = true;
                writer.writeEmptyElement("w:tab");
            }
            else if (StringUtil2.isSymbolChar(c))
            {
                processed = true;
                writer.writeElementWithAttrs("w:sym", "w:font", footnote.getRunProperties().getNameAscii(), "w:char", IntParser.formatCharCode(c));
            }
        }

        if (!processed)
        {
            String tag = "w:t";
            if (footnote.isDeleteRevision())
                tag = "w:delText";
            else if (footnote.isInsertRevision())
                tag = "w:t";

            writer.writeAttributesIfAny(tag, new Object[] { "xml:space", "preserve" });
            writer.writeText(footnote.getReferenceMark());
            writer.endElement();
        }
    }

    /*// ~~~~~~~~~ DRAWING METHODS ~~~~~~~~~ */

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitGroupShapeStart(GroupShape groupShape) throws Exception
    {
        if (groupShape.getMarkupLanguage() == 0)
            return enterShape(groupShape);

        if (groupShape.isTopLevel())
            beginShape(groupShape);

        NodeUtils.writeGroupStart(groupShape, writer, this);
        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitGroupShapeEnd(GroupShape groupShape) throws Exception
    {
        if (groupShape.getMarkupLanguage() == 0)
            return exitShape(groupShape);

        NodeUtils.writeGroupEnd(groupShape, writer);
        writer.closeElementNamed("v:group");

        if (groupShape.isTopLevel())
            endShape(groupShape);

        return VisitorAction.CONTINUE;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitShapeStart(Shape shape) throws Exception
    {
        if (shape.getMarkupLanguage() == 0)
        {
            Shape actualShape = shape;

            if (!MessageFormatter.isNullOrEmpty(shape.getHRef()) && fieldHandler.hasFields() && fieldHandler.isFieldEndNext(shape))
                actualShape = fieldHandler.applyHyperlinkAttributes(shape);

            return enterShape(actualShape);
        }
        else
        {
            boolean renderDrawingEnabled = document.getDisplaySettings().convertVmlPictures;

            if (shape.isTopLevel() && shape.isImage() && shape.hasImage() && !shape.isFlagged() && renderDrawingEnabled)
            {
                shape = (Shape) VmlToDmlShapeConverter.convert(shape, false, false, exportContext.getRequest());
                shapeStack.push(shape);
                return enterShape(shape);
            }

            if (shape.isInlineLink())
                fieldHandler.handleShapeLink(shape);

            if (shape.isTopLevel())
                beginShape(shape);

            NodeUtils.writeShapeStart(shape, writer, this);
            return VisitorAction.CONTINUE;
        }
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitShapeEnd(Shape shape) throws Exception
    {
        if (shapeStack.size() > 0)
        {
            shape = shapeStack.pop();
            return exitShape(shape);
        }
        else if (shape.getMarkupLanguage() == 0)
            return exitShape(shape);
        else
        {
            if (shape.hasChildNodes())
            {
                writer.closeElementNamed("w:txbxContent");
                writer.closeElementNamed("v:textbox");
            }

            NodeUtils.writeShapeEnd(shape, writer);
            writer.endElement();

            if (shape.isSpecialShape())
                writeOleContent(shape);

            if (shape.isTopLevel())
                endShape(shape);

            if (shape.isInlineLink())
                fieldHandler.onEndWithoutLink();

            return VisitorAction.CONTINUE;
        }
    }

    @ReservedForInternalUse
    @Deprecated
    private int enterShape(ShapeBase shape) throws Exception
    {
        if (currentShape != null && (shape != currentShape.getFirstChildShape() || !NodeUtils.isBoundShape(currentShape)))
            return VisitorAction.SKIP_THIS_NODE;

        if (shape.getShapeData().getShapeKind() == 6 || shape.getShapeData().getShapeKind() == 13)
            currentShape = shape;

        if (shape.isTopLevel())
        {
            if (NodeUtils.isAlternateRequired(shape, getCompliance()))
            {
                runWriter.writeRunProperties(shape.getRunAttrs(), shape, true);
                writeAlternateContentStart(shape);
            }
            else if (fallbackDepth == 0)
                runWriter.writeRunProperties(shape.getRunAttrs(), shape, true);
        }

        SfntReader.writeShape(shape, this);
        return VisitorAction.CONTINUE;
    }

    @ReservedForInternalUse
    @Deprecated
    private int exitShape(ShapeBase shape) throws Exception
    {
        SfntReader.writeShapeWithFrame(shape, this);

        if (shape.isTopLevel())
        {
            if (NodeUtils.isAlternateRequired(shape, getCompliance()))
            {
                writeFallback(shape);
                runWriter.endRun(shape.getRunAttrs());
            }
            else if (fallbackDepth == 0)
                runWriter.endRun(shape.getRunAttrs());
        }

        if (shape.getShapeData().getShapeKind() == 6 || shape.getShapeData().getShapeKind() == 13)
            currentShape = null;

        return VisitorAction.CONTINUE;
    }

    final void writeAlternateContentStart(ShapeBase shape)
    {
        writer.writeStartElement("mc:AlternateContent");
        writer.writeStartElement("mc:Choice");
        writer.writeAttributeIfNotEmpty("Requires", getNamespacePrefix(shape));
    }

    final void writeFallback(ShapeBase shape) throws Exception
    {
        writer.closeElementNamed("mc:Choice");
        writer.writeStartElement("mc:Fallback");

        fallbackDepth++;

        if (shape.getFirstChildShape() != null)
            shape.getFirstChildShape().accept(this);
        else if (shape.getMarkupLanguage() == 0)
        {
            ShapeBase fallbackShape = NodeUtils.createFallback(shape, exportContext.getRequest(), true);

            if (fallbackShape != null)
                fallbackShape.accept(this);
        }

        writer.closeElementNamed("mc:Fallback");

        fallbackDepth--;

        writer.closeElementNamed("mc:AlternateContent");
    }

    // Writes the OLE object (-2) or ActiveX control (201) that follows a VML shape.
    private void writeOleContent(Shape shape) throws Exception
    {
        shape.isSpecialShape();
        switch (shape.getShapeType())
        {
            case -2:
                writeOleObject(shape);
                return;
            case 201:
                writeActiveXControl(shape);
                break;
            default:
                break;
        }
    }

    private void writeOleObject(Shape shape) throws Exception
    {
        shape.isPlaceholderType();
        OleFormat oleFormat = shape.getOleFormat();
        writer.writeStartElement("o:OLEObject");
        writer.writeAttributeIfNotEmpty("Type", oleFormat.isLink() ? "Link" : "Embed");
        writer.writeAttributeIfNotEmpty("ProgID", oleFormat.getProgId());
        writer.writeAttributeIfNotEmpty("ShapeID", VmlValueFormatter.getShapeName(shape));
        writer.writeAttributeIfNotEmpty("DrawAspect", oleFormat.getOleIcon() ? "Icon" : "Content");

        if (oleFormat.isLink())
        {
            String oleLinkPath = !MessageFormatter.isNullOrEmpty(oleFormat.getSourceItem())
                ? MessageFormatter.format("{0}!{1}", oleFormat.getSourceFullName(), oleFormat.getSourceItem())
                : oleFormat.getSourceFullName();

            Relationships rels = writer.getDocument().getRelationships();
            String oleLinkId = rels.addRelationship(exportContext.getStrictOptions().getEmbeddingType(), oleLinkPath, true);
            writer.writeAttributeIfNotEmpty("r:id", oleLinkId);

            writer.writeAttributeIfNotEmpty("UpdateMode", oleFormat.getAutoUpdate() ? "Always" : "OnCall");
            writer.writeElementString("o:LinkType", AttributeValueParser.formatObjectType(oleFormat.getLinkType()));
            writer.writeElementString("o:LockedField", oleFormat.isLocked() ? "true" : "false");
            writer.writeElementString("o:FieldCodes", "\\f " + oleFormat.getFormatType());
        }
        else
        {
            writer.writeAttributeIfNotEmpty("ObjectID", oleFormat.getShapeObject().getResourceKey());

            if (oleFormat.getEmbeddedObject() != null)
                writeEmbeddedOle(oleFormat);
            else if (oleFormat.getEmbeddedPart() != null)
                writeOleOoxmlPackage(oleFormat);
        }

        writer.closeElementNamed("o:OLEObject");
    }

    private void writeEmbeddedOle(OleFormat oleFormat) throws Exception
    {
        PartHandle embeddingPart = this.createEmbeddingPart(oleFormat, "oleObject", exportContext.getStrictOptions().getEmbeddingType());
        (new PackageKeyStream(oleFormat.getEmbeddedObject().getStorage())).save(embeddingPart.getStream());
    }

    private void writeOleOoxmlPackage(OleFormat oleFormat) throws Exception
    {
        PartHandle embeddingPart = this.createEmbeddingPart(oleFormat, "ooxmlPackage", exportContext.getStrictOptions().getPackageType());
        oleFormat.getEmbeddedPart().getStream().seek(0L);
        CommonUtil.copyStream(oleFormat.getEmbeddedPart().getStream(), embeddingPart.getStream());
        embeddingPart.getStream().seek(0L);
    }

    private PartHandle createEmbeddingPart(OleFormat oleFormat, String partName, String mediaType) throws Exception
    {
        String fileExtension = oleFormat.getShapeObject().getContentType(oleFormat.getProgId());
        String partFileName = MessageFormatter.format("/word/embeddings/{0}{1}{2}", partName, Integer.valueOf(nextMediaIndex(mediaType)), SdtEnumParser.getFileExtension(fileExtension));
        Ref<String> rId = new Ref(null);
        PartHandle officePart = exportContext.getPackageWriter().addPart(writer.getDocument(), partFileName, fileExtension, mediaType, rId);
        String relationshipId = rId.get();
        writer.writeAttributeIfNotEmpty("r:id", relationshipId);
        return officePart;
    }

    private void writeActiveXControl(Shape shape) throws Exception
    {
        shape.isType201();
        if (shape.getOleFormat().getEmbeddedObject() == null)
            shape.getOleFormat().getEmbeddedPart();
        writer.writeStartElement("w:control");
        int controlId = nextMediaIndex(exportContext.getStrictOptions().getActiveXType());
        Ref<String> relIdRef = new Ref(null);
        String controlName;
        PackageWriter context = exportContext.getPackageWriter();
        PartHandle rootPart = writer.getDocument();
        PartHandle controlPart = context.addPart(rootPart, MessageFormatter.format("/word/activeX/activeX{0}.xml", Integer.valueOf(controlId)), "application/vnd.ms-office.activeX+xml", exportContext.getStrictOptions().getActiveXType(), relIdRef);
        String relationshipId = relIdRef.get();

        if (shape.hasOleData())
            controlName = writeOleName(shape, controlPart);
        else
            controlName = writeActiveXPart(shape, controlPart, controlId);

        writer.writeAttributeIfNotEmpty("r:id", relationshipId);
        writer.writeAttribute("w:name", controlName);
        writer.writeAttribute("w:shapeid", SdtLockMode.getVmlShapeId(shape));
        writer.closeElementNamed("w:control");
    }

    private static String writeOleName(Shape shape, PartHandle controlPart) throws Exception
    {
        WorksheetPart oleObject = shape.getOleFormat().getEmbeddedPart();
        oleObject = shape.getOleFormat().getEmbeddedPart();
        oleObject.getStream().seek(0L);
        CommonUtil.copyStream(oleObject.getStream(), controlPart.getStream());
        return oleObject.getName();
    }

    private String writeActiveXPart(Shape shape, PartHandle controlPart, int controlId) throws Exception
    {
        shape.getOleFormat().getEmbeddedObject();
        PackageKeyStream activeXData = new PackageKeyStream(shape.getOleFormat().getEmbeddedObject().getStorage());
        Relationships controlRels = controlPart.getRelationships();
        controlRels.addRelationshipWithId("rId1", exportContext.getStrictOptions().getActiveXBinType(), MessageFormatter.format("activeX{0}.bin", Integer.valueOf(controlId)), false);
        String controlContent = MessageFormatter.format("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><ax:ocx ax:classid=\"{{{0}}}\" ax:persistence=\"persistStorage\" r:id=\"rId1\" xmlns:ax=\"{1}\" xmlns:r=\"{2}\"/>", new Object[]{activeXData.getRoot().getClassId().toString().toUpperCase(), exportContext.getStrictOptions().getActiveXNamespace(), exportContext.getStrictOptions().getRelationshipsNamespace()});
        byte[] contentBytes = Encodings.getUtf8().getBytes(controlContent);
        controlPart.getStream().write(contentBytes, 0, contentBytes.length);
        PartHandle binPart = exportContext.getPackageWriter().addPart(controlPart, MessageFormatter.format("/word/activeX/activeX{0}.bin", Integer.valueOf(controlId)), "application/vnd.ms-office.activeX", exportContext.getStrictOptions().getActiveXBinType());
        activeXData.save(binPart.getStream());
        binPart.getStream().seek(0L);

        if (MessageFormatter.isNullOrEmpty(shape.getName()))
            return shape.getName();

        OcxNameProperty nameProperty = OcxNameProperty.read(activeXData.getRoot());
        return nameProperty == null ? MessageFormatter.format("OleControl {0}", Integer.valueOf(shape.getId())) : nameProperty.getValue();
    }

    private void writeParagraphProperties(Paragraph para) throws Exception
    {
        boolean hasFrameProperties = ParagraphStyleWriter.openParagraphProperties(para.getParagraphProperties(), this);
        boolean pPrRendered = EffectApplier.getInstance().applyParagraphEffects(para.getParagraphBreakRunProperties(), para, !hasFrameProperties, this);
        pPrRendered = (hasFrameProperties || pPrRendered);

        //paragraph has section properties
        if ((para == lastParagraph) && !currentSection.isLastChild())
        {
            if (!pPrRendered)
            {
                writer.writeStartElement("w:pPr");
                pPrRendered = true;
            }

            NodeUtils.writeSectionProperties(currentSection, this);
        }

        if (pPrRendered)
            ParagraphStyleWriter.closeParagraphProperties(para.getParagraphProperties(), this);
    }

    private void beginShape(ShapeBase shape) throws Exception
    {
        if (usesAlternateContent(shape))
        {
            runWriter.writeRunProperties(shape.getRunAttrs(), shape, true);
            writeAlternateContentStart(shape);
        }
        else if (fallbackDepth == 0)
            runWriter.writeRunProperties(shape.getRunAttrs(), shape, false);

        if (shape.isInline() && (shape.isType201() || shape.isPlaceholderType()))
            writer.writeStartElement("w:object");
        else
            writer.writeStartElement("w:pict");
    }

    private void endShape(ShapeBase shape) throws Exception
    {
        writer.endElement();

        if (usesAlternateContent(shape))
        {
            writeFallback(shape);
            runWriter.endRun(shape.getRunAttrs());
        }
        else if (fallbackDepth == 0)
            runWriter.endRun(shape.getRunAttrs());
    }

    private boolean usesAlternateContent(ShapeBase shape)
    {
        return shape.isTopLevel() && shape.getFirstChildShape() != null && getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;
    }

    static String getNamespacePrefix(ShapeBase shape)
    {
        if (shape.getMarkupLanguage() == 1)
            return "v";
        else
        {
            switch (shape.getShapeData().getShapeKind())
            {
                case 10:
                    return "wpc";
                case 13:
                    return "cx1";
                case 9:
                    return "wpg";
                case 8:
                    return "wps";
                case 11:
                    return "wpi";
                default:
                    throw new IllegalArgumentException("Unexpected DrawingML type.");
            }

        }
    }

    /*// ~~~~~~~~~ RESOLVER ~~~~~~~~~ */

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final String resolveBytes(byte[] imageBytes) throws Exception
    {
        String imageHash = exportContext.hashBytes(imageBytes);
        String imagePartUri;

        if (MessageFormatter.isNullOrEmpty(imagePartUri = imageHash))
        {
            int imageType = ImageUtils.getImageType(imageBytes);
            if (imageType == 0 && ImageUtils.isCompressed(imageBytes))
            {
                imageBytes = ImageUtils.readBitmap(new BinaryReader(new ByteBuffer2(imageBytes)), imageBytes.length);
                imageType = 7;
            }

            String mimeType = ImageTypes.getMimeType(imageType);
            if (MessageFormatter.isNullOrEmpty(mimeType))
                mimeType = "image/unknown";

            String extension = ImageTypes.getExtension(imageType);
            if (MessageFormatter.isNullOrEmpty(extension))
                extension = "bin";

            byte[] buffer = imageBytes;
            switch (imageType)
            {
                case 4:
                    extension = "pcz";
                    mimeType = "image/x-pcz";
                    buffer = VmlValueFormatter.wrapOfficeStream(imageBytes);
                    break;
                case 0:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 33:
                case 36:
                case 42:
                case 43:
                    break;
                default:
                    throw new IllegalStateException("Unrecognized image type encountered during DOCX export.");
            }

            imagePartUri = MessageFormatter.format("/word/media/image{0}.{1}", nextMediaIndex(exportContext.getStrictOptions().getImageType()), extension);
            PartHandle imagePart = new PartHandle(imagePartUri, mimeType);
            exportContext.getPackageWriter().registerPart(imagePart);
            imagePart.getStream().write(buffer, 0, buffer.length);
            exportContext.storeBytes(imageBytes, imagePartUri);
        }

        Relationships relationships = writer.getDocument().getRelationships();
        return relationships.addRelationship(exportContext.getStrictOptions().getImageType(), imagePartUri, false);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final String resolveLink(String url)
    {
        Relationships relationships = writer.getDocument().getRelationships();
        return relationships.addRelationship(exportContext.getStrictOptions().getImageType(), StringUtil.encodeUrl(url), true);
    }

    @Override
    public final String formatColor(Color2 color)
    {
        String formattedColor = ColorConverter.toColorString(color);

        if (formattedColor == null)
        {
            Color2 adjustedColor = new Color2(255 & ~color.getRed(), color);
            String hexValue = IntParser.formatHex(adjustedColor.toArgb());
            reportUnsupported(256, MessageFormatter.format("Unsupported color type encountered during {0} export: {1}.", "DOCX", "0x" + hexValue));
        }

        return formattedColor;
    }

    @Override
    public final String resolveId(int shapeId)
    {
        if (shapeNameMap == null)
        {
            shapeNameMap = new IdMap2();
            Iterator<Node> shapesCursor = getDocument().getChildNodes(NodeType.SHAPE, true).iterator();

            while (shapesCursor.hasNext())
            {
                ShapeBase shape = (ShapeBase) shapesCursor.next();
                String name = shape.getName();
                if (name.startsWith("_s"))
                    shapeNameMap.set(VmlValueFormatter.parseBytesValue(name), name);
            }
        }

        return shapeNameMap.get(shapeId);
    }

    @Override
    public final String getRelIdAttributeName() { return "r:id"; }

    @Override
    public final String getImageNameAttributeName() { return "r:href"; }

    @Override
    public final ArrayList<String> getAllNames() { return writer.getPendingIds(); }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final DocumentShapeState getFileOptions() { return exportContext.getRequest(); }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final String getStyleIdByIndex(int index) { return styleMap.getId(index); }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final WordXmlWriter getWriter() { return writer; }

    @Override
    public final boolean isExportEnabled() { return true; }

    @Override
    public final int getCompliance() { return DocumentCompliance.resolveCompliance(exportContext.getDocument().getComplianceInfo(), getSaveOptions()); }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public DocumentBase getDocument() { return document; }

    @Override
    public final void writeHeaderFooter(HeaderFooter headerFooter) throws Exception
    {
        if (!headerFooter.isLinkedToPrevious())
        {
            String partName;
            String partType;
            String headerFooterType;
            String referenceType;

            if (headerFooter.isHeader())
            {
                int headerIndex = nextHeaderIndex();
                partName = MessageFormatter.format("header{0}.xml", Integer.valueOf(headerIndex));
                partType = "application/vnd.openxmlformats-officedocument.wordprocessingml.header+xml";
                headerFooterType = "w:hdr";
                referenceType = "w:headerReference";
            }
            else
            {
                int footerIndex = nextFooterIndex();
                partName = MessageFormatter.format("footer{0}.xml", Integer.valueOf(footerIndex));
                partType = "application/vnd.openxmlformats-officedocument.wordprocessingml.footer+xml";
                headerFooterType = "w:ftr";
                referenceType = "w:footerReference";
            }

            String documentType = headerFooter.isHeader()
                ? exportContext.getStrictOptions().getHeaderType()
                : exportContext.getStrictOptions().getFooterType();
            Ref<String> rId = new Ref(null);
            XmlWriter partWriter = createPartWriter(partName, partType, documentType, rId);
            String relationshipId = rId.get();

            partWriter.writeDocumentRoot(headerFooterType);
            pushWriter(partWriter);
            headerFooter.accept(this);
            popWriter();

            partWriter.endDocument();
            writer.writeStartElement(referenceType);
            writer.writeAttribute("w:type", HeaderFooterTypeUtils.toXmlType(headerFooter.getHeaderFooterType(), true));
            writer.writeAttribute("r:id", relationshipId);
            writer.endElement();
        }
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void writeNoteReferences(AttrCollection footnotes, boolean collectMarks) throws Exception
    {
        footnoteWriter.write(footnotes, collectMarks);
        endnoteWriter.write(footnotes, collectMarks);
    }

    /*// ~~~~~~~~~ EFFECTS ~~~~~~~~~ */

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void writeRunEffects(DocumentWriterContext writerContext, RunAttrCollection format) throws Exception
    {
        OoxmlExportVisitor ctx = (OoxmlExportVisitor) writerContext;
        if (ctx.getCompliance() == OoxmlCompliance.ECMA_376_2006)
            return;

        WordXmlWriter writer = writerContext.getWriter();

        Object value;
        if (!isDefaultValue(value = format.getOwn(810)))
            NodeUtils.writeEffectAttribute((EffectAttribute) value, ctx, true);

        if (!isDefaultValue(value = format.getOwn(815)))
            NodeUtils.writeReflection((ReflectionEffect) value, ctx, true);

        if (!isDefaultValue(value = format.getOwn(820)))
            NodeUtils.writeShadow((ShadowEffect) value, ctx, true);

        if (!isDefaultValue(value = format.getOwn(825)))
            NodeUtils.writeLine("w14:textOutline", (LineFormat) value, ctx);

        if (!isDefaultValue(value = format.getOwn(830)))
        {
            writer.writeStartElement("w14:textFill");
            NodeUtils.writeFill((FormatSource) value, ctx, true);
            writer.closeElementNamed("w14:textFill");
        }

        if (!isDefaultValue(value = format.getOwn(835)))
            NodeUtils.writeScene3D((Scene3D) value, ctx, true);

        if (!isDefaultValue(value = format.getOwn(840)))
            NodeUtils.writeShape3D((Shape3DProperties) value, ctx, true);

        if ((value = format.getOwn(850)) != null)
            writer.writeStringValue("w14:ligatures", SdtEnumParser.formatLigatures((Integer) value));

        if ((value = format.getOwn(855)) != null)
            writer.writeStringValue("w14:numForm", SdtEnumParser.formatNumForm((Integer) value));

        if ((value = format.getOwn(860)) != null)
            writer.writeStringValue("w14:numSpacing", SdtEnumParser.formatNumSpacing((Integer) value));

        writeRunColor(writer, format, 865);

        if (format.containsKey(870))
            writer.writeOnOffElement("w14:cntxtAlts", (Boolean) format.getOwn(870));
    }

    @Override
    public final String getListLabelCharset() { return null; }

    @Override
    public final String getListLabelFontName() { return null; }

    /*// ~~~~~~~~~ HELPERS ~~~~~~~~~ */

    final void writeIdElement(String tagName, int id)
    {
        writer.writeStartElement(tagName);
        writer.writeIntAttribute("w:id", id);
        writer.closeElementNamed(tagName);
    }

    private static boolean isDefaultValue(Object value)
    {
        if (value == null || value instanceof AttrCollection)
            return true;

        return false;
    }

    private static void writeRunColor(WordXmlWriter writer, RunAttrCollection sourceProperties, int attrId)
    {
        Object value2 = sourceProperties.getOwn(865);
        if (value2 != null)
            writer.writeRawString((String) value2);
    }

    private int nextHeaderIndex()
    {
        headerCounter++;
        return headerCounter;
    }

    private int nextFooterIndex()
    {
        footerCounter++;
        return footerCounter;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int nextRevisionId()
    {
        int id = revisionCounter;
        revisionCounter++;
        return id;
    }

    final int nextMediaIndex(String mediaType)
    {
        return exportContext.nextCount(mediaType);
    }

    final String getRelationshipTarget(String targetMode)
    {
       Relationships relationships = writer.getDocument().getRelationships();
       return relationships.addRelationship(exportContext.getStrictOptions().getTargetType(), StringUtil.encodeUrl(targetMode), true);
    }

    final String getHyperlinkRelId(String title)
    {
        Relationships relationships = writer.getDocument().getRelationships();
        return relationships.addRelationship(exportContext.getStrictOptions().getEmbeddingType(), title, true);
    }

    final XmlWriter createPart(String name, String contentType, String relationshipType) throws Exception
    {
        Ref<String> rId = new Ref(null);
        XmlWriter partWriter = createPartWriter(name, contentType, relationshipType, rId);
        rId.get();
        return partWriter;
    }

    private XmlWriter createPartWriter(String name, String contentType, String relationshipType, Ref<String> rId) throws Exception
    {
        return createPartWriter(mainPart, name, contentType, relationshipType,rId);
    }

    final XmlWriter createPartWriter(PartHandle parentPart, String name, String contentType, String relationshipType, Ref<String> rId) throws Exception
    {
        PartHandle part = exportContext.getPackageWriter().addPart(parentPart, name, contentType, relationshipType, rId);
        return new XmlWriter(part, getSaveOptions().getPrettyFormat(), getCompliance(), getCompatibilityMode(), warningCallback);
    }

    final void pushWriter(XmlWriter writer)
    {
        writerStack.push(this.writer);
        this.writer = writer;
    }

    final void popWriter() { writer = writerStack.pop(); }

    static void copyRelationships(PartHandle fromPart, HashMap<String, PartHandle> sources, PartHandle toPart, OoxmlExportVisitor ctx) throws Exception
    {
        for (Relationship relationship : fromPart.getRelationships())
        {
            Relationship relationship_1 = relationship;

            if (relationship_1.isExternal())
            {
                toPart.getRelationships().addRelationshipWithId(relationship_1.getId(),  relationship_1.getRelationshipType(), relationship_1.getTarget(), relationship_1.isExternal());
            }
            else
            {
                String targetUri = toPart.resolveTarget(relationship_1);

                if (ctx.exportContext.getPackageWriter().getPart(targetUri) != null)
                    targetUri = PathUtil.makeUniqueName(targetUri, ClassId.newId().toString() + PathUtil.getExtension(targetUri));

                PartHandle sourcePart = NodeUtils.getOrNull(sources, relationship_1.getId());
                PartHandle part = new PartHandle(targetUri, sourcePart.getContentType());
                part.setStream(sourcePart.getStream());
                ctx.exportContext.getPackageWriter().registerPart(part);

                String value = PackageWriter.getRelativePath(toPart.getName(), targetUri);
                toPart.getRelationships().addRelationshipWithId(relationship_1.getId(),  relationship_1.getRelationshipType(), value,  relationship_1.isExternal());
            }
        }
    }

    final ObjectStack<String> getParagraphTags(Paragraph paragraph)
    {
        ObjectStack tags = NodeUtils.getOrNull(paragraphTags, paragraph);

        if (tags == null)
            paragraphTags.put(paragraph, tags = new ObjectStack());

        return tags;
    }

    private void writeDateField(SpecialChar specialChar) throws Exception
    {
        if (specialChar != null)
            MessageFormatter.contains(specialChar.getText(), ControlChar.NON_BREAKING_HYPHEN);

        RunAttrCollection trackedPr = specialChar.getRunProperties();
        visitFieldStart(new FieldStart(getDocument(), (RunAttrCollection)trackedPr.deepClone(), 31));
        String datePicture = IntParser.getDatePicture();
        runWriter.writeInline(new Run(getDocument(), "date \\@ \"" + datePicture + "\"", (RunAttrCollection)trackedPr.deepClone()));
        visitFieldSeparator(new FieldSeparator(getDocument(), (RunAttrCollection)specialChar.getRunProperties().deepClone(), 31));
        visitFieldEnd(new FieldEnd(getDocument(), (RunAttrCollection)trackedPr.deepClone(), 31, true));
    }

    private void writeDisplacedAttribute(DisplacedByCustomXmlAware rangeStart)
    {
        if (rangeStart.getDisplacedByCustomXml() == 2)
            return;

        writer.writeAttributeIfNotEmpty("w:displacedByCustomXml", DocumentSettingsMapper.formatNavigationDirection(rangeStart.getDisplacedByCustomXml()));
    }

    private void writeMarkerElement(Node marker, String tagName)
    {
        writer.writeStartElement(tagName);
        writer.writeIntAttribute("w:id", mapNoteId(((IdHolder) marker).getIdInternal()));
        writeDisplacedAttribute((DisplacedByCustomXmlAware) marker);
        writer.closeElementNamed(tagName);
    }

    /*// ~~~~~~~~~ PROPERTIES ~~~~~~~~~ */

    final XmlWriter getCurrentWriter() { return writer; }

    final PartHandle getMainPart() { return mainPart; }

    final boolean isInFieldResult() { return fieldHandler.isInField(); }

    @Override
    public final boolean isTitleAlwaysWritten() { return fieldHandler.hasFields(); }

    final Section getCurrentSection() { return currentSection; }

    final PackageWriter getPackage() { return exportContext.getPackageWriter(); }

    final OoxmlSaveOptions getSaveOptions() { return (OoxmlSaveOptions) exportContext.getRequest().saveOptions; }

    final OoxmlNamespaces getNameProvider() { return exportContext.getStrictOptions(); }

    final OoxmlNamespaces getContentTypes() { return exportContext.getStrictOptions(); }

    protected final DocumentSaver getContext() { return exportContext; }

    final IndexedList<Paragraph> getParagraphSet() { return paragraphSet; }

    final int getCompatibilityMode()
    {
        Document document = exportContext.getDocument();
        return document.getComplianceInfo() != null ? document.getComplianceInfo().getVersion() : 0;
    }

    private IdMap bookmarkIds = new IdMap(false);
    private IntMap noteIdMap = new IntMap();
    private ObjectStack<XmlWriter> writerStack = new ObjectStack();
    private XmlWriter writer;
    private PartHandle mainPart;
    private CommentsWriter commentWriter;
    private FootnoteWriter footnoteWriter;
    private FootnoteWriter endnoteWriter;
    private int revisionCounter;
    private Paragraph lastParagraph;
    private Section currentSection;
    private int headerCounter;
    private int footerCounter;
    private IdMap2<String> shapeNameMap;
    private IndexedList<Paragraph> paragraphSet = new IndexedList();
    private IWarningCallback warningCallback;

    private int fallbackDepth;
    private ShapeBase currentShape;
    private DocumentSaver exportContext;
    private DocumentBase document;
    private StyleIdAssigner styleMap;
    private RunWriter runWriter;
    private FieldXmlWriter fieldHandler;
    private ObjectStack<Shape> shapeStack = new ObjectStack();
    private HashMap<Paragraph, ObjectStack<String>> paragraphTags = new HashMap();
}
