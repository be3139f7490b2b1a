/*
 * Prepares a DrawingML shape from a SmartArt diagram for drawing. convert deep-copies the shape.
 * When the copy has a text body, every run gets a resolved font and colour, a click hyperlink is
 * copied over from the node's parent point, and the text transform is counter-rotated or reset.
 * Colours come from the diagram's data map, colour definitions and layout definition, all reached
 * through a RenderContext2 built from the series data and the diagram shape. The default run is
 * built lazily from the host's colour context and cached for the life of the converter, so one
 * converter serves many shapes of the same diagram.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Transform;

final class DiagramShapeConverter
{
    /**
     * The host of the series data. It supplies the document for the compat check and the colour
     * context for the default font.
     */
    private LayoutHost context;

    private RenderContext2 resolver;

    /**
     * Cached default run; it is null until getDefaultFont first runs.
     */
    private RunProperties defaultRun;


    /**
     * The host is read once here. The resolver wraps both arguments and gives access to the data
     * map and the diagram definitions.
     */
    public DiagramShapeConverter(SeriesData source, DiagramShape diagramShape)
    {
        this.context = source.getSource();
        this.resolver = new RenderContext2(source, diagramShape);
    }

    public final DmlShape convert(DmlShape shape) throws Exception
    {
        // Works on a deep copy, so the caller's shape is never modified.
        DmlShape result = (DmlShape) shape.duplicate(true, null);
        this.processShape(result);
        return result;
    }

    private void processShape(DmlShape shape) throws Exception
    {
        // Shapes without a text body are returned unchanged. The rotation step reads the text
        // body's transform, so it must stay inside this check.
        if (shape.getTxBody() != null) {
            this.applyFontToRuns(shape.getTxBody(), shape.getShapeStyle(), shape.getContainer());
            this.applyFallbackExtension(shape);
            this.adjustRotation(shape);
        }
    }

    /**
     * Walks from the shape's container key to its data point, then to that point's parent, and
     * stops at the first null. The first parent extension whose shape has a click hyperlink gives
     * that hyperlink to this shape, creating the non-visual property holders as needed, and the
     * loop ends there.
     */
    private void applyFallbackExtension(DmlShape shape)
    {
        if (shape.getContainer() == null)
            return;
        DiagramNode node = this.resolver.getDataMap().findPoint(shape.getContainer());
        if (node == null)
            return;
        DiagramNode parent = this.resolver.getDataMap().getParentPoint(node);
        if (parent == null)
            return;
        if (parent.hasExtensions())
            for (String name : parent.getExtensions().keys()) {
                DrawingElement element = parent.getExtensions().get(name);
                if (element.getShape().getHyperlinkClick() != null) {
                    if (shape.getDetail() == null)
                        shape.setDetail(new ShapeNonVisualProps());
                    if (shape.getDetail().getNonVisualDrawingProps() == null)
                        shape.getDetail().setNonVisualDrawingProps(new NonVisualDrawingProps());
                    shape.getDetail().getNonVisualDrawingProps().setHyperlinkClick(element.getShape().getHyperlinkClick());
                    break;
                }
            }
    }

    private void adjustRotation(DmlShape shape) throws Exception
    {
        ShapeTransform transform = shape.getTransform();
        // The text body's run properties object serves as the text transform; changes to it stay
        // on the converted copy.
        ShapeTransform otherTransform = shape.getTxBody().getRunProps();
        // Both angles are normalised the same way before they are compared.
        double srcRot = DoubleUtil.normalizeDegrees(transform.getRotation().getDegrees());
        double dstRot = DoubleUtil.normalizeDegrees(otherTransform.getRotation().getDegrees());
        // In compat mode the text transform is counter-rotated by the shape's rotation in three
        // cases: it equals the shape transform, it is unrotated, or it already matches the shape's
        // angle. Any other text rotation is left alone.
        if (isCompatMode())
        {
            if (otherTransform.sameAs(transform)) {
                // An identical transform means the text box has no own bounds, so they are rebuilt
                // from the geometry's text rectangle.
                RectF rect = createBounds(shape.getGeometry(), shape.getTransform());
                applyRect(otherTransform, inflateRect(rect));
                otherTransform.setRotation(Angle.fromDegrees(-srcRot));
            } else if (DoubleUtil.isZero(dstRot)) {
                otherTransform.setRotation(Angle.fromDegrees(-srcRot));
            } else if (DoubleUtil.areEqual(srcRot, dstRot)) {
                otherTransform.setRotation(Angle.fromDegrees(-srcRot));
            }
        } else if ((DoubleUtil.areEqual(srcRot, 180) &&
                DoubleUtil.areEqual(dstRot, 180) &&
                transform.getFlipOrientation() == 2)) {
            // When both the shape and its text are turned by 180 degrees with flip orientation 2,
            // the text rotation is reset to default.
            otherTransform.setRotation(new Angle());
        }
    }

    /**
     * Builds a matrix from the shape's offset and rotation, sizes the geometry's guides to the
     * shape, and returns the geometry's text rectangle mapped through the matrix. Calculating the
     * guides changes the state of the geometry, which belongs to the converted copy.
     */
    private static RectF createBounds(ShapeGeometry geometry, ShapeTransform transform) {
        Transform matrix = new Transform();
        // Translation comes before rotation about the centre, which maps the text rectangle into
        // the shape's rotated frame.
        matrix.translate((float) transform.getOffsetX(), (float) transform.getOffsetY(), 1);
        matrix.rotateAt((float) transform.getRotation().getDegrees(), transform.packCenter(), 1);
        // Guides are sized first so that the text bounds are computed for this shape's current
        // width and height.
        geometry.getGuides().calculate((float) transform.getWidth(), (float) transform.getHeight());
        return matrix.transformRect(geometry.getTextBounds());
    }

    // Grows the rectangle by 0.1% of its size, keeping it centred.
    private static RectF inflateRect(RectF rect) {
        // For example, a width of 1000 gives dx = 1, so the left edge moves by 0.5 and the width
        // becomes 1001.
        float dx = rect.getWidth() * 0.001f;
        float dy = rect.getHeight() * 0.001f;
        return new RectF(rect.getLeft() - dx / 2, rect.getTop() - dy / 2, rect.getWidth() + dx, rect.getHeight() + dy);
    }

    /**
     * Overwrites the transform's offset and size with the rectangle and leaves its rotation for
     * the caller to set.
     */
    private static void applyRect(ShapeTransform transform, RectF rect) {
        transform.setOffsetX(rect.getLeft());
        transform.setOffsetY(rect.getTop());
        transform.setWidth(rect.getWidth());
        transform.setHeight(rect.getHeight());
    }

    /**
     * Evaluated again for every shape. The result depends only on the built-in properties of the
     * host's document.
     */
    private boolean isCompatMode() throws Exception {
        Document document = NodeUtils.asType(context.getDocument(), Document.class);
        // Anything that is not a Document counts as not in compat mode.
        if (document != null && document.getBuiltInDocumentProperties().isAsposeOrWordDocument())
            return true;
        return false;
    }

    /**
     * Resolves one font for the whole text body from the shape style and the container key. That
     * font is then assigned into the properties of every child of the paragraph properties. A null
     * text body leaves everything unchanged.
     */
    private void applyFontToRuns(TextFormat tf, StyleProperties styleProps, Key key) throws Exception
    {
        if (tf == null)
            return;
        RunProperties font = this.resolveFont(styleProps, key);
        for (ShapeGroup run : tf.getParaProps().getChildren()) {
            ShapeGroup current;
            (current = run).getProperties().getTabList().assignFrom(font);
        }
    }

    /**
     * Every run of a shape gets the same object: either the cached default or the single coloured
     * copy.
     */
    private RunProperties resolveFont(StyleProperties style, Key key) throws Exception
    {
        DmlColor color = this.getFontOf(style, key);
        // With no colour, the cached default instance itself is returned. Otherwise a copy is
        // made, so the cached default keeps its shading.
        if (color == null)
            return this.getDefaultFont();
        RunProperties font = new RunProperties();
        font.assignFrom(this.getDefaultFont());
        font.setShading(new ShadingAdapter(color));
        return font;
    }

    /**
     * For example, on the third supported layout a label "node1" becomes "revTx". The colour then
     * comes from the revTx style label if its outer fill is not empty, and otherwise from the font
     * reference of the revTx layout style.
     */
    private DmlColor getFontOf(StyleProperties style, Key key) {
        // A null key yields no colour, so the default font applies.
        if (null == key)
            return null;
        DiagramNode node = this.resolver.getDataMap().findPoint(key);
        // A missing node or effect style gives null, and that null is passed on to mapFontAlias
        // and findFontByName.
        String s = (String) readStyleValue(node, 2);

        String alias = mapFontAlias(s);
        // An aliased name is looked up in the colour style sets, then in the layout definitions.
        // Any other name falls back to the font reference of the given style.
        if (alias != null) {
            DmlColor font = this.findFontByName(alias);
            return font != null ? font : this.findFontFromTable(alias);
        }

        DmlColor font = findFontByName(s);
        return font != null ? font : extractColor(style);
    }

    /**
     * Takes the first colour of the label's outer fill style. A missing label or an empty fill
     * style gives null, so the caller tries its next source.
     */
    private DmlColor findFontByName(String s) {
        StyleReferenceSet styleSet = this.resolver.getDiagram().getColorsDef().getStyleLabel(s);
        if (styleSet != null && styleSet.getOuterFillStyle() != null && !styleSet.getOuterFillStyle().isEmpty())
            return styleSet.getOuterFillStyle().getColors()[0];
        return null;
    }

    /**
     * Looks the name up among the layout definition's style labels and takes the font reference
     * colour of that label's text format.
     */
    private DmlColor findFontFromTable(String s) {
        NamedFormatting layout = this.resolver.getDiagram().getLayoutDef().findStyleLabel(s);
        if (layout != null)
            return extractColor(layout.getTextFormat());
        return null;
    }

    /**
     * A null style or a missing font reference gives null, which leads back to the default font.
     */
    private static DmlColor extractColor(StyleProperties style) {
        if (style != null && style.getFontRef() != null)
            return style.getFontRef().getFormatData();
        return null;
    }

    /**
     * The layout is chosen by the position of the data model's label in SUPPORTED_LAYOUTS, and a
     * label that matches no case maps nothing. Only the exact strings shown are mapped, and every
     * one of them maps to revTx.
     */
    private String mapFontAlias(String s) {
        // Cases 0 and 1 share a mapping, and so do 2 and 3. Any other index maps nothing.
        switch (DiagramShapeConverter.SUPPORTED_LAYOUTS.indexOf(this.resolver.getDiagram().getDataModel().getLabel())) {
            case 0:
                // Interconnected Block Process
            case 1:
                // Opposing Ideas
                if ("alignImgPlace1".equals(s))
                    return "revTx"; //$NON-NLS-1$
                break;
            case 2:
                // Pyramid
            case 3:
                if ("node1".equals(s)) return "revTx"; //$NON-NLS-1$ //$NON-NLS-2$
                break;
        }
        return null;
    }

    // The index argument is not used; property 2 is always read.
    private static Object readStyleValue(DiagramNode node, int index) {
        return node != null && node.getEffectStyle() != null
                ? node.getEffectStyle().getTextStyle().get(2) : null;
    }

    /**
     * A blank theme font name falls back to Calibri. The shading takes a theme colour from the
     * same colour context.
     */
    private RunProperties getDefaultFont() throws Exception {
        // Built once per converter and reused for every shape it converts.
        if (this.defaultRun == null) {
            this.defaultRun = new RunProperties();
            defaultRun.setFont(new TextStyle());
            defaultRun.getFont().setFontName(this.getProperties().getFontName(131073));
            if (MessageFormatter.isBlank(this.defaultRun.getFont().getFontName())) {
                defaultRun.getFont().setFontName("Calibri");
            }
            defaultRun.setShading(new ShadingAdapter(this.getProperties().getThemeColor(12)));
        }
        return this.defaultRun;
    }

    private ColorContext getProperties() throws Exception {
        return context.getPosition();
    }

    /**
     * The order must match the case numbers in mapFontAlias.
     */
    private static final KeywordTable SUPPORTED_LAYOUTS = new KeywordTable("urn:microsoft.com/office/officeart/2011/layout/InterconnectedBlockProcess",
            "urn:microsoft.com/office/officeart/2009/3/layout/OpposingIdeas",
            "urn:microsoft.com/office/officeart/2005/8/layout/pyramid1",
            "urn:microsoft.com/office/officeart/2005/8/layout/pyramid3");
}
