/*
 * Decides, for each shape, whether a DrawingML or VML shape is kept, kept with a converted or
 * fallback copy as alternate content, or replaced in the tree by a fallback or converted shape.
 * The choice depends on the save format, the compliance mode from getCompatMode and flag 64. The
 * save code calls shouldRender, convertShape, processLists and processShape for individual shapes.
 * Each replacement is recorded in convertedNodes, from the original shape to the shape standing in
 * for it. finish must run after those calls because it reads that map to re-link text boxes.
 * Warnings reach the document's warning callback only when one is set.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.HashMap;

final class DrawingMlShapeConverter implements ShapeSaveConverter {
    /**
     * Maps each handled original shape to the shape that took its place: a newly built fallback,
     * or the first child that was promoted. finish reads it, and getNodeMap exposes it.
     */
    private HashMap<Node, Node> convertedNodes;
    private DocumentShapeState options;
    /**
     * Only bit 64 is ever read, through hasFlag.
     */
    private int flags;
    private DocumentVisitor visitor;

    DrawingMlShapeConverter(DocumentShapeState options, int flags, DocumentVisitor visitor) {
        this.options = options;
        this.flags = flags;
        this.visitor = visitor;
        this.convertedNodes = new HashMap<>();
    }

    @Override
    public final boolean shouldRender(ShapeBase shapeBase, boolean renderToOutput) throws Exception{
        // Shapes that pass isDrawingMl go to convertVml, and true tells the caller they were
        // handled. For any other shape nothing changes and the result is false.
        if(this.isDrawingMl(shapeBase)) {
            this.convertVml(shapeBase, renderToOutput);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final Shape convertShape(DocumentBase topNode, Shape shape) throws Exception {
        Shape selectedShape = shape;
        ShapeBase backgroundShape;
        // Shapes without visible content are returned untouched. For a DrawingML shape, the
        // converted copy becomes its alternate content and the original is still returned.
        if(Shape.hasVisibleContent(shape)) {
            if(this.isDrawingMl(shape)) {
                backgroundShape = DrawingMlGroupShapeConverter.convert(shape, true, this.options);
                insertIntoParagraph(backgroundShape, shape);
            } else if(this.shouldConvertAll() || this.options.isCompoundFormat() && this.getCompatMode() == 0) {
                this.convertBackground(topNode);
                selectedShape = topNode.getBackgroundShape();
            }
        }

        return selectedShape;
    }

    @Override
    public final void processLists(ListCollection lists) throws Exception {
        // Picture bullets are walked by index because convertListItem swaps the bullet in the same
        // slot with setPictureBullet.
        for(int i = 0; i < lists.getPictureBulletCount(); i++) {
            Shape pictureBullet = lists.getPictureBullet(i);
            if(this.isDrawingMl(pictureBullet)) {
                this.wrapInline(pictureBullet);
            } else if(this.shouldConvertAll() || this.options.isCompoundFormat() && this.getCompatMode() == 0) {
                this.convertListItem(lists, i);
            }
        }

    }

    @Override
    public final void processShape(ShapeBase shape) throws Exception {
        // Shapes with nested children are left alone for HTML-like formats, before any state is
        // touched.
        if(shape.hasNestedChildren() && this.isStrictFormat()) {
            return;
        }

        if(shape.hasStateChanged() && shape.getFirstChildShape() != null) {
            shape.getRunAttrs().getAlternateContent().setNode(null);
        }

        shape.syncDocument();
        // preferOffset is flag 64. It is handed to createFallback and also decides the branch
        // below.
        boolean preferOffset = this.hasFlag(64);
        // The shape is kept in this branch unless every shape must be converted, or flag 64 is set
        // and the shape has no renderable image. For example, an ODT save makes shouldConvertAll
        // true and goes to the else branch.
        if(!this.shouldConvertAll() && (!preferOffset || shape.hasRenderableImage())) {
            if(this.options.isCompoundFormat()) {
                // Relative size attributes switch the whole document to strict validation.
                if(shape.hasRelativeSizeAttrs()) {
                    DocumentCompliance.applyStrictValidation(this.options.document);
                }

                // An existing DrawingML first child only loses the alternate content node. Any
                // other first child goes through convertFallback.
                if(shape.getFirstChildShape() != null) {
                    if(this.isDrawingMl(shape.getFirstChildShape())) {
                        shape.getRunAttrs().getAlternateContent().setNode(null);
                    } else {
                        this.convertFallback(shape);
                    }
                } else if(NodeUtils.isAlternateRequired(shape, this.getCompatMode())) {
                    ShapeBase fallback;
                    if((fallback = NodeUtils.createFallback(shape, this.options, true)) != null) {
                        Paragraph paragraph = new Paragraph(shape.getDocument());
                        paragraph.appendChild(fallback);
                        AlternateContentChoice choice = new AlternateContentChoice();
                        choice.setNode(paragraph);
                        shape.getRunAttrs().setAlternateContent(choice);
                        this.convertFallback(shape);
                    }
                }
            } else if(this.options.saveOptions.isStreamSave()) {
                switch(this.options.saveOptions.getDmlRenderingMode()) {
                    case 0:
                        this.convertIfNotMailMerge(shape);
                        break;
                    case 1:
                        if(ShapeWarningChecker.check(shape)) {
                            this.convertIfNotMailMerge(shape);
                        }
                    default:
                        return;
                }
            }
        } else {
            // The fallback is visited so that it is processed like any other shape. The mapping is
            // stored even when createFallback returned null, and a warning names the save format.
            ShapeBase fallback1;
            if((fallback1 = NodeUtils.createFallback(shape, this.options, preferOffset)) != null) {
                fallback1.accept(this.visitor);
            }

            NodeUtils.put(this.convertedNodes, shape, fallback1);
            this.warn(65536, 2, MessageFormatter.format("DrawingML is not supported in {0} format and will be converted to shape.",
                    FileFormatUtil.saveFormatName(this.options.saveOptions.getSaveFormat())));
        }
    }

    // Restores text box links between converted shapes that were linked before conversion.
    @Override
    public final void finish() throws Exception {
        // Keys are copied into a list so that pairs can be indexed. Every unordered pair i<j is
        // checked once: 4 converted shapes give 6 pairs. Only pairs where both keys report
        // isType202 are considered, and pairs where either mapped value is null are skipped. Each
        // direction is checked on its own. A link is added to the mapped shapes only when the
        // originals were adjacent and the replacements are not yet.
        ArrayList<Node> nodes = NodeUtils.copyOf(this.convertedNodes.keySet());

        for(int i = 0; i < nodes.size() - 1; ++i) {
            for(int j = i + 1; j < nodes.size(); ++j) {
                if(((ShapeBase) nodes.get(i)).isType202() && ((ShapeBase) nodes.get(j)).isType202()) {
                    Shape shape2 = (Shape) nodes.get(i);
                    Shape shape3 = (Shape) nodes.get(j);
                    Shape source2 = (Shape) this.convertedNodes.get(shape2);
                    Shape source3 = (Shape) this.convertedNodes.get(shape3);
                    if(source2 == null || source3 == null) {
                        continue;
                    }

                    if(TextBox.isAdjacentShape(shape2, shape3) && !TextBox.isAdjacentShape(source2, source3)) {
                        source2.getTextBox().setNext(source3.getTextBox());
                    }

                    if(TextBox.isAdjacentShape(shape3, shape2) && !TextBox.isAdjacentShape(source3, source2)) {
                        source3.getTextBox().setNext(source2.getTextBox());
                    }
                }
            }
        }

    }

    /**
     * During a mail merge the shape is kept as it is.
     */
    private void convertIfNotMailMerge(ShapeBase shape) throws Exception {
        MailMerge mailMerge = this.options.document.getMailMerge();
        if(!mailMerge.isMerging()) {
            this.replaceWithFallback(shape);
        }

    }

    /**
     * In compat mode 0 the shape is replaced by its first child. Otherwise only that child is
     * visited, and the shape stays in the tree.
     */
    private void convertFallback(ShapeBase shape) throws Exception {
        if(this.getCompatMode() == 0) {
            this.replaceWithFallback(shape);
        } else {
            Node node = shape.getFirstChildShape();
            node.accept(this.visitor);
        }

    }

    private void replaceWithFallback(ShapeBase shape) throws Exception {
        // The first child is captured before replaceShape runs. The mapping and the warning are
        // recorded only when replaceShape reports success.
        ShapeBase source = shape.getFirstChildShape();
        if(NodeUtils.replaceShape(shape, this.visitor)) {
            this.warn(65536, 2, "DrawingML shape is replaced with fallback Shape, some formatting might be lost.");
            NodeUtils.put(this.convertedNodes, shape, source);
        }

    }

    /**
     * Only DrawingML shapes that are signature lines or special shapes are preserved. The same
     * holds, when rendering to output, for WordArt named with the "PowerPlusWaterMarkObject"
     * prefix.
     */
    private boolean isPreserved(ShapeBase shape, boolean renderToOutput) {
        boolean isPowerplusWaterMark = false;
        if(renderToOutput && shape.isWordArt()) {
            isPowerplusWaterMark = StringUtil2.startsWith(shape.getName(), "PowerPlusWaterMarkObject");
        }

        return this.isDrawingMl(shape) && (shape.isSignatureLine() || shape.isSpecialShape() || isPowerplusWaterMark);
    }

    /**
     * A null shape is a no-op. Otherwise the shape is placed in a new paragraph of the existing
     * shape's document, and that paragraph replaces the existing shape's alternate content.
     */
    private static void insertIntoParagraph(ShapeBase shape, ShapeBase existingShape) throws Exception {
        if(shape == null) {
            return;
        }

        Paragraph paragraph = new Paragraph(existingShape.getDocument());
        paragraph.appendChild(shape);
        AlternateContentChoice choice;
        choice = new AlternateContentChoice();

        choice.setNode(paragraph);
        existingShape.getRunAttrs().setAlternateContent(choice);
    }

    /**
     * A bullet with markup 0 whose child has markup 1 is replaced by that detached child. A bullet
     * with markup 0 and any other child gets a new fallback in its slot. A bullet with other
     * markup and a child with markup 0 only has run attribute 790 removed.
     */
    private void convertListItem(ListCollection lists, int i) throws Exception {
        Shape shape = lists.getPictureBullet(i);
        ShapeBase result = shape.getFirstChildShape();
        if(shape.getMarkupLanguage() == 0) {
            if(result != null && result.getMarkupLanguage() == 1) {
                result.remove();
                lists.setPictureBullet(i, (Shape)result);
            } else {
                lists.setPictureBullet(i, (Shape)NodeUtils.createFallback(shape, this.options, this.hasFlag(64)));
            }
        } else if(result != null && result.getMarkupLanguage() == 0) {
            shape.getRunAttrs().remove(790);
        }

    }

    /**
     * The converted copy is given wrap type 0 before it becomes the shape's alternate content.
     */
    private void wrapInline(Shape shape) throws Exception {
        ShapeBase inline = DrawingMlGroupShapeConverter.convert(shape, false, this.options);
        inline.setWrapType(0);
        insertIntoParagraph(inline, shape);
    }

    /**
     * Every warning is reported as MINOR_FORMATTING_LOSS with the given source and description.
     * Without a callback it is dropped.
     */
    private void warn(int type, int source, String description) {
        IWarningCallback callback;
        if((callback = this.options.document.getWarningCallback()) != null) {
            callback.warning(new WarningInfo(WarningType.MINOR_FORMATTING_LOSS, source, description));
        }

    }

    /**
     * Uses the same markup rules as convertListItem, applied to the document background through
     * setBackgroundShapeDirect.
     */
    private void convertBackground(DocumentBase document) throws Exception {
        Shape background = document.getBackgroundShape();
        ShapeBase result = background.getFirstChildShape();
        if(background.getMarkupLanguage() == 0) {
            if(result != null && result.getMarkupLanguage() == 1) {
                result.remove();
                document.setBackgroundShapeDirect((Shape)result);
            } else {
                document.setBackgroundShapeDirect((Shape)NodeUtils.createFallback(background, this.options, this.hasFlag(64)));
            }
        } else if(result != null && result.getMarkupLanguage() == 0) {
            background.getRunAttrs().remove(790);
        }

    }

    /**
     * Four conditions must all hold: markup 1; no first child, or one whose markup is not 0; OOXML
     * save options; and compat mode 2. For example, a DOCX save with compat mode 1 gives false.
     */
    private boolean isDrawingMl(ShapeBase shape) {
        return shape.getMarkupLanguage() == 1 && (shape.getFirstChildShape() == null ||
                shape.getFirstChildShape().getMarkupLanguage() != 0) &&
                this.options.saveOptions instanceof OoxmlSaveOptions && this.getCompatMode() == 2;
    }

    /**
     * Only top-level shapes are converted. Page-relative positions are applied first, so the
     * conversion works from them.
     */
    private void convertVml(ShapeBase shape, boolean renderToOutput) throws Exception {
        if(!shape.isTopLevel()) {
            return;
        }

        shape.applyPageRelativePositions();
        ShapeBase result = DrawingMlGroupShapeConverter.convert(shape, false, this.options);

        // An empty converted group of shape kind 9 is not inserted, and the original shape is
        // removed with nothing in its place.
        boolean isEmptyGroup = result.isGroup() && !result.hasChildNodes();
        if(isEmptyGroup && result.getShapeData().getShapeKind() == 9) {
            shape.remove();
        } else {
            // Preserved shapes stay in the tree with the converted copy as alternate content. All
            // others are swapped for it, with a warning.
            if(this.isPreserved(shape, renderToOutput)) {
                insertIntoParagraph(result, shape);
            } else {
                replaceWith(shape, result);
                this.warn(65536, 4, "VML shape is not supported in Strict Open XML Document format and will be converted to DrawingML.");
            }

            // The converted shape is visited in both cases. Its size is rebuilt from content
            // unless the original was a group shape.
            result.accept(this.visitor);
            if(shape.getNodeType() != NodeType.GROUP_SHAPE) {
                result.resetSizeFromContent();
            }
        }

    }

    /**
     * Inserting before removing keeps the new shape at the old position. A null replacement leaves
     * the tree unchanged and returns null.
     */
    private static ShapeBase replaceWith(ShapeBase shape, ShapeBase drawingML) throws Exception {
        if(drawingML != null) {
            shape.getParentNode().insertBefore(drawingML, shape);
            shape.remove();
        }

        return drawingML;
    }

    @Override
    public final HashMap<Node, Node> getNodeMap() {
        return this.convertedNodes;
    }

    private int getCompatMode() {
        // Recomputed on every call from the document's compliance info and the save options cast
        // to OoxmlSaveOptions.
        return DocumentCompliance.resolveCompliance(this.options.document.getComplianceInfo(), NodeUtils.castTo(this.options.saveOptions, OoxmlSaveOptions.class));
    }

    private boolean shouldConvertAll() {
        // True for the HTML-like formats, for legacy compound output and for ODT.
        return this.isStrictFormat() || this.options.isLegacyCompound() || this.options.saveOptions.getSaveFormat() == SaveFormat.ODT;
    }

    private boolean isStrictFormat() {
        switch(this.options.saveOptions.getSaveFormat()) {
            case SaveFormat.HTML:
            case SaveFormat.MHTML:
            case SaveFormat.EPUB:
            case SaveFormat.XAML_FLOW:
            case SaveFormat.XAML_FLOW_PACK:
                return true;
            default:
                return false;
        }
    }

    // Only flag 64 is checked, whatever the argument.
    private boolean hasFlag(int targetflag) {
        return (this.flags & 64) == 64;
    }
}
