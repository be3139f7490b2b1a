/*
 * Prepares the shapes of one document for saving while a document visitor walks them. begin must
 * run first: it sets the bookmark tracker and the textbox linker that later calls use, and it
 * converts the background shape. Each shape and group shape node then passes through visitShape or
 * visitGroupShape and the matching End call. These return 1 when the node was removed or replaced
 * and 0 otherwise. Markup-language-0 shapes take a lighter base path, and all others are
 * normalized, registered and placed. After the walk, finishLists and finish relink textboxes,
 * assign ids and merge linked textbox chains, using state gathered during the visits.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

/** Prepares shapes and group shapes of a document for saving. */
final class ShapeProcessor {
    private DocumentShapeState exportContext;
    /**
     * Raw ids of the signature lines seen so far in this document, used to detect a repeated
     * SignatureLine id across shapes.
     */
    private ObjectSet<ClassId> signatureIds = new ObjectSet<>();
    private ShapeIdAssigner shapeIdAssigner;
    private ImageDeduplicator imageDeduplicator;
    private BookmarkTracker bookmarkTracker;
    private TextboxLinkFixer textboxLinker;
    private ShapeTransformer transformer;
    private ShapeSaveConverter renderer;
    private DocumentVisitor visitor;
    /**
     * Set once any visited shape with an offset is a textbox whose vertical anchor is not 0; read
     * only by processShapeChains to warn for formats that cannot keep it.
     */
    private boolean hasVerticalTextbox;
    /**
     * Bit flags tested with hasOption; the code here checks only bit 1024.
     */
    private int options;

    /**
     * The id assigner and image deduplicator live for the whole save, while the bookmark tracker
     * and textbox linker stay null until begin is called.
     */
    ShapeProcessor(DocumentShapeState exportContext, int options, ShapeSaveConverter renderer,  ShapeTransformer transformer, DocumentVisitor visitor) {
        this.exportContext = exportContext;
        this.options = options;
        this.renderer = renderer;
        this.transformer = transformer;
        this.visitor = visitor;
        shapeIdAssigner = new ShapeIdAssigner(exportContext);
        imageDeduplicator = new ImageDeduplicator();
    }

    final void begin(DocumentBase document, BookmarkTracker bookmarkTracker) throws Exception {
        this.bookmarkTracker = bookmarkTracker;
        // A fresh linker for each begin, so chains registered for one document are not mixed with
        // an earlier one.
        textboxLinker = new TextboxLinkFixer();
        addBackground(document);
    }

    /** Converts the background shape of the document and sets its fill and stroke. */
    private void addBackground(DocumentBase document)
            throws Exception {
        Shape shape;
        if ((shape = document.getBackgroundShape()) == null)
            return;

        Shape shapeBase;
        (shapeBase = this.renderer.convertShape(document, shape)).setId(1025);
        // For markup language 0 the shape data is treated as a HeaderFooterHolder, and its fill
        // format is pointed back at the converted shape.
        if (shapeBase.getMarkupLanguage() == 0 && ((HeaderFooterHolder) (shapeBase.getShapeData())).getFillFormat() != null)
            ((HeaderFooterHolder) (shapeBase.getShapeData())).getFillFormat().setShape(shapeBase);

        // The background is forced to be filled with no stroke (weight 0) and no flip, whatever
        // the source shape had.
        shapeBase.setFilled(true);
        shapeBase.setStrokeWeight(0.0);
        shapeBase.setStroked(false);
        shapeBase.setFlipOrientation(0);
    }

    /**
     * Order matters: lists are processed, then textbox links are restored, then the renderer is
     * finished; the linker comes from begin.
     */
    final void finishLists(DocumentBase document)
            throws Exception {
        this.renderer.processLists(document.getLists());
        this.textboxLinker.relinkTextboxes();
        this.renderer.finish();
    }

    final int visitShape(Shape shape, int evaluationPurpose, boolean needsStandardShape) throws Exception {
        if (shape.isType201())
            convertRadioButton(shape);

        fillImageShape(shape);
        SignatureLine signatureLine;
        if ((signatureLine = shape.getSignatureLine()) != null) {
            // A repeated id is replaced by a newly generated one and a warning names both ids in
            // "B" format, upper case; the replacement id is not added to the set.
            if (signatureIds.contains(signatureLine.getRawId())) {
                ClassId prevId = signatureLine.getRawId();
                signatureLine.setRawId(ClassId.newId());
                com.drarorel.tika.asp.words.NodeUtils.warning(getWarningCallback(), 268435456, 4,
                        "The value {0} of SignatureLine.Id is not unique and was replaced with {1}.",
                        new Object[]{prevId.format("B").toUpperCase(), signatureLine.getRawId().format("B").toUpperCase()});
            } else
                signatureIds.add(signatureLine.getRawId());

            // Only unsigned signature lines get their image regenerated, so a signed line keeps
            // the image that goes with its signature.
            if (!signatureLine.isSigned()) {
                signatureLine.refreshImage();
            }
        }

        ShapeIdAssigner.resetShapeId(shape);

        // Markup-language-0 shapes leave here for the base path and skip math conversion, chart
        // conversion and the full preparation below.
        if (shape.getMarkupLanguage() == 0)
            return visitBaseShape(shape, evaluationPurpose, needsStandardShape);

        convertMath(shape);

        // The shape may have been removed while converting math.
        if (shape.getParentNode() == null)
            return 1;

        // The renderer may detach the shape; in that case visiting stops with 1 so no detached
        // node is prepared.
        if (this.renderer.shouldRender(shape, needsStandardShape)) {
            if (shape.getParentNode() == null)
                return 1;
        }

        // An ODF chart is turned into DrawingML only for a top-level shape saved with OOXML
        // options at a non-zero compatibility level; the replacement is visited separately.
        if (isOdfChart(shape) && isTopLevelDmlSave(shape)) {
            convertChart(shape);
            return 1;
        }

        // The shape is treated as a composite here, so a shape whose last significant child is
        // neither a paragraph nor a structured document tag gets a trailing paragraph.
        ensureParagraph(shape);
        prepareShape((ShapeBase) shape, evaluationPurpose, needsStandardShape);
        // Runs after preparation so the vertical-anchor flag reflects the shape as it will be
        // saved.
        updateVerticalAnchor(shape);
        return 0;
    }

    private void convertChart(Shape shape)
            throws Exception {
        ShapeBase walkResult;
        // The transformed shape takes the attributes of the original before the original is
        // removed, and is then walked by the same visitor, so it goes through visitShape itself.
        NodeUtils.copyAttributes(walkResult = this.transformer.transform(shape), shape);
        shape.remove();
        warn(65536, 4, "Open Document Format chart will be converted to DrawingML.");
        walkResult.accept(visitor);
    }

    private boolean isTopLevelDmlSave(Shape shape) {
        // All three conditions are needed: top level, OOXML save options, and a compatibility
        // level other than 0.
        if (shape.isTopLevel() && this.exportContext.saveOptions instanceof OoxmlSaveOptions && this.exportContext.getCompatibilityLevel() != 0)
            return true;

        return false;
    }

    /** Warns that IsLayoutInCell has no effect for a DML shape placed in a table cell. */
    private void warnLayoutInCell(ShapeBase shape) {
        // The warning needs all of these: format group A, an MSW version above 14, markup language
        // 0, a place inside a table cell, and IsLayoutInCell turned off.
        if (this.exportContext.isFormatGroupA() && this.exportContext.document.getCompatibilityOptions().getMswVersion() > 14 && shape.getMarkupLanguage() == 0 && isInTableCell(shape) && !shape.isLayoutInCell()) {
            warn(268435456, 17,
                    "Value of the IsLayoutInCell property has no effect for DML shapes if a document is optimized for the version 2013 or higher.");
        }
    }

    /** Replaces the image of a radio button control with its checked or unchecked icon. */
    private static void convertRadioButton(Shape shape)
            throws Exception {
        OleObjectExtractor oleObject;
        OleControl control;
        CheckBoxInput checkBoxInput;
        // Takes the OLE object from shape attribute 4112, needs its storage to carry the fixed
        // class id shown, and needs the control built from that storage to be a CheckBoxInput;
        // otherwise the shape is left alone.
        if ((oleObject = NodeUtils.castTo(shape.getShapeAttrs().get(4112), OleObjectExtractor.class)) != null
                && oleObject.getStorage() != null
                && "5512d118-5cc6-11cf-8d67-00aa00bdce1d".equals(oleObject.getStorage().getClassId().toString())
                && (checkBoxInput = NodeUtils.castTo(control = ControlFactory.createControl(oleObject.getStorage()), CheckBoxInput.class)) != null) {
            // The icon key depends only on the checked state, and the shape is resized to the
            // fixed 20.25 by 18.0 icon size.
            byte ibytes[] = OleEmbedding.getOleIcons().get(checkBoxInput.getChecked() ? "RadioChecked" : "RadioUnchecked");
            shape.getImageData().setImageBytes(ibytes);
            shape.setWidth(20.25);
            shape.setHeight(18.0);
        }
    }

    private static boolean isInTableCell(ShapeBase shape) {
        // A detached shape is never in a cell; otherwise the outer parent must be a paragraph that
        // reports being in a cell.
        if (shape.getParentNode() != null) {
            Paragraph p = NodeUtils.castTo(shape.getOuterParentNode(), Paragraph.class);
            if (p != null && p.isInCell()) {
                return true;
            }
        }

        return false;
    }

    private static void fillImageShape(Shape shape)
            throws Exception {
        // Only shape type 202 with image data and no fill image yet has its image moved into the
        // fill.
        if (shape.getShapeType() == 202 && shape.getImageData().hasImage() && shape.getFill().getImageBytes() == null)
            shape.convertImageToFill();
    }

    /** Restores the shape gradients when the shape has none set. */
    private void restoreGradients(ShapeBase shape) {
        // Only shape type 100 is affected.
        if (shape.getShapeType() != 100)
            return;

        QuadFlags[] gradients;
        Document walkResult;
        // Gradients are written only when attribute 343 is absent, the owner document is a
        // Document, its load format is recognized, and the save is not compound or WordML.
        if ((gradients = (QuadFlags[]) shape.fetchShapeAttr(343)) == null
                && (walkResult = NodeUtils.castTo(shape.getDocument(), Document.class)) != null) {
            if (FileFormatUtil.isRecognizedFormat(walkResult.getOriginalLoadFormat()) && !isCompoundSave())
                shape.setShapeAttr(343, ((Shape) shape).getShapeGradients());
        }
    }

    /** Stores the start and end points of a line shape computed from its layout size. */
    private static void storeShapePoints(ShapeBase shape) {
        if (shape.getShapeType() != 20)
            return;

        double shapePointsRaw[];
        // The picture-type and crop-mode attributes go in as the right and bottom extents; an
        // empty result, meaning fewer than two stored points, leaves attribute 325 as it is.
        if ((shapePointsRaw = computePoints(shape, 0.0, 0.0, shape.getPictureTypeAttr(), shape.getCropModeAttr())).length != 0) {
            // Example: points (0,5) and (7,0) with extents 3.4 and 2.6 give raw values {0, 2.6,
            // 3.4, 0}, stored as (0,3) and (3,0) after rounding.
            ShapePoint startPoint = new ShapePoint(DoubleUtil.roundToInt(shapePointsRaw[0]), DoubleUtil.roundToInt(shapePointsRaw[1]));
            ShapePoint endPoint = new ShapePoint(DoubleUtil.roundToInt(shapePointsRaw[2]), DoubleUtil.roundToInt(shapePointsRaw[3]));
            ShapePoint[] normalizedPoints = {startPoint, endPoint};
            shape.setShapeAttr(325, normalizedPoints);
        }
    }

    /**
     * leftIn and topIn are not read; each coordinate of the first two stored points becomes the
     * right or bottom extent when it is positive and 0.0 otherwise.
     */
    private static double[] computePoints(ShapeBase shape, double leftIn, double topIn, double rightIn, double bottomIn) {
        ShapePoint[] points;

        if ((points = (ShapePoint[]) shape.fetchShapeAttr(325)) != null && points.length >= 2) {
            return new double[]{points[0].getX().getValue() > 0 ? rightIn + 0.0 : 0.0,
                    points[0].getY().getValue() > 0 ? bottomIn + 0.0 : 0.0,
                    points[1].getX().getValue() > 0 ? rightIn + 0.0 : 0.0,
                    points[1].getY().getValue() > 0 ? bottomIn + 0.0 : 0.0};
        }

        return new double[0];
    }

    /** Appends an empty paragraph when the last significant child is neither of node type 8 nor 28. */
    private static void ensureParagraph(CompositeNode maybeBlankPlaceholder)
            throws Exception {
        Node walkResult;
        // A node with no significant child gets nothing appended.
        if ((walkResult = maybeBlankPlaceholder.getLastSignificantChild()) != null && walkResult.getNodeType() != NodeType.PARAGRAPH && walkResult.getNodeType() != NodeType.STRUCTURED_DOCUMENT_TAG) {
            maybeBlankPlaceholder.appendChild(new Paragraph(maybeBlankPlaceholder.getDocument()));
        }
    }

    final int visitShapeEnd(Shape shape) {
        // Only markup-language-0 shapes leave the bookmark tracker here, matching the enterShape
        // call made in visitBaseShape.
        return shape.getMarkupLanguage() == 0 ? this.endShape() : 0;
    }

    final int visitGroupShape(GroupShape groupShape, int evaluationPurpose, boolean needsStandardShape)
            throws Exception {
        // Group shapes of markup language 0 take the same base path as plain shapes.
        if (groupShape.getMarkupLanguage() == 0)
            return this.visitBaseShape(groupShape, evaluationPurpose, needsStandardShape);

        if (this.renderer.shouldRender(groupShape, needsStandardShape)) {
            // If the renderer detached the group, 1 stops the visit of its children.
            if (groupShape.getParentNode() == null)
                return 1;
        }

        // Remove blank group shapes.
        if (groupShape.hasNonBlankChild()) {
            this.prepareShape(groupShape, evaluationPurpose, needsStandardShape);
            return 0;
        }

        groupShape.remove();
        return 1;
    }

    /**
     * Emptiness is checked again at the end visit, after the children have been visited, and the
     * group is removed if none of its children is non-blank.
     */
    final int visitGroupShapeEnd(GroupShape groupShape) {
        if (groupShape.getMarkupLanguage() == 0)
            return this.endShape();
        else if (groupShape.hasNonBlankChild())
            return 0;

        groupShape.remove();
        return 1;
    }

    private void prepareShape(ShapeBase shape, int evaluationPurpose, boolean needsStandardShape)
            throws Exception {
        // Page-relative positions are applied first so the size and placement steps below work on
        // the final position.
        shape.applyPageRelativePositions();
        // Type 100 shapes and group shapes keep their size, and all other shapes are resized from
        // their content.
        if (shape.getShapeType() != 100 && shape.getNodeType() != NodeType.GROUP_SHAPE)
            shape.resetSizeFromContent();

        // The id assigner and the export context both record the shape before any image or OLE
        // work, and assignIds later relies on those registrations.
        this.shapeIdAssigner.register(shape, needsStandardShape);
        this.exportContext.addShape(shape, needsStandardShape);
        this.imageDeduplicator.processImages(shape);
        // A special shape is assumed to be a Shape here, since handleOle reads its OLE format.
        if (shape.isSpecialShape())
            this.handleOle((Shape) shape);

        // A type 100 shape without its own attribute 326 gets an empty path command array set
        // locally, so an inherited value is not used.
        if (shape.getShapeType() == 100 && shape.getShapeAttrs().getOwn(326) == null) {
            PathCommand emptyPathCommand[] = new PathCommand[0];
            shape.getShapeAttrs().setLocal(326, emptyPathCommand);
        }

        // With option 1024, attributes 385 and 448 are cleared when they hold the reference color.
        if (this.hasOption(1024)) {
            resetDefaultColor(shape.getShapeAttrs(), 385);
            resetDefaultColor(shape.getShapeAttrs(), 448);
        }

        this.convertPictureAttrs(shape);
        this.restoreGradients(shape);
        storeShapePoints(shape);
        clearTopOffset(shape);
        // Placement runs last, after attributes are set, because it may move the shape into
        // another paragraph or make it inline.
        this.placeFloatingShape(shape, evaluationPurpose);
    }

    /** Clears the top offset of top-level shapes of OOXML shape type 1. */
    private void clearTopOffset(ShapeBase shape) {
        // Only top-level shapes of a markup language other than 0 are affected, and only for
        // compound or WordML saves or with option 1024.
        if (shape.getMarkupLanguage() != 0 && shape.isTopLevel()) {
            if (this.isCompoundSave() || this.hasOption(1024)) {
                // Attribute 913 is read as an Integer; when it is 1 and the top is not zero,
                // attribute 4130 is set to 0.0.
                if (1 == ((Integer) (shape.fetchShapeAttr(913))).intValue() && !DoubleUtil.isZero(shape.getTop()))
                    shape.setShapeAttr(4130, 0.0);

                return;
            }
        }
    }

    /** Records whether the shape is a textbox with a non-top vertical anchor. */
    private void updateVerticalAnchor(ShapeBase shape) {
        // Once the flag is true, later shapes are not examined; a node that is not a Shape never
        // sets it.
        if (shape.hasOffset() && !this.hasVerticalTextbox) {
            Shape textboxShape = NodeUtils.castTo(shape, Shape.class);
            this.hasVerticalTextbox |= (textboxShape != null && textboxShape.getTextBox().getVerticalAnchor() != 0);
        }
    }

    private void convertMath(Shape shape) throws Exception {
        byte[] bytes;
        // The && binds tighter than ||, so ODT saves always replace the shape with math, and
        // format group A does so only above compatibility level 0.
        if (this.exportContext.isFormatGroupA() && this.exportContext.getCompatibilityLevel() > 0 || this.exportContext.saveOptions.getSaveFormat() == SaveFormat.ODT)
            OfficeMathConverter.replaceShapeWithMath(shape, this.getWarningCallback());
        else {
            bytes = OfficeMathConverter.getShapeBytes(shape);
            // The binary formats (DOC, DOT) keep the equation XML as a zero-terminated string.
            if (this.exportContext.isTextFormat() && bytes != null && bytes.length != 0) {
                // Append a terminating zero byte.
                if (bytes[bytes.length - 1] != 0) {
                    // Example: a 5-byte equation whose last byte is not zero is resized to 6 bytes
                    // and stored back in attribute 780; null or empty bytes, or bytes already
                    // ending in zero, leave the attribute unchanged.
                    byte[] extendedArray = ArrayUtil.resize(bytes, bytes.length + 1);
                    shape.getShapeAttrs().set(780, extendedArray);
                }
            }
        }
    }

    /** Replaces the attribute value with the default color when it equals the reference color. */
    private static void resetDefaultColor(PropertySource attrs, int attr) {
        // Compared by value against this fixed ARGB color; a missing attribute is left untouched
        // and a match becomes Color2.EMPTY, set locally.
        Color2 black = Color2.fromArgb(239, 17, 0, 0);
        if (attrs.containsKey(attr) && (Color2.areEqual((Color2) attrs.get(attr), black))) {
            attrs.setLocal(attr, Color2.EMPTY);
        }
    }

    private void convertPictureAttrs(ShapeBase shape)
            throws Exception {
        // Group shapes and other node types are skipped.
        if (shape.getNodeType() == NodeType.SHAPE) {
            Shape castedShape = (Shape) shape;

            // Only values set directly on the shape for attributes 4110 and 4111 are normalized,
            // so inherited values are left as they are.
            int[] sBgFixAttrs = {4110, 4111};

            for (int attr : sBgFixAttrs) {
                byte[] attrs;
                if ((attrs = (byte[]) shape.getDirectShapeAttr(attr)) != null) {
                    shape.setShapeAttr(attr, ShapeImage.normalizeImage(attrs));
                }
            }

            if (castedShape.isImageFixed()) {
                byte[] image = ShapeImage.normalizeImage(castedShape.getImageData().getImageBytes());
                castedShape.getImageData().setImageBytes(image);
                // With option 1024, a fixed image on a custom shape whose type is not 1 is moved
                // into the fill after being normalized.
                if (this.hasOption(1024) && castedShape.isCustomShape() && castedShape.getShapeType() != 1) {
                    castedShape.convertImageToFill();
                }
            }
        }
    }

    /** Registers the OLE storage of an OLE shape for saving. */
    private void handleOle(Shape shape)
            throws Exception {
        // An ODF chart with no preview image is transformed unless the target is ODT or OTT, which
        // keep the chart as is.
        if (isOdfChart(shape) && !shape.getImageData().hasImage() && this.exportContext.saveOptions.getSaveFormat() != SaveFormat.ODT && this.exportContext.saveOptions.getSaveFormat() != SaveFormat.OTT) {
            this.transformer.apply(shape);
        }

        SaveOptions options = this.exportContext.saveOptions;

        // Storage registration is done only for legacy compound saves; other formats return here.
        if (!this.exportContext.isLegacyCompound())
            return;

        ClassId classId = new ClassId(OleFileType.getClsidByProgId(shape.getOleFormat().getProgId()));
        // An unknown ProgId only triggers a warning; processing continues with the empty class id.
        if (ClassId.areEqual(classId, ClassId.EMPTY))
            warn(16777216, 4,
                    MessageFormatter.format("Unknown ProgId value '{0}'. This might cause inaccessible OLE embedding.", shape.getOleFormat().getProgId()));

        CompoundFile storage = null;
        OleObjectExtractor oleObject;
        WorksheetPart worksheet;
        // A worksheet object gets a new package only when the shape has no OLE data; otherwise it
        // warns, storage stays null and nothing is registered.
        if ((worksheet = NodeUtils.castTo(shape.getOleFormat().getShapeObject(), WorksheetPart.class)) != null) {
            if (!shape.hasOleData()) {
                storage = OleEmbedding.createPackage(shape.getOleFormat().getProgId(), worksheet, shape.getOleFormat().getOleIcon());
            } else {
                warn(1, 10,
                        "OOXML control is not supported in DOC and will be converted to image.");
            }
        } else {
            // The storage is taken whenever it exists, and its class id is filled from the ProgId
            // only when it is empty; a storage with its own class id is still registered below.
            if ((oleObject = NodeUtils.castTo(shape.getOleFormat().getShapeObject(), OleObjectExtractor.class)) != null && (storage = oleObject.getStorage()) != null && ClassId.areEqual(storage.getClassId(), ClassId.EMPTY)) {
                storage.setClassId(classId);
            }
        }

        if (storage != null) {
            this.exportContext.objectPool.addStorage(shape.getOleFormat().getShapeObject().getResourceKey(), storage);
            // Every storage goes into the object pool; OLE type 1 is also queued as pending, type
            // 3 marks the save as having unsupported OLE, and any type other than 1, 2 or 3
            // throws.
            switch (shape.getOleType()) {
                case 1:
                    this.exportContext.pendingShapes.addStorage(shape.getOleFormat().getShapeObject().getResourceKey(), storage);
                    return;
                case 2:
                    return;
                case 3:
                    this.exportContext.hasUnsupportedOle = true;
                    return;
                default:
                    throw new IllegalStateException("Unexpected OLE object type.");
            }
        }
    }

    private static boolean isOdfChart(Shape shape) {
        // A special shape counts as an ODF chart only when its ProgId matches this exact string.
        if (shape.isSpecialShape() && "opendocument.ChartDocument.1".equals(shape.getOleFormat().getProgId())) {
            return true;
        }
        return false;
    }

    /** Moves a floating shape of an unexpected story to the main story or makes it inline. */
    private void placeFloatingShape(ShapeBase shape, int evaluationPurpose)
            throws Exception {
        // Wrap type 0 returns at once, so inline shapes never reach the warning.
        if (shape.getWrapType() == 0)
            return;

        // Only evaluation purposes 2 to 5 are handled; any other purpose leaves the shape
        // unchanged.
        switch (evaluationPurpose) {

            case 2:
            case 3:
            case 4:
            case 5:
                warn(268435456, 17, "Floating shape in unexpected story");

                // A shape counts as placeable when either its horizontal or its vertical relative
                // position is 1.
                boolean place = shape.getRelativeHorizontalPosition() == 1 || shape.getRelativeVerticalPosition() == 1;

                // A placeable markup-language-1 shape is moved to the last paragraph of the last
                // section body; without such a paragraph it stays where it is and keeps its wrap
                // type.
                if (shape.getMarkupLanguage() == 1 && place) {
                    Document document;
                    CompositeNode lastParagraph;
                    if ((lastParagraph = (document = NodeUtils.castTo(shape.getDocument(), Document.class)).getLastSection().getBody().getLastParagraph()) != null)
                        lastParagraph.appendChild(shape);
                    return;
                }

                // Every other floating shape in these stories becomes inline.
                shape.setWrapType(0);
                return;
            default:
        }
    }

    private int visitBaseShape(ShapeBase shape, int evaluationPurpose, boolean needsStandardShape)
            throws Exception {
        // Entering the bookmark tracker here is matched by the exitShape call in endShape when the
        // End visit arrives.
        this.bookmarkTracker.enterShape(shape);
        this.placeFloatingShape(shape, evaluationPurpose);

        shape.applyPageRelativePositions();
        applySizeFromLayout(shape);
        resolveChartFonts(shape);
        // Every base shape is registered with the linker, nested ones included, so finishLists can
        // relink textbox chains.
        this.textboxLinker.registerShape(shape);

        // Nested shapes stop here with 0; only top-level shapes go to the renderer and the export
        // context.
        if (!shape.isTopLevel())
            return 0;

        this.renderer.processShape(shape);
        // If the shape is not removed within the renderer, add it to the export context.
        if (shape.getParentNode() != null)
            this.exportContext.addShape(shape, needsStandardShape);

        this.warnLayoutInCell(shape);

        // The base path never reports removal, even when the renderer detached the shape.
        return 0;
    }

    private static void resolveChartFonts(ShapeBase shape) {
        ShapeGroup recordGroup;
        TextRun run;

        ShapeWrapper shapeData = shape.getShapeData();

        if (shapeData.getShapeKind() == 6 || shapeData.getShapeKind() == 13) {
            ChartTitle chartTitle;
            if ((chartTitle = ((DmlChartSpace) shapeData).getOwner().getTitle()) != null && chartTitle.getContent() != null && chartTitle.getContent().getContent() != null
                    && chartTitle.getContent().getContent().getChildren().size() > 0
                    && (recordGroup = chartTitle.getContent().getContent().getChildren().get(0)).getChildren().size() > 0) {

                RunProperties prevFontKey = (run = (TextRun) recordGroup.getChildren().get(0)).getEffects();
                shape.getDocument().getThemeOrNull();
                RunProperties fontKey = prevFontKey;
            }
        }
    }

    private int endShape() {
        this.bookmarkTracker.exitShape();
        return 0;
    }

    /** Copies the width and height of the shape to the transform of its shape data. */
    private static void applySizeFromLayout(ShapeBase shape) {
        // Shapes without an offset keep their transform unchanged.
        if (!shape.hasOffset())
            return;

        // Top-level sizes are converted from points to EMUs, the unit of a top-level transform
        // (see ShapeWrapper.setHorizontalScale). Nested shapes pass their size through
        // unchanged, and unset values are skipped.
        double shapeWidth = shape.isTopLevel() ? com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(shape.getWidth()) : shape.getWidth();
        double shapeHeight = shape.isTopLevel() ? com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(shape.getHeight()) : shape.getHeight();
        ShapeTransform shapeTransform = shape.getShapeData().getTransform();
        // A zero width or height is skipped, so the transform keeps its earlier value for that
        // side.
        if (!DoubleUtil.isZero(shapeWidth))
            shapeTransform.setWidth(shapeWidth);
        if (!DoubleUtil.isZero(shapeHeight))
            shapeTransform.setHeight(shapeHeight);

    }

    /**
     * 1) Moves the content of linked shapes into the first shape of each chain.
     * 2) Detects duplicate shape names.
     * 3) Warns about textbox vertical alignment for save formats that do not support it.
     */
    private void processShapeChains()
            throws Exception {
        // Maps each non-empty name to the first linked shape that uses it; a later repeat only
        // sets hasDuplicateNames.
        HashMap<String, ShapeBase> shapeNames = new HashMap<String, ShapeBase>();

        for (Integer shapeId : this.exportContext.linkedShapeIds) {
            ShapeBase shape;
            if (StringUtil2.isNotEmpty((shape = this.shapeById(shapeId)).getName())) {
                if (shapeNames.containsKey(shape.getName()))
                    this.exportContext.hasDuplicateNames = true;
                else
                    shapeNames.put(shape.getName(), shape);
            }

            // A shape starts a chain when no linked shape points to it through its outline
            // attribute.
            if (this.isUnlinked(shape)) {
                // An empty first shape of a chain gets an empty paragraph.
                if (shape.getChildNodes().getCount() == 0)
                    shape.appendNode(new Paragraph(this.exportContext.document));
                // The chain is followed through each shape's outline attribute until the id lookup
                // returns null.
                ShapeBase next = nextShape(shape);
                for (; next != null; next = nextShape(next)) {
                    // Only linked shapes with content need their children moved.
                    if (next.getChildNodes().getCount() > 0) {
                        // The target is found again for each link, as the last composite child of
                        // the chain's first shape. Example: for A to B to C, the content of B and
                        // then of C is appended to the last composite child of A.
                        moveChildrenTo(next, lastCompositeChild(shape));
                    }
                }
            }
        }

        // The warning depends on the vertical-anchor flag gathered during the visits, so finish
        // must come after all shapes are visited.
        if (this.hasVerticalTextbox) {
            switch (this.exportContext.saveOptions.getSaveFormat()) {

                case SaveFormat.DOC:
                case SaveFormat.DOT:
                    warn(1, 4,
                            "Textbox vertical alignment is compatible only with Word 2007.");
                    return;
                case SaveFormat.WORD_ML:
                    warn(1, 4,
                            MessageFormatter.format("Textbox vertical alignment is not supported in save format."));
                    break;
                default:
                    break;
            }
        }
    }

    private ShapeBase shapeById(int shapeId) {
        // Looks the id up in the export context's id map.
        return this.exportContext.shapeIds.get(shapeId);
    }

    private ShapeBase nextShape(ShapeBase shape) {
        // The outline attribute holds the id of the next shape in the chain.
        return this.shapeById(shape.getOutlineAttr());
    }

    /**
     * Moves the child nodes of the source node to the destination node.
     * The destination node can only have valid children, otherwise the source is moved recursively.
     */
    private static void moveChildrenTo(CompositeNode src, CompositeNode dst)
            throws Exception {
        // We copy the child nodes into an array because we are going to be modifying the nodes collection.
        for (Node child : src.getChildNodes().toArray()) {
            // A composite child the target cannot hold is flattened: its own children are moved
            // recursively and the emptied child is removed.
            if (child.isComposite() && !dst.isValidChild(child)) {
                moveChildrenTo((CompositeNode) child, dst);
                child.remove();
            } else if (dst.isValidChild(child))
                dst.appendChild(child);
        }
    }

    /**
     * Scans all children and keeps the last composite one; null when there is none.
     */
    private static CompositeNode lastCompositeChild(CompositeNode shape) {
        Node node = null;
        Iterator iterator = shape.getChildNodes().iterator();
        while (iterator.hasNext()) {
            Node child = (Node) iterator.next();
            if (child.isComposite())
                node = child;
        }

        return (CompositeNode) node;
    }

    private boolean isUnlinked(ShapeBase shape) {
        // Checks every linked shape for each call, so finding the chain starts costs time in
        // proportion to the square of the number of linked shapes.
        for (Integer frontId : this.exportContext.linkedShapeIds) {
            if (this.shapeById(frontId).getOutlineAttr() == shape.getId())
                return false;
        }

        return true;
    }

    private boolean hasOption(int option) {
        // All bits of the option must be set, so options 1536 satisfies option 1024, while options
        // 512 does not.
        if ((this.options & option) == option)
            return true;

        return false;
    }

    final void finish()
            throws Exception {
        // Ids are assigned before chains are processed, and chain processing looks shapes up
        // through the export context's id map.
        this.shapeIdAssigner.assignIds();
        this.processShapeChains();
    }

    private void warn(int warningType, int source, String description) {
        // Without a callback the warning is dropped.
        if (this.getWarningCallback() != null)
            this.getWarningCallback().warning(new WarningInfo(warningType, source, description));
    }

    private IWarningCallback getWarningCallback() {
        // Read from the document on every call, so a callback changed during the save is picked
        // up.
        return this.exportContext.document.getWarningCallback();
    }

    private boolean isCompoundSave() {
        // WordML counts as a compound save here together with the context's compound formats.
        if (this.exportContext.isCompoundFormat() || this.exportContext.saveOptions.getSaveFormat() == SaveFormat.WORD_ML)
            return true;

        return false;
    }
}
