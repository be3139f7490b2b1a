/*
 * Prepares the shapes of a document for saving while a visitor walks the tree. begin must run
 * first: it creates the textbox link fixer, stores the bookmark tracker used by the per-shape
 * calls, and prepares the background shape. processShape and processGroupShape run as each shape
 * is entered, and visitShapeEnd and visitGroupShapeEnd run as it is left. Shapes with markup
 * language 0 take a leaf path that pushes onto the tracker, and the end calls pop it again. Other
 * shapes go through the layout helper, chart conversion, id registration, image normalization and
 * OLE packaging. finish and process run after the walk, and process uses the shape id registry and
 * the vertical-textbox state gathered along the way.
 */
package tika.words;

import java.util.HashMap;
import tika.words.internal.BinaryAttrValue;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.ArrayUtil;
import tika.words.internal.ContentSource;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import tika.words.internal.UniqueSet;

final class ShapeProcessor
{
    /**
     * Only the id assigner and image deduper are created here; the tracker and textbox link fixer
     * stay null until begin runs.
     */
    ShapeProcessor(ShapeSaver context, int flags, ShapeProcessor2 layoutHelper,
                   ShapeTransform3 chartConverter, DocumentVisitor visitor)
    {
        this.context = context;
        this.flags = flags;
        this.layoutHelper = layoutHelper;
        this.chartConverter = chartConverter;
        this.visitor = visitor;

        this.shapeLinker = new ShapeIdAssigner(context);
        this.attributeSynchronizer = new ShapeImageDeduper();
    }

    /**
     * A new TextboxLinkFixer is created on each call, so registrations from an earlier pass are
     * not carried into this one.
     */
    final void begin(DocumentBase doc, BookmarkTracker listener) throws Exception
    {
        this.nodeListener = listener;
        this.layoutManager = new TextboxLinkFixer();

        createBackground(doc);
    }

    /**
     * Nothing happens when the document has no background shape; otherwise the transformed shape
     * gets id 1025 and is forced to be filled, unstroked, of zero stroke weight and with flip
     * orientation 0.
     */
    private void createBackground(DocumentBase doc) throws Exception
    {
        Shape background = doc.getBackgroundShape();
        if (background == null)
            return;

        background = layoutHelper.transformShape(doc, background);
        background.setId(1025);

        // Only for markup language 0 is the character style of the text box link applied, and only
        // when one is present.
        if (background.getMarkupLanguage() == 0
                && ((StyledShapeWrapper)background.getTextBoxLink()).getCharStyle() != null)
            ((StyledShapeWrapper)background.getTextBoxLink()).getCharStyle().applyTo(background);

        background.setFilled(true);
        background.setStrokeWeight(0);
        background.setStroked(false);
        background.setFlipOrientation(0);
    }

    /**
     * The lists are handled first, then the shapes registered during leaf processing are
     * renumbered, and the helper is finished last.
     */
    final void finish(DocumentBase doc) throws Exception
    {
        layoutHelper.processLists(doc.getLists());
        layoutManager.renumberShapes();
        layoutHelper.finish();
    }

    /**
     * Returns 0 to carry on with the shape and 1 once it has been detached, removed or replaced by
     * another node.
     */
    final int processShape(Shape shape, int storyType, boolean containsFields)
        throws Exception
    {
        // The radio button image, fill image and signature line steps run for every shape, before
        // the markup language decides which path follows.
        if (shape.isOleType())
            replaceRadioButtonImage(shape);
        ensureFillImage(shape);

        SignatureLine line = shape.getSignatureLine();
        if (line != null)
        {
            // A repeated id keeps its first holder and gives each later shape a fresh unique id,
            // with a warning that shows both ids in "B" format in upper case.
            if (signatureLineIds.contains(line.getRawId()))
            {
                BinaryAttrValue oldId = line.getRawId();
                line.setRawId(BinaryAttrValue.createUnique());

                NodeUtils.warn(getWarningCallback(), 268435456, 4,
                    "The value {0} of SignatureLine.Id is not unique and was replaced with {1}.",
                    new Object[] { oldId.format("B").toUpperCase(),
                    line.getRawId().format("B").toUpperCase() });
            }
            else
                signatureLineIds.add(line.getRawId());

            // Unsigned lines get their image bytes rebuilt; a signed line keeps its image.
            if (!line.isSigned())
                line.refreshImageBytes();
        }

        ShapeIdAssigner.clearSelfLink(shape);

        if (shape.getMarkupLanguage() == 0)
            return processLeafShape(shape, storyType, containsFields);

        // The parent check right after storeShapeBytes stops work on a shape that is no longer in
        // the tree.
        storeShapeBytes(shape);
        if (shape.getParentNode() == null)
            return 1;

        // A true result alone does not end processing; the shape is skipped only if it was also
        // detached.
        boolean deleteShape = layoutHelper.visitShape(shape, containsFields);
        if (deleteShape && shape.getParentNode() == null)
            return 1;

        // The chart is swapped only for a top-level shape saved with OOXML options and a nonzero
        // compatibility mode; the new shape is visited separately, so 1 is returned here.
        if (isChartOle(shape) && isTopLevelOoxmlSave(shape))
        {
            convertChart(shape);
            return 1;
        }

        // ensureParagraph runs before finishShape, so a trailing paragraph is in place before the
        // shape is registered.
        ensureParagraph(shape);
        finishShape(shape, storyType, containsFields);
        detectVerticalTextBox(shape);

        return 0;
    }

    /**
     * The new shape is inserted before the old one is removed, so it takes the same place among
     * its siblings; it is then sent through the same visitor.
     */
    private void convertChart(Shape shape) throws Exception
    {
        ShapeBase oartShape = chartConverter.createDrawingMlChart(shape);

        NodeUtils.insertBefore(oartShape, shape);
        shape.remove();

        warn(65536, 4,
            "Open Document Format chart will be converted to DrawingML.");
        oartShape.accept(visitor);
    }

    private boolean isTopLevelOoxmlSave(Shape shape)
    {
        return shape.isTopLevel() && context.saveOptions instanceof OoxmlSaveOptions
            && context.getCompatibilityMode() != 0;
    }

    /**
     * All five conditions must hold for the warning: legacy format, a version above 14, markup
     * language 0, placement in a table cell, and IsLayoutInCell set to false.
     */
    private void warnLayoutInCell(ShapeBase shape)
    {
        if (context.isLegacyFormat()
            && context.document.getCompatibilityOptions().getMswVersion() > 14
            && shape.getMarkupLanguage() == 0
            && isInTableCell(shape) && !shape.isLayoutInCell())
        {
            warn(268435456, 17,
                "Value of the IsLayoutInCell property has no effect for DML shapes if a document is optimized for the version 2013 or higher.");
        }
    }

    /**
     * Acts only when attribute 4112 holds an OLE entry whose root has the class id below and
     * yields a CheckboxInput. The image is then replaced by a stored radio icon that matches the
     * checked state, and the size is set to 20.25 by 18.
     */
    private static void replaceRadioButtonImage(Shape shape) throws Exception
    {
        OleEmbeddedEntry entry = CollectionUtil.safeCast(shape.getShapeAttrs().get(4112), OleEmbeddedEntry.class);
        if (entry == null || entry.getRoot() == null)
            return;

        String rootClsid = entry.getRoot().getClassId().toString();
        if (!"5512d118-5cc6-11cf-8d67-00aa00bdce1d".equals(rootClsid))
            return;

        CheckboxInput input = CollectionUtil.safeCast(OleControlFactory.create(entry.getRoot()), CheckboxInput.class);
        if (input == null)
            return;

        byte[] bytes = (byte[])OleEmbedder.getIcons().get(
            input.getChecked() ? "RadioChecked" : "RadioUnchecked");
        shape.getImageData().setImageBytes(bytes);

        shape.setWidth(20.25);
        shape.setHeight(18);
    }

    /**
     * A detached shape, or one whose outermost parent is not a Paragraph, counts as outside a
     * cell.
     */
    private static boolean isInTableCell(ShapeBase shape)
    {
        if (shape.getParentNode() == null)
            return false;

        Paragraph para = CollectionUtil.safeCast(shape.getOutermostParentNode(),
            Paragraph.class);
        return para != null && para.isInCell();
    }

    /**
     * Only a type 202 shape with image data and no fill image has its image moved into the fill.
     */
    private static void ensureFillImage(Shape shape) throws Exception
    {
        if (shape.getShapeType() == 202
            && shape.getImageData().hasImageData() && shape.getFill().getImageBytes() == null)
            shape.moveImageToFill();
    }

    /**
     * Path attribute 343 is filled from the path list only for type 100 shapes that lack it,
     * belong to a Document, were loaded from a legacy format, and are not saved in compatibility
     * mode.
     */
    private void ensureCustomAttr(ShapeBase shape)
    {
        if (shape.getShapeType() != 100)
            return;

        PathItem[] paths = (PathItem[])shape.fetchShapeAttr(343);
        Document doc = CollectionUtil.safeCast(shape.getDocument(), Document.class);
        if (paths != null || doc == null)
            return;

        if (FileFormatUtil.isLegacyLoadFormat(doc.getOriginalLoadFormat()) && !needsCompatSave())
            shape.setShapeAttr(343, ((Shape)shape).getPathList());
    }

    /**
     * Each end of a type 20 line is snapped to 0 or to the coordinate extent by its sign. With a
     * 21600 by 21600 extent, points (5,0) and (0,-3) become (21600,0) and (0,0).
     */
    private static void normalizeLinePoints(ShapeBase shape)
    {
        if (shape.getShapeType() != 20)
            return;

        double minX = 0;
        double minY = 0;
        double maxX = shape.getCoordWidth();
        double maxY = shape.getCoordHeight();

        double[] points = getLinePoints(shape, minX, minY, maxX, maxY);
        if (points.length == 0)
            return;

        Point2 p1 = new Point2(MathUtil.toFixed(points[0]), MathUtil.toFixed(points[1]));

        Point2 p2 = new Point2(MathUtil.toFixed(points[2]), MathUtil.toFixed(points[3]));

        shape.setShapeAttr(325, new Point2[] { p1, p2 });
    }

    /**
     * Returns an empty array when attribute 325 is missing or has fewer than two points, and the
     * caller then leaves the shape unchanged.
     */
    private static double[] getLinePoints(ShapeBase shape, double minX, double minY, double maxX, double maxY)
    {
        Point2[] points = (Point2[])shape.fetchShapeAttr(325);
        if (points == null || points.length < 2)
            return new double[0];

        double x1 = points[0].getX().getValue() > 0 ? maxX + 0.0 : 0.0;
        double y1 = points[0].getY().getValue() > 0 ? maxY + 0.0 : 0.0;
        double x2 = points[1].getX().getValue() > 0 ? maxX + 0.0 : 0.0;
        double y2 = points[1].getY().getValue() > 0 ? maxY + 0.0 : 0.0;

        return new double[] { x1, y1, x2, y2 };
    }

    /**
     * An empty node gets no paragraph; one is added only when the last content child is neither
     * node type 8 nor node type 28.
     */
    private static void ensureParagraph(CompositeNode compositeNode) throws Exception
    {
        Node lastNode = compositeNode.getLastContentChild();
        if (lastNode != null && lastNode.getNodeType() != 8
            && lastNode.getNodeType() != 28)
            compositeNode.appendChild(new Paragraph(compositeNode.getDocument()));
    }

    /**
     * The pop matches the push that processLeafShape makes for markup language 0 shapes.
     */
    final int visitShapeEnd(Shape shape)
    {
        return shape.getMarkupLanguage() == 0 ? endStory() : 0;
    }

    /**
     * A group with no leading content is removed and reports 1; otherwise it is finished like a
     * single shape.
     */
    final int processGroupShape(GroupShape groupShape, int storyType,
                                          boolean containsFields) throws Exception
    {
        if (groupShape.getMarkupLanguage() == 0)
            return processLeafShape(groupShape, storyType, containsFields);

        boolean deleteShape = layoutHelper.visitShape(groupShape, containsFields);
        if (deleteShape && groupShape.getParentNode() == null)
            return 1;

        if (groupShape.hasLeadingContent())
        {
            finishShape(groupShape, storyType, containsFields);
            return 0;
        }

        groupShape.remove();
        return 1;
    }

    /**
     * Repeats at exit the checks that processGroupShape made on entry.
     */
    final int visitGroupShapeEnd(GroupShape groupShape)
    {
        if (groupShape.getMarkupLanguage() == 0)
            return endStory();

        if (groupShape.hasLeadingContent())
            return 0;

        groupShape.remove();
        return 1;
    }

    /**
     * The order matters: position and size are settled before the shape is registered with the id
     * assigner and the saver. Image, path and color attributes are adjusted after that, and the
     * floating check comes last.
     */
    private void finishShape(ShapeBase lastShape, int storyType, boolean containsFields)
        throws Exception
    {
        lastShape.applyPagePosition();

        // Type 100 shapes and node type 17 keep their stored size.
        if (lastShape.getShapeType() != 100
            && lastShape.getNodeType() != 17)
            lastShape.refreshSize();

        shapeLinker.register(lastShape, containsFields);
        context.addShape(lastShape, containsFields);
        attributeSynchronizer.deduplicateImages(lastShape);

        if (lastShape.isEmbeddedType())
            convertOleObject((Shape)lastShape);

        // A type 100 shape always leaves with attribute 326 set, as an empty command array when it
        // had none.
        if (lastShape.getShapeType() == 100
            && lastShape.getShapeAttrs().fetchValue(326) == null)
        {
            lastShape.getShapeAttrs().putValue(326,
                new PathCommand[0]);
        }

        // Under flag 1024, attributes 385 and 448 are cleared only when they hold one specific
        // color.
        if (hasFlag(1024))
        {
            resetDefaultAttr(lastShape.getShapeAttrs(), 385);
            resetDefaultAttr(lastShape.getShapeAttrs(), 448);
        }

        convertImageAttrs(lastShape);
        ensureCustomAttr(lastShape);
        normalizeLinePoints(lastShape);

        resetTopShapeOffset(lastShape);
        moveFloatingToBody(lastShape, storyType);
    }

    /**
     * Applies only to top-level shapes whose markup language is not 0, and only under
     * compatibility saving or flag 1024. When wrap type attribute 913 is 1 and the top is nonzero,
     * attribute 4130 is set to 0.0.
     */
    private void resetTopShapeOffset(ShapeBase shape)
    {
        if (shape.getMarkupLanguage() == 0 || !shape.isTopLevel())
            return;

        if (!needsCompatSave() && !hasFlag(1024))
            return;

        int wrapType = (int)shape.fetchShapeAttr(913);
        if (1 == wrapType && !MathUtil.isZero(shape.getTop()))
            (shape).setShapeAttr(4130, 0.0);
    }

    /**
     * The flag stays set once raised; later shapes are not checked again, and processAllShapes
     * reads it.
     */
    private void detectVerticalTextBox(ShapeBase shape)
    {
        if (!shape.isOffsetPositioned() || hasVerticalTextBox)
            return;

        Shape shapeEx = CollectionUtil.safeCast(shape, Shape.class);
        hasVerticalTextBox |= shapeEx != null
            && shapeEx.getTextBox().getVerticalAnchor() != 0;
    }

    /**
     * Legacy formats in compatibility mode, and save format 60, convert the shape to math.
     * Otherwise only formats 10 and 11 store the math XML, and missing or empty bytes leave
     * attribute 780 untouched.
     */
    private void storeShapeBytes(Shape shape) throws Exception
    {
        if (context.isLegacyFormat() && context.getCompatibilityMode() > 0
            || context.saveOptions.getSaveFormat() == 60)
            OfficeMathConverter.convertShapeToMath(shape, getWarningCallback());
        else
        {
            byte[] bytes = OfficeMathConverter.getMathXml(shape);
            if (!context.isFormat10Or11() || bytes == null || bytes.length == 0)
                return;

            // Store the data with a trailing zero byte when it lacks one.
            if (bytes[bytes.length - 1] != 0)
                (shape).getShapeAttrs().set(780,
                    ArrayUtil.copyOf(bytes, bytes.length + 1));
        }
    }

    /**
     * The entry is set to EMPTY only when the key exists and its color equals the one built from
     * 239, 17, 0, 0.
     */
    private static void resetDefaultAttr(ShapeLayout3 attrs, int key)
    {
        ColorValue color = ColorValue.create(239, 17, 0, 0);

        if (attrs.containsKey(key) && ColorValue.areEqual(
            (ColorValue)attrs.get(key), color))
            attrs.putValue(key, ColorValue.EMPTY);
    }

    /**
     * Only node type 18 is handled; its direct image attributes 4110 and 4111 are normalized when
     * present.
     */
    private void convertImageAttrs(ShapeBase shape) throws Exception
    {
        if (shape.getNodeType() != 18)
            return;

        Shape shapeEx = (Shape)shape;

        int[] imageIds = new int[] { 4110, 4111 };
        for (int imageId : imageIds)
        {
            byte[] imageBytes = (byte[])shape.getDirectShapeAttr(imageId);
            if (imageBytes != null)
                shape.setShapeAttr(imageId, ShapeImage.normalizeImage(imageBytes));
        }

        // Shapes with automatic image size have their main image normalized. Under flag 1024, a
        // non-image shape of any type other than 1 also moves that image into its fill.
        if (shapeEx.hasAutoImageSize())
        {
            byte[] normalizedBytes = ShapeImage.normalizeImage(
                shapeEx.getImageData().getImageBytes());
            shapeEx.getImageData().setImageBytes(normalizedBytes);

            if (hasFlag(1024) && shapeEx.isNonImageShape()
                && shapeEx.getShapeType() != 1)
                shapeEx.moveImageToFill();
        }
    }

    /**
     * A chart OLE shape without an image is rendered first, except for save formats 60 and 61; the
     * packaging that follows applies only to special formats.
     */
    private void convertOleObject(Shape oleShape) throws Exception
    {
        if ((isChartOle(oleShape) && !oleShape.getImageData().hasImage())
            && context.saveOptions.getSaveFormat() != 60
            && context.saveOptions.getSaveFormat() != 61)
            chartConverter.renderChartImage(oleShape);

        SaveOptions saveOpts = context.saveOptions;
        if (!context.isSpecialFormat())
            return;

        BinaryAttrValue progIdClsid =
                new BinaryAttrValue(OfficeFormat.getClsidByProgId(
                oleShape.getOleFormat().getProgId()));
        // An unknown ProgId only raises a warning; the class id stays empty and the code goes on.
        if (BinaryAttrValue.areEqual(progIdClsid, BinaryAttrValue.EMPTY))
        {
            warn(16777216, 4,
                MessageFormatter.format("Unknown ProgId value '{0}'. This might cause inaccessible OLE embedding.",
                oleShape.getOleFormat().getProgId()));
        }

        ContentSource embeddedBytes = null;
        OfficeFormula formula = CollectionUtil.safeCast(
            oleShape.getOleFormat().toStorage(), OfficeFormula.class);
        // Formula storage is packaged only when the shape has no OLE object data; otherwise a
        // warning is raised and nothing is queued.
        if (formula != null)
        {
            if (!oleShape.hasOleObjectData())
                embeddedBytes = OleEmbedder.createPackage(
                    oleShape.getOleFormat().getProgId(), formula, oleShape.getOleFormat().getOleIcon());
            else
                warn(1, 10,
                    "OOXML control is not supported in DOC and will be converted to image.");
        }
        else
        {
            OleEmbeddedEntry oleEmbeddedEntry =
                CollectionUtil.safeCast(oleShape.getOleFormat().toStorage(), OleEmbeddedEntry.class);
            // An entry with an empty class id takes the one resolved from the ProgId.
            if (oleEmbeddedEntry != null)
            {
                embeddedBytes = oleEmbeddedEntry.getRoot();
                if (BinaryAttrValue.areEqual(embeddedBytes.getClassId(), BinaryAttrValue.EMPTY))
                    embeddedBytes.setClassId(progIdClsid);
            }
        }
        // Every packaged object goes to queue A. Kind 1 also goes to queue B, kind 3 sets flagJ,
        // kind 2 adds nothing more, and any other kind throws.
        if (embeddedBytes != null)
        {
            context.shapeQueueA.add(oleShape.getOleFormat().toStorage().toResourceKey(),
                embeddedBytes);

            switch (oleShape.getOleKind())
            {
                case 1:
                    context.shapeQueueB.add(oleShape.getOleFormat().toStorage().toResourceKey(), embeddedBytes);
                    break;
                case 2:
                    break;
                case 3:
                    context.flagJ = true;
                    break;
                default:
                    throw new IllegalStateException("Unexpected OLE object type.");
            }
        }
    }

    private static boolean isChartOle(Shape oleShape)
    {
        return oleShape.isEmbeddedType() && "opendocument.ChartDocument.1".equals(
            oleShape.getOleFormat().getProgId());
    }

    /**
     * Inline shapes (wrap type 0) and stories other than 2 to 5 are left alone.
     */
    private void moveFloatingToBody(ShapeBase shape, int story) throws Exception
    {
        if (shape.getWrapType() == 0)
            return;

        switch (story)
        {
            case 2:
            case 3:
            case 4:
            case 5:
                warn(268435456, 17, "Floating shape in unexpected story");

                // A markup language 1 shape positioned relative to 1 on either axis moves to the
                // last body paragraph, and stays put if there is none; any other floating shape
                // becomes inline.
                boolean moveFloattingShape = shape.getRelativeHorizontalPosition()
                    == 1
                    || shape.getRelativeVerticalPosition()
                    == 1;

                if (shape.getMarkupLanguage() == 1 && moveFloattingShape)
                {
                    Document doc = CollectionUtil.safeCast(shape.getDocument(),
                        Document.class);
                    CompositeNode parent = doc.getLastSection().getBody().getLastParagraph();

                    if (parent != null)
                        parent.appendChild(shape);
                }
                else
                    shape.setWrapType(0);
        }
    }

    /**
     * The tracker push here must be matched by endStory. A nested shape stops after registering
     * with the link fixer, while a top-level one also goes to the helper, to the saver if it is
     * still attached, and to the cell layout check.
     */
    private int processLeafShape(ShapeBase shape, int storyType,
                                               boolean containsFields) throws Exception
    {
        nodeListener.pushShape(shape);
        moveFloatingToBody(shape, storyType);

        shape.applyPagePosition();
        applySize(shape);
        ensureChartTitle(shape);

        layoutManager.registerShape(shape);

        if (!shape.isTopLevel())
            return 0;

        layoutHelper.processShape(shape);

        if (shape.getParentNode() != null)
            context.addShape(shape, containsFields);

        warnLayoutInCell(shape);

        return 0;
    }

    private static void ensureChartTitle(ShapeBase shape)
    {
        ShapeWrapper2 ttb = shape.getTextBoxLink();
        if (ttb.getKind() == 6 || ttb.getKind() == 13)
        {
            Chart3 chart = ((DocumentShape)ttb).getGroup();
            ChartTitle title = chart.getTitle();

            // Returns early when the title, its rich text, its text body or its first paragraph's
            // styles are missing or empty.
            if (title == null || title.getRichText() == null || title.getRichText().getTextBody() == null
                || title.getRichText().getTextBody().getParagraphs().size() <= 0)
                return;

            ParagraphStyle pParaStyle =
                    (ParagraphStyle)title.getRichText().getTextBody().getParagraphs().get(0);
            if (pParaStyle.getStyles().size() <= 0)
                return;

            TextElement e = (TextElement)pParaStyle.getStyles().get(0);
            RunProperties props = e.getRunProperties();

            // The properties read here are not used further.
            RunProperties defCharAttrs = shape.getDocument().getDefaultRunProperties();
        }
    }

    private int endStory()
    {
        nodeListener.popShape();
        return 0;
    }

    /**
     * Only offset-positioned shapes are handled. Top-level sizes go through convertLength, nested
     * sizes are used as they are, and a zero dimension leaves the page setup value unchanged.
     */
    private static void applySize(ShapeBase shape)
    {
        if (!shape.isOffsetPositioned())
            return;

        double shapeWidth = shape.isTopLevel() ? CollectionUtil.convertLength(shape.getWidth()) : shape.getWidth();
        double shapeHeight = shape.isTopLevel() ? CollectionUtil.convertLength(shape.getHeight()) : shape.getHeight();

        ShapeTransform pageSetup = shape.getTextBoxLink().getPageSetup();
        if (!MathUtil.isZero(shapeWidth))
            pageSetup.setWidth((shapeWidth));
        if (!MathUtil.isZero(shapeHeight))
            pageSetup.setHeight((shapeHeight));
    }

    /**
     * Each registered shape is checked twice: a second shape with the same non-empty name sets
     * flagA, and the first holder stays in the map. A shape no other shape names as parent gets a
     * paragraph if it is empty, and the children of each ancestor are then moved into its last
     * composite child. isUnreferenced scans the whole registry for each shape, so the cost grows
     * with the square of the shape count.
     */
    private void processAllShapes() throws Exception
    {
        HashMap<String, ShapeBase> names = new HashMap<String, ShapeBase>();

        for (Integer shapeId : context.integerRegistry)
        {
            ShapeBase shape = getShape(shapeId);

            if (StringUtil.hasText(shape.getName()))
            {
                if (names.containsKey(shape.getName()))
                    this.context.flagA = true;
                else
                    names.put(shape.getName(), shape);
            }

            if (isUnreferenced(shape))
            {
                if (shape.getChildNodes().getCount() == 0)
                    shape.appendNode(new Paragraph(context.document));

                ShapeBase parent = getParentShape(shape);
                while (parent != null)
                {
                    if (parent.getChildNodes().getCount() > 0)
                        moveChildren(parent, findLastComposite(shape));

                    parent = getParentShape(parent);
                }
            }
        }

        // The warning depends on the format: 10 and 11 get one message, 31 another, and other
        // formats none.
        if (!hasVerticalTextBox)
            return;

        switch (this.context.saveOptions.getSaveFormat())
        {
            case 10:
            case 11:
                warn(1, 4, "Textbox vertical alignment is compatible only with Word 2007.");
                break;
            case 31:
                warn(1, 4, MessageFormatter
                    .format("Textbox vertical alignment is not supported in save format."));
                break;
        }
    }

    private ShapeBase getShape(int id)
    {
        return context.shapeRegistry.get(id);
    }

    /**
     * The value from getLineColor is used as the parent's id in the shape registry.
     */
    private ShapeBase getParentShape(ShapeBase shape)
    {
        return getShape(shape.getLineColor());
    }

    /**
     * The children are copied to an array first, because moving them changes the live list. A
     * composite that the target cannot hold is emptied into it recursively and then removed, while
     * a leaf the target cannot hold stays where it is.
     */
    private static void moveChildren(CompositeNode from, CompositeNode to) throws Exception
    {
        Node[] children = from.getChildNodes().toArray();
        for (Node child : children)
        {
            if (child.isComposite() && !to.canContain(child))
            {
                moveChildren((CompositeNode)child, to);
                child.remove();
            }
            else if (to.canContain(child))
                to.appendChild(child);
        }
    }

    /**
     * Returns null when no child is composite.
     */
    private static CompositeNode findLastComposite(CompositeNode cont)
    {
        Node lastComposite = null;
        for (Node child : cont.getChildNodes())
        {
            if (child.isComposite())
                lastComposite = child;
        }

        return (CompositeNode)lastComposite;
    }

    /**
     * True when no registered shape's getLineColor value equals this shape's id.
     */
    private boolean isUnreferenced(ShapeBase shape)
    {
        for (int id : context.integerRegistry)
        {
            if (getShape(id).getLineColor() == shape.getId())
                return false;
        }

        return true;
    }

    // Only bit 1024 is tested, whatever flag is passed.
    private boolean hasFlag(int flag)
    {
        return (flags & 1024) == 1024;
    }

    /**
     * Ids are assigned before the walk, so the parent links compare against final ids.
     */
    final void process() throws Exception
    {
        shapeLinker.assignIds();
        processAllShapes();
    }

    /**
     * Without a warning callback, the warning is dropped.
     */
    private void warn(int siteId, int type, String description)
    {
        if (getWarningCallback() != null)
            getWarningCallback().warning(new WarningInfo(siteId, type, description));
    }

    private IWarningCallback getWarningCallback()
    {
        return context.document.getWarningCallback();
    }

    private boolean needsCompatSave()
    {
        return context.isExtendedFormat() || context.saveOptions.getSaveFormat() == 31;
    }

    private ShapeSaver context;
    private int flags;
    private ShapeProcessor2 layoutHelper;
    private ShapeTransform3 chartConverter;
    private DocumentVisitor visitor;
    /**
     * Set by begin; used by processLeafShape and endStory.
     */
    private BookmarkTracker nodeListener;
    private TextboxLinkFixer layoutManager;
    private ShapeIdAssigner shapeLinker;
    private ShapeImageDeduper attributeSynchronizer;
    /**
     * Holds across calls once any offset-positioned shape has a nonzero vertical anchor.
     */
    private boolean hasVerticalTextBox;
    /**
     * Holds signature line ids seen by this processor, so duplicates are found across shapes.
     */
    private UniqueSet<BinaryAttrValue> signatureLineIds = new UniqueSet<BinaryAttrValue>();
}
