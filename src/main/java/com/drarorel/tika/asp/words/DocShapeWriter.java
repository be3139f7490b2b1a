/*
 * Writes shapes into the binary document stream as the document visitor reaches them. The visit
 * methods route each shape by inline or floating placement and by shape type into field wrappers
 * (hyperlink, INCLUDEPICTURE, SHAPE, linked or embedded object). Each wrapper surrounds a shared
 * writer that emits a placeholder character followed by a shape record with its OfficeArt data.
 * Shapes with child nodes open a textbox subdocument range at start and close it at end, so their
 * children are written between visitShapeStart and visitShapeEnd. Top-level floating shapes are
 * also registered with a DrawingManager and anchored in the text.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class DocShapeWriter
{

    /**
     * The shared writer that owns the output stream, the field state and the current subdocument;
     * every write goes through it.
     */
    private DocumentWriter docWriter;
    /**
     * Collects floating shapes for each subdocument; exposed by getShapeRangeWriter.
     */
    private DrawingManager shapeRangeWriter;

    DocShapeWriter(DocumentWriter writer)
    {
        this.docWriter = writer;
        this.shapeRangeWriter = new DrawingManager(this.docWriter.getDocument(), null);
    }

    final int visitGroupShapeStart(GroupShape groupShape) throws Exception
    {
        this.writeShape(groupShape);
        return getDefaultResult();
    }

    /**
     * Every visit method returns this value, 0.
     */
    static int getDefaultResult()
    {
        return 0;
    }

    final int visitShapeStart(Shape shape) throws Exception
    {
        this.writeShape(shape);
        // Only shapes with children get a textbox range, and visitShapeEnd tests the same
        // condition so that each range opened here is closed.
        if (shape.hasChildNodes())
        {
            this.writeTextBox(shape);
        }

        return getDefaultResult();
    }

    final int visitShapeEnd(Shape shape) throws Exception
    {
        if (shape.hasChildNodes())
        {
            this.writeShapeParagraph(shape);
        }

        return getDefaultResult();
    }

    /**
     * Registers a textbox subdocument entry and gives the shape, or its linked chain of shapes, a
     * textbox id. The range opened here stays open until writeShapeParagraph calls endRange.
     */
    private void writeTextBox(ShapeBase shapeEntity)
    {
        this.docWriter.beginRange(CellIndex.toTextBoxSubdocumentType(this.docWriter.getCurrentSubdoc()));
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.type = 1;
        objectInfo.width = -1;
        objectInfo.height = shapeEntity.getId();
        int textboxId = this.docWriter.addSubdocFlag(objectInfo);
        TriplePropertyRecord triplePropertyRecord = new TriplePropertyRecord();
        triplePropertyRecord.count = textboxId;
        this.docWriter.addSubdocMarker(triplePropertyRecord);


        // 32767 is the largest signed 16-bit value. Past it the textbox is still written and only
        // a warning is issued.
        if (textboxId > 32767)
        {
            this.docWriter.warnNotSupported("Too many textboxes, document can have problem while opened in MS Word.");
        }

        int stru = DocBinaryUtil.toTextBoxId(textboxId);
        if (shapeEntity.isSpecialShape())
        {
            ((Shape) shapeEntity).getOleFormat().setTextBoxId(stru);
        } else
        {
            // Follows the shapes linked by getOutlineAttr through the request's shapeIds map until
            // that attribute is 0, giving each shape the next id. Starting at 7, three linked
            // shapes get 7, 8 and 9.
            int nextShapeId;
            for (; shapeEntity != null;
                 shapeEntity = (nextShapeId = shapeEntity.getOutlineAttr()) != 0 ? this.docWriter.getRequest().shapeIds.get(nextShapeId) : null)
            {
                shapeEntity.setFillTypeAttr(stru++);
            }
        }
    }


    /**
     * Writes one empty paragraph to end the textbox text, then closes the range opened by
     * writeTextBox, so it must run after the shape's children.
     */
    private void writeShapeParagraph(Shape shapeEntity) throws Exception
    {
        Paragraph paragraph = new Paragraph(shapeEntity.getDocument());
        paragraph.accept(this.docWriter);
        this.docWriter.endRange();
    }

    private void writeShape(ShapeBase shapeEntity) throws Exception
    {
        if (shapeEntity.isInline())
        {
            this.writeInlineShape(shapeEntity);
        } else
        {
            this.writeFloatingShape(shapeEntity);
        }

    }

    /**
     * Types -2 and 75 go through writeHyperlinkShape, and 201 is written as a control object. Any
     * other type becomes a SHAPE field or bare shape content, depending on isPlainShape.
     */
    private void writeInlineShape(ShapeBase shape) throws Exception
    {
        shape.isInline();

        switch (shape.getShapeType())
        {
            case -2:
            case 75:
                this.writeHyperlinkShape((Shape) shape);
                break;

            case 201:
                this.writeOleObject((Shape) shape);
                break;

            default:
                if (shape.isPlainShape())
                {
                    this.writeShapeField(shape);
                }
                else
                {
                    this.writeShapeContent(shape);
                }
        }

    }

    private void writeHyperlinkShape(Shape shape) throws Exception
    {
        shape.isInline();

        if (!shape.isImage())
        {
            shape.isPlaceholderType();
        }

        // The field start and separator are written only for a non-empty link. The end test below
        // repeats the check so that field start and end stay paired.
        if (StringUtil2.isNotEmpty(shape.getHRef()))
        {
            this.docWriter.writeFieldStart(88, defaultRunProps);
            String hyperlinkAddress = StringUtil.getAddress(shape.getHRef());
            String hyperlinkSubAddress = StringUtil.getSubAddress(shape.getHRef());
            HyperlinkSpec hyperlinkSpec =
                    new HyperlinkSpec(hyperlinkAddress, hyperlinkSubAddress, shape.getScreenTip(), shape.getTarget());
            this.docWriter.writeText(hyperlinkSpec.toString(), defaultRunProps);
            this.docWriter.writeFieldSeparator(defaultRunProps);
        }

        // Type 75 goes to writePicture; the other type routed here, -2, goes to writeOleObject.
        if (shape.getShapeType() == 75)
        {
            this.writePicture(shape);
        }else
        {
            this.writeOleObject(shape);
        }

        if (StringUtil2.isNotEmpty(shape.getHRef()))
        {
            this.docWriter.writeFieldEnd(88, defaultRunProps, true);
        }
    }

    private void writePicture(Shape shape) throws Exception
    {
        shape.isInline();

        shape.isImage();

        // Linked images go through an INCLUDEPICTURE field; embedded ones are written directly.
        if (shape.getImageData().isLink())
        {
            this.writeIncludePicture(shape);
        }
        else
        {
            this.writeShapeContent(shape);
        }
    }

    private void writeIncludePicture(Shape shape) throws Exception
    {
        shape.isInline();

        shape.isImage();

        shape.getImageData().isLink();

        // When already inside a field, no INCLUDEPICTURE field is opened, and the end test below
        // skips the close in the same case.
        if (!this.docWriter.isInField())
        {
            this.docWriter.writeFieldStart(67, defaultRunProps);
            String includePictureSpec = MessageFormatter.format(" INCLUDEPICTURE {0} \\* MERGEFORMAT ", StyleUtils.quoteArgument(shape.getImageData().getSourceFullName()));
            if (shape.getImageData().isLinkOnly())
            {
                // Link-only images get the \d switch added to the field code.
                includePictureSpec = MessageFormatter.concat(includePictureSpec, "\\d ");
            }
            this.docWriter.writeText(includePictureSpec, defaultRunProps);
            this.docWriter.writeFieldSeparator(defaultRunProps);
        }

        this.writeShapeContent(shape);
        if (!this.docWriter.isInField())
        {
            this.docWriter.writeFieldEnd(67, defaultRunProps, true);
        }
    }

    private void writeShapeField(ShapeBase shape) throws Exception
    {
        shape.isInline();

        shape.isImage();

        RunAttrCollection runFmtProps = defaultRunProps;
        // The shared defaultRunProps is cloned before attributes 14 and 12 are copied in, so the
        // static instance stays unchanged for other shapes.
        if (shape.getRunAttrs().hasRevisions())
        {
            runFmtProps = (RunAttrCollection) defaultRunProps.deepClone();
            shape.getRunAttrs().copyAttrTo(runFmtProps, 14);
            shape.getRunAttrs().copyAttrTo(runFmtProps, 12);
        }

        this.docWriter.writeFieldStart(95, runFmtProps);
        this.docWriter.writeText(" SHAPE  \\* MERGEFORMAT ", runFmtProps);
        this.docWriter.writeFieldSeparator(runFmtProps);
        // The SHAPE field result holds the anchor followed by the shape content.
        this.writeShapeAnchor(shape);
        this.writeShapeContent(shape);
        this.docWriter.writeFieldEnd(95, runFmtProps, true);
    }

    private void writeOleObject(Shape shape) throws Exception
    {
        shape.isInline();

        shape.isSpecialShape();

        int fieldType;
        String fieldCode;
        switch (shape.getShapeType())
        {
            // Linked OLE data gets field type 56 with a code from LinkFieldSpec; otherwise it gets
            // 58 with an embed code built from the prog id.
            case -2:
                if (shape.getOleFormat().isLink())
                {
                    fieldType = 56;
                    fieldCode = LinkFieldSpec.buildCode(shape.getOleFormat());
                }
                else
                {
                    fieldType = 58;
                    fieldCode = EmbedSpec.buildCode(shape.getOleFormat().getProgId());
                }
                break;

            case 201:
                fieldType = 87;
                fieldCode = DocBinaryUtil.buildControlCode(shape.getOleFormat().getProgId());
                break;

            // Only types -2 and 201 are handled here, and any other type throws.
            default:
                throw new IllegalStateException("Unexpected shape type.");
        }
        this.docWriter.writeFieldStart(fieldType, defaultRunProps);
        this.docWriter.writeText(fieldCode, defaultRunProps);
        BookmarkRef bookmarkRef = shape.getOleFormat().getShapeObject();
        // The object separator carries the id of the shape object's bookmark, or 0 when there is
        // none.
        this.docWriter.writeObjectSeparator(defaultRunProps, bookmarkRef != null ? shape.getOleFormat().getShapeObject().getId() : 0);
        this.writeShapeContent(shape);
        this.docWriter.writeFieldEnd(fieldType, defaultRunProps, true);
    }

    /**
     * Emits a placeholder character whose properties hold the record's stream offset, then writes
     * the record itself.
     */
    private void writeShapeContent(ShapeBase shape) throws Exception {
        shape.isInline();

        InputSource stream = this.docWriter.getDataWriter().getBaseStream();
        LittleEndianWriter reader = this.docWriter.getDataWriter();
        int startRecordPos = (int) stream.position();
        CharacterGrpprlBuffer grpprl = new CharacterGrpprlBuffer();
        grpprl.special = true;
        grpprl.sequence = startRecordPos;
        // Plain shapes take the default run properties; other shapes keep their own.
        RunAttrCollection runFmtProps = shape.isPlainShape() ? defaultRunProps : shape.getRunAttrs();
        this.docWriter.appendText(ControlChar.START_OF_HEADING, runFmtProps, grpprl);
        ShapeRecord shapeRecord = new ShapeRecord(shape);
        shapeRecord.write(reader);
        // For link-only images the full source name is written right after the header and before
        // the OfficeArt data.
        if (shape.canHaveImage())
        {
            Shape imageShape = (Shape) shape;
            if (imageShape.getImageData().isLinkOnly())
            {
                NodeUtils.writeString(imageShape.getImageData().getSourceFullName(), Integer.MAX_VALUE, reader, false, false);
            }
        }

        OfficeArtShapeConverter.writeShape(shape, new OfficeArtOutput(reader, (DocSaveOptions) this.docWriter.getRequest().saveOptions));
        // For a record that starts at 100 and ends at 340, the header is rewritten with 240, and
        // the position returns to 340 for the next write.
        int endRecordPos = (int) stream.position();
        // 记录写完后回到开头，用实际长度重写记录头
        shapeRecord.headerVersion = endRecordPos - startRecordPos;
        stream.setPosition(startRecordPos);
        shapeRecord.write(reader);
        stream.setPosition(endRecordPos);
    }

    private void writeFloatingShape(ShapeBase shape) throws Exception
    {
        shape.isInline();
        // Only top-level floating shapes are anchored and registered with the DrawingManager.
        if (shape.isTopLevel())
        {
            this.writeShapeAnchor(shape);
        }

        // Special floating shapes are written as a textbox whose single paragraph holds the OLE
        // object field; other floating shapes write nothing more here.
        if (shape.isSpecialShape())
        {
            Shape oleShape = (Shape) shape;
            this.writeTextBox(oleShape);
            Paragraph paragraph = new Paragraph(shape.getDocument());
            this.docWriter.visitParagraphStart(paragraph);
            int oldWrapType = oleShape.getWrapType();
            // The wrap type is 0 only while the object is written and is restored afterwards, so
            // the shape node ends as it started.
            oleShape.setWrapType(0);
            this.writeOleObject(oleShape);
            oleShape.setWrapType(oldWrapType);
            this.docWriter.visitParagraphEnd(paragraph);
            this.writeShapeParagraph(oleShape);
        }
    }

    private void writeShapeAnchor(ShapeBase shape) throws Exception
    {
        shape.isTopLevel();

        // Registers the shape under the current subdocument's index and records its position
        // before the anchor character is emitted.
        this.shapeRangeWriter.addShape(shape, CellIndex.toSubdocumentIndex(this.docWriter.getCurrentSubdoc()));
        ShapePosition drawingRecord = new ShapePosition(shape);
        this.docWriter.addSubdocBoundary(drawingRecord);
        // Character 8 anchors a floating drawing object in the text.
        this.docWriter.appendText(String.valueOf((char) 8), shape.getRunAttrs(), DocumentWriter.specialCharProps);
    }

    final DrawingManager getShapeRangeWriter()
    {
        return this.shapeRangeWriter;
    }

    /**
     * Shared run properties for field and placeholder characters; writeShapeField clones them
     * before changing any attribute.
     */
    private static RunAttrCollection defaultRunProps = new RunAttrCollection();
}
