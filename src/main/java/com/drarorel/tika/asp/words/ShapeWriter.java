/*
 * Writes document shapes as RTF, choosing per shape between inline output (picture shapes,
 * INCLUDEPICTURE or SHAPE fields, plain picture output) and floating \shp groups. Output for one
 * shape is split across two calls: writeShapeElement opens groups and writes properties, and
 * writeShapeContent closes them. Between the two calls, the \shptxt group stays open for the
 * shape's text whenever hasShapeContent is true. writeShapeGroups numbers chains of linked shapes
 * beforehand, using a counter kept across calls. The shared RtfWriterContext supplies the token
 * writer, the field writer and the save options.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ShapeWriter {
    ShapeWriter(RtfWriterContext context) {
        this.context = context;
        this.shapeAttributeWriter = new RtfShapeWriter(context);

        // Chain numbering starts at zero and is turned into an id by NodeUtils.toChainId for each
        // chain.
        this.shapeGroupIndex = 0;
    }

    private RtfWriterContext context;
    private RtfShapeWriter shapeAttributeWriter;

    /**
     * Counts chains numbered so far; it is never reset, so a second writeShapeGroups call
     * continues the numbering.
     */
    private int shapeGroupIndex;

    /**
     * Copies the id map into an IntKeyMap first, then numbers only the shapes that pass
     * hasShapeContent, so groups and empty non-special shapes get no chain number.
     */
    final void writeShapeGroups(RtfWriterContext context) {
        IntKeyMap<Object> collected = new IntKeyMap<Object>();
        IdMap2<ShapeBase> idMap = context.getDocumentHolder().shapeIds;
        IdMap2.GlyphCursor<ShapeBase> entries = idMap.cursor();
        while (entries.moveNext()) {
            collected.add(entries.getKey(), entries.getValue());
        }

        for (int index = 0; index < collected.getCount(); index++) {
            ShapeBase shape = (ShapeBase) collected.getValueAt(index);
            if (hasShapeContent(shape)) {
                assignShapeIds(shape);
            }
        }
    }

    /**
     * For inline shapes the packed size is unpacked into points before writing. Top-level shapes
     * first have it passed through rotateBits with their rotation. The low 32 bits hold the width
     * as raw float bits; for example, 0x42C80000 gives a width of 100.0.
     */
    final void writeShapeElement(ShapeBase ShapeBase) throws Exception {
        if (ShapeBase.isInline()) {
            long size = ShapeBase.getSizePacked();
            if (ShapeBase.isTopLevel()) {
                size = ShapeRecord.rotateBits(size, ShapeBase.getRotation());
            }

            ShapeBase.setHeightPoints(FloatUtil.unpackY(size));
            ShapeBase.setWidthPoints(Float.intBitsToFloat((int) size));

            writeShapeByType(ShapeBase);
        } else {
            writeFloatingShape(ShapeBase);
        }
    }

    /**
     * Must follow writeShapeElement for the same shape, because it closes the groups and fields
     * that call left open.
     */
    final void writeShapeContent(ShapeBase ShapeBase) throws Exception {
        if (ShapeBase.isInline()) {
            writeInlineShapeByType(ShapeBase);
        } else {
            writeFloatingShapeEnd(ShapeBase);
        }
    }

    /**
     * Used for the background shape: properties are written with the background flag and closed at
     * once, with no anchor group around them.
     */
    final void writeShapeWithResult(ShapeBase ShapeBase) throws Exception {
        writeShapeProperties(ShapeBase, true);
        writeShapeResult(ShapeBase);
    }

    /**
     * Types -2 and 75 go through writePictureShape, and 201 is written whole by NodeUtils. Any
     * other plain shape opens a SHAPE field that stays open for writeInlineShapeObject; the rest
     * are written as a picture only.
     */
    private void writeShapeByType(ShapeBase ShapeBase) throws Exception {
        switch (ShapeBase.getShapeType()) {
            case -2: 
            case 75: 
                writePictureShape((Shape) ShapeBase);
                break;
            case 201: 
                NodeUtils.writeShapeNode(context, (Shape) ShapeBase);
                break;
            default: 
                if (ShapeBase.isPlainShape()) {
                    writeShapeField(ShapeBase);
                } else {
                    PictureRtfWriter writer = new PictureRtfWriter(context, ShapeBase);
                    writer.write(true, false, 255);
                }
                break;
        }
    }

    /**
     * Picture types and 201 were finished in the first call, so only plain shapes have a SHAPE
     * field left to close here.
     */
    private void writeInlineShapeByType(ShapeBase ShapeBase) throws Exception {
        switch (ShapeBase.getShapeType()) {
            case -2: 
            case 75: 
            case 201: 
                break;
            default: 
                if (ShapeBase.isPlainShape()) {
                    writeInlineShapeObject(ShapeBase);
                }
                break;
        }
    }

    /**
     * Special shapes are written completely by writeTextBoxShape, which is why
     * writeFloatingShapeEnd skips them.
     */
    private void writeFloatingShape(ShapeBase ShapeBase) throws Exception {
        if (ShapeBase.isSpecialShape()) {
            writeTextBoxShape((Shape) ShapeBase);
        } else {
            writeShapeAnchor(ShapeBase);
            writeShapeProperties(ShapeBase, false);
        }
    }

    private void writeFloatingShapeEnd(ShapeBase ShapeBase) throws Exception {
        if (!ShapeBase.isSpecialShape()) {
            writeShapeResult(ShapeBase);
            endTopLevelShape(ShapeBase);
        }
    }

    private void writePictureShape(Shape Shape) throws Exception {
        // Sanity checks only; the results are not used.
        Shape.isInline();
        if (!Shape.isImage()) {
            Shape.isPlaceholderType();
        }

        // A shape with an HRef is wrapped in a field built from HyperlinkSpec. The same non-empty
        // test below closes that field, so opening and closing stay paired.
        if (StringUtil2.isNotEmpty(Shape.getHRef())) {
            HyperlinkSpec hyperlinkSpec = new HyperlinkSpec(StringUtil.getAddress(Shape
                    .getHRef()), StringUtil.getSubAddress(Shape.getHRef()), Shape.getScreenTip(),
                    Shape.getTarget());
            context.getTableContext().writeField(hyperlinkSpec.toString(),
                    NodeUtils.getRunProperties((MarkerNode) Shape, 0), false);
            context.getTableContext().beginFieldResult();
        }

        // Only type 75 goes through image data; type -2 is handed to NodeUtils.
        if (Shape.getShapeType() == 75) {
            if (Shape.getImageData().isLink()) {
                writeLinkedPicture(Shape);
            } else {
                writeEmbeddedPicture(Shape);
            }
        } else {
            NodeUtils.writeShapeNode(context, Shape);
        }

        if (StringUtil2.isNotEmpty(Shape.getHRef())) {
            context.getTableContext().endField(true);
        }
    }

    private void writeLinkedPicture(Shape Shape) throws Exception {
        // Sanity checks only; the results are not used.
        Shape.isInline();
        Shape.isImage();
        Shape.getImageData().isLink();

        // The INCLUDEPICTURE field is opened only outside a paragraph, and the same test closes
        // it. Link-only images get the \d switch, and writeImageData writes nothing for them, so
        // the field result holds just the anchor group.
        if (!context.isInParagraph()) {
            String instruction = MessageFormatter.format(
                    " INCLUDEPICTURE {0} \\* MERGEFORMAT ", StyleUtils.quoteArgument(Shape.getImageData().getSourceFullName()));
            if (Shape.getImageData().isLinkOnly()) {
                instruction = MessageFormatter.concat(instruction, "\\d ");
            }

            context.getTableContext().writeField(instruction,
                    NodeUtils.getRunProperties((MarkerNode) Shape, 0), false);
            context.getTableContext().beginFieldResult();
        }

        writeShapeAnchor(Shape);
        writeImageData(Shape);
        endTopLevelShape(Shape);

        if (!context.isInParagraph()) {
            context.getTableContext().endField(true);
        }
    }

    private void writeEmbeddedPicture(Shape Shape) throws Exception {
        writeShapeAnchor(Shape);
        writeImageData(Shape);
        endTopLevelShape(Shape);
    }

    /**
     * Link-only images have no stored data to write, so nothing is emitted.
     */
    final void writeImageData(Shape Shape) throws Exception {
        if (Shape.getImageData().isLinkOnly()) {
            return;
        }

        Shape shape = Shape;
        // With WMF saving on, the conversion runs on a clone from deepClone rather than on the
        // passed shape.
        if (context.getSaveOptions().getSaveImagesAsWmf()) {
            shape = (Shape) shape.deepClone(false);
            convertImageToWmf(shape);
        }

        PictureRtfWriter writer = new PictureRtfWriter(context, shape);
        // Image types 2, 3 and 7 are written bare. Every other type is wrapped in a \*\shppict
        // destination. When exporting for old readers, a \nonshppict group with the alternate
        // picture output follows it.
        switch (shape.getImageData().getImageType()) {
            case 2: 
            case 3: 
            case 7: 
                writer.write(true, false, 255);
                return;
            default: 
                RtfTokenWriter rtfWriter = context.getWriter();
                rtfWriter.writeGroupedControlWord("\\*\\shppict");
                writer.write(true, false, 255);
                rtfWriter.closeGroupFromEnd();

                if (context.getSaveOptions().getExportImagesForOldReaders()) {
                    rtfWriter.writeGroupedControlWord("\\nonshppict");
                    writer.write(false, true, 255);
                    rtfWriter.closeGroupFromEnd();
                }
                break;
        }
    }

    /**
     * Loads the image bytes into a Bitmap, saves it with format 7 into a buffer, converts those
     * bytes with ImageUtils.convertToWmf and replaces the shape's image buffer. The finally blocks
     * dispose the bitmap and close the buffer even when a step throws, and the exception still
     * propagates.
     */
    private static void convertImageToWmf(Shape Shape) throws Exception {
        ByteBuffer2 dst = new ByteBuffer2();
        try {
            Bitmap gm = new Bitmap(Shape.getImageData().getImageBytes());
            try {
                gm.save(dst, 7);
                byte[] bytes = ImageUtils.convertToWmf(dst.toByteArray());
                Shape.getImageData().setImageBuffer(new ByteBuffer2(bytes));
            } finally {
                gm.dispose();
            }
        } finally {
            dst.close();
        }
    }

    /**
     * Writes the whole shape, including its node content, in one call, so nothing remains for the
     * closing call.
     */
    private void writeTextBoxShape(Shape Shape) throws Exception {
        // Sanity checks only; the results are not used.
        Shape.isInline();
        Shape.isSpecialShape();
        writeShapeAnchor(Shape);
        writeShapeProperties(Shape, false);
        NodeUtils.writeShapeNode(context, Shape);
        writeShapeResult(Shape);
        endTopLevelShape(Shape);
    }

    /**
     * Leaves the field result, the anchor group and the shape groups open; writeInlineShapeObject
     * closes all of them.
     */
    private void writeShapeField(ShapeBase ShapeBase) throws Exception {
        context.getTableContext().writeField(" SHAPE  \\* MERGEFORMAT ",
                NodeUtils.getRunProperties(ShapeBase, 0), true);
        context.getTableContext().beginFieldResult();
        writeShapeAnchor(ShapeBase);
        writeShapeProperties(ShapeBase, false);
    }

    /**
     * Closes the shape groups and anchor, then writes a second anchored copy as a picture, then
     * ends the SHAPE field. The field result therefore holds the shape followed by its picture.
     */
    private void writeInlineShapeObject(ShapeBase ShapeBase) throws Exception {
        writeShapeResult(ShapeBase);
        endTopLevelShape(ShapeBase);

        writeShapeAnchor(ShapeBase);
        PictureRtfWriter writer = PictureRtfWriter.create(context, ShapeBase);
        writer.write(true, false, 255);
        endTopLevelShape(ShapeBase);

        context.getTableContext().endField(true);
    }

    /**
     * Opens \shp, or \shpgrp for groups, then \*\shpinst. \shptxt is opened only when
     * hasShapeContent holds, and writeShapeResult uses the same test to close it, keeping the
     * group count balanced.
     */
    private void writeShapeProperties(ShapeBase ShapeBase, boolean isBackground)
            throws Exception {
        RtfTokenWriter writer = context.getWriter();

        writer.writeGroupedControlWord(ShapeBase.isGroup() ? "\\shpgrp" : "\\shp");
        writer.writeGroupedControlWord("\\*\\shpinst");

        if (isBackground) {
            shapeAttributeWriter.writeBackground(ShapeBase);
        } else {
            shapeAttributeWriter.writeShape(ShapeBase, context.isInTable());
        }

        if (hasShapeContent(ShapeBase)) {
            writer.writeGroupedControlWord("\\shptxt");
        }
    }

    /**
     * Numbers a chain of shapes linked through getOutlineAttr, stopping at 0. For example, with
     * the counter at 0 and three linked shapes, they get toChainId(0), then one more, then two
     * more.
     */
    private void assignShapeIds(ShapeBase ShapeBase) {
        int controlIndex = NodeUtils.toChainId(shapeGroupIndex);

        // Follows the chain of linked shapes and numbers each one.
        int nextId;
        for (ShapeBase shape = ShapeBase; shape != null; shape = (nextId = shape.getOutlineAttr()) != 0
                ? (Shape) context.getDocumentHolder().shapeIds.get(nextId)
                : null) {
            shape.setFillTypeAttr(controlIndex++);
        }

        shapeGroupIndex++;
    }

    /**
     * Closes \shptxt when it was opened, then \*\shpinst. It may add a \shprslt group holding a
     * picture between \par words. The final close ends the \shp or \shpgrp group.
     */
    private void writeShapeResult(ShapeBase ShapeBase) throws Exception {
        RtfTokenWriter writer = context.getWriter();

        if (hasShapeContent(ShapeBase)) {
            writer.closeGroupFromEnd(); 
        }

        writer.closeGroupFromEnd(); 

        if (context.getSaveOptions().getExportImagesForOldReaders()
                && ShapeBase.canHaveImage()) {
            writer.writeGroupedControlWord("\\shprslt");

            writer.writeControlWord("\\par");
            writer.writeControlWord("\\pard");

            PictureRtfWriter pictureWriter = new PictureRtfWriter(context, ShapeBase);
            pictureWriter.write(false, true, 255);

            writer.writeControlWord("\\par");
            writer.closeGroupFromEnd(); 
        }

        writer.closeGroupFromEnd(); 
    }

    /**
     * Only top-level shapes get an enclosing group carrying run properties; endTopLevelShape
     * closes it under the same test.
     */
    private void writeShapeAnchor(ShapeBase ShapeBase) throws Exception {
        if (ShapeBase.isTopLevel()) {
            context.getWriter().openGroup();
            context.getBookmarkContext().writeRunProperties(NodeUtils.getRunProperties(ShapeBase, 0), true);
        }
    }

    private void endTopLevelShape(ShapeBase ShapeBase) throws Exception {
        if (ShapeBase.isTopLevel()) {
            context.getWriter().closeGroup();
        }
    }

    /**
     * Groups never count as having content, even when they have child nodes.
     */
    private static boolean hasShapeContent(ShapeBase ShapeBase) {
        return !ShapeBase.isGroup()
                && (ShapeBase.hasChildNodes() || ShapeBase.isSpecialShape());
    }
}
