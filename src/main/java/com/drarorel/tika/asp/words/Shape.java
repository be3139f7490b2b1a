/*
 * Models a drawable shape node: its fill, outline, text box, image, signature line,
 * horizontal-rule format and chart are wrapper objects created on first request and cached in
 * fields, and deep clones drop those caches. Most package-level getters read numbered shape
 * attributes through fetchShapeAttr or getDirectShapeAttr and unbox the result. isValidChild
 * decides which nodes may be nested by comparing the markup language and the shape kinds of parent
 * and child. Static factories build a horizontal rule sized to the first section's page width and
 * an image shape whose picture is a drawable rendered to a bitmap.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import java.awt.Color;

public final class Shape extends ShapeBase implements TextBoxShape {
    /**
     * Package-private constructors create VML shapes and skip the shape-type check done by the
     * public constructor.
     */
    Shape(DocumentBase doc)  {
        this(doc, ShapeMarkupLanguage.VML);
    }

    Shape(DocumentBase doc, byte markupLanguage)  {
        super(doc, markupLanguage);
    }

    /** Creates a new shape of the specified type. */
    public Shape(DocumentBase doc, int shapeType)  {
        this(doc, ShapeMarkupLanguage.VML);

        // The type is checked only after the base constructor has run, so an unsupported or
        // unknown type throws from a half-built object rather than producing a shape.
        if ((!isSupportedShapeType(shapeType)) || (!ValueParser.isKnownType(shapeType))) {
            throw new UnsupportedOperationException("Cannot create shapes of this type.");
        }

        // The type is stored only after both checks have passed.
        setShapeIndex(shapeType);
    }

    /** Accepts a visitor.
     Causes the visitor object to visit this shape and any child nodes. */
    @Override
    public final boolean accept(DocumentVisitor visitor) throws Exception
    {
        return acceptCore(visitor);
    }

    /** Calls the corresponding method on the DocumentVisitor. */
    @Override
    final int visitStart(DocumentVisitor visitor) throws Exception {
        return visitor.visitShapeStart(this);
    }

    /** Calls the corresponding method on the DocumentVisitor. */
    @Override
    final int visitEnd(DocumentVisitor visitor) throws Exception {
        return visitor.visitShapeEnd(this);
    }

    /** Implementation of Node.deepClone. */
    @Override
    final Node deepCloneWith(boolean deep, NodePairListener options) {
        // Each cached wrapper was built with the original shape as its owner, so the clone would
        // share it; nulling the fields makes the clone's getters build fresh wrappers bound to the
        // clone on first use.
        Shape shape = (Shape)super.deepCloneWith(deep, options);
        // Remove the references to the externally-owned subnodes.
        shape.stroke = null;
        shape.fill = null;
        shape.textBox = null;
        shape.signatureLine = null;
        shape.chartHolder = null;
        shape.imageData = null;
        shape.horizontalRuleFormat = null;
        return shape;
    }

    @Override
    final boolean isAutoSized()  {
        // Inline shapes count as auto-sized before any offset or text-box check is made.
        if (isInline()) {
            return true;
        }

        // A floating shape without an offset is never auto-sized, whatever its layout flow.
        if (!hasOffset()) {
            return false;
        }

        // Layout flows 1, 2, 3 and 5 count as auto-sized, the same set isVerticalTextFlow treats
        // as vertical; getTextBox creates the text box if it does not exist yet.
        switch (getTextBox().getLayoutFlow()) {
            case 5:
            case 2:
            case 3:
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    final boolean isValidChild(Node child)  {
        // VML shapes accept any structural node as a child, whatever their kind.
        if (getMarkupLanguage() == ShapeMarkupLanguage.VML) {
            return NodeUtils.isStructuralNode(child);
        }

        // DML rules depend on the kinds of both parent and child; for example a kind 9 parent with
        // a kind 12 child fails the group, callout, picture and kind 12 tests and is accepted only
        // by the last test.
        int containerType = getShapeData().getShapeKind();

        // Only kind 8 accepts structural nodes; for every other kind, children that are not shapes
        // or group shapes are rejected below.
        if (containerType == 8 && NodeUtils.isStructuralNode(child)) {
            return true;
        }

        if (child.getNodeType() != NodeType.SHAPE && child.getNodeType() != NodeType.GROUP_SHAPE) {
            return false;
        }

        // Shape children are allowed only when the shape data is an AbstractShapeContainer or the
        // kind is 6 or 13, the kinds hasChart treats as charts.
        if (!(this.getShapeData() instanceof AbstractShapeContainer) && containerType != 6 &&
                containerType != 13) {
            return false;
        }

        // The cast relies on SHAPE and GROUP_SHAPE nodes both being ShapeBase instances, which the
        // node-type test above has narrowed to.
        int childType = ((ShapeBase)child).getShapeData().getShapeKind();
        if ((containerType == 10 || containerType == 9) && isGroupCompatible(childType)) {
            return true;
        }
        if ((containerType == 5 || containerType == 3) &&
                isCalloutCompatible(childType)) {
            return true;
        }
        if ((containerType == 6 || containerType == 13) &&
                isPictureCompatible(childType)) {
            return true;
        }
        if (containerType == 12 && (childType == 6 || childType == 13 ||
                childType == 7)) {
            return true;
        }
        if ((containerType == 3 || containerType == 9) &&
                childType == 12) {
            return true;
        }

        return false;
    }

    @ReservedForInternalUse
    @Deprecated
    @Override
    public final float getHorizontalMargins_ITextBox() {
        // Vertical text flow reports no horizontal margins at all.
        if (this.isVerticalTextFlow()) {
            return 0.0F;
        }

        // The left and right internal margins of the text box.
        TextBox textBox = getTextBox();
        // Sums the two internal margins and narrows to float, so left 7.2 and right 7.2 give 14.4.
        return (float)(textBox.getInternalMarginLeft() + textBox.getInternalMarginRight());
    }

    /**
     * These helpers are whitelists of child kinds; kinds 2 and 3 from isTextBoxCompatible are
     * accepted by the group, callout and picture lists alike.
     */
    private static boolean isGroupCompatible(int type)  {
        return type == 9 || type == 8 || isTextBoxCompatible(type);
    }

    private static boolean isCalloutCompatible(int type)  {
        return type == 0 || type == 1 || type == 8 ||
                isTextBoxCompatible(type);
    }

    private static boolean isTextBoxCompatible(int type)  {
        return type == 3 || type == 2;
    }

    private static boolean isPictureCompatible(int type)  {
        return type == 0 || type == 12 || type == 1 ||
                isTextBoxCompatible(type);
    }

    /** Creates a horizontal line shape that can be used to separate text. */
    static Shape createHorizontalRule(Document document) throws Exception {
        // Builds the rule as a rectangle with wrap type 0, filled with the default rule color and
        // no outline, and turns image data on and filled.
        Shape s = new Shape(document, ShapeType.RECTANGLE);
        s.setWrapType(0);
        s.setFilled(true);
        s.setFillColor(HorizontalRuleAttributes.defaultColor.toColor());
        s.setStroked(false);
        s.getLayoutDelegate().getImageData().setOn(true);
        s.getLayoutDelegate().getImageData().setFilled(true);
        // Height is set to 1.5 while the width comes from the first section's page setup, so the
        // document must have a first section.
        s.setHeight(1.5D);
        s.setWidthPoints(document.getFirstSection().getPageSetup().getPageWidth());
        s.getLayoutDelegate().getImageData().setPercentClamped(100.0);

        return s;
    }

    /**
     * The shape size is set before rendering so the same width and height drive both the shape and
     * the bitmap.
     */
    static Shape createFromImage(Document document, Drawable drawable, double widthPts, double heightPts) throws Exception {
        Shape shape = new Shape(document, ShapeType.IMAGE);
        shape.setWidthPoints(widthPts);
        shape.setHeightPoints(heightPts);

        // Rendering uses PNG options at a resolution of 200, and passes the document's warning
        // callback and custom properties.
        ImageSaveOptions options = new ImageSaveOptions(SaveFormat.PNG);
        options.setResolution(200.0F);
        // packFloats combines width and height into the single size argument that render takes.
        Bitmap bitmap = ImageExporter.render(drawable,
                FloatUtil.packFloats((float)widthPts, (float)heightPts), options, document.getWarningCallback(),
                document.getCustomProperties());

        try {
            ByteBuffer2 buffer = new ByteBuffer2();
            try {
                // The bitmap is written to the buffer with format code 6, and the position is
                // reset to 0 so setImageBuffer reads from the start rather than from the end of
                // the written data.
                bitmap.save(buffer, 6);
                buffer.setPosition(0L);
                shape.getImageData().setImageBuffer(buffer);
            } finally {
                buffer.close();
            }
        } finally {
            // The bitmap is disposed in the outer finally, so it is released even when saving or
            // loading the buffer throws.
            if (bitmap != null) {
                bitmap.dispose();
            }
        }

        return shape;
    }

    static boolean hasVisibleContent(Shape shape) throws Exception {
        // A null shape is never visible; a non-null one is visible when filled, when it has an
        // image, or when it is any DML shape.
        return shape != null && (shape.getFilled() || shape.hasImage() || shape.getMarkupLanguage() == ShapeMarkupLanguage.DML);
    }

    /** Sets the default size where it is unset if requested, otherwise adopts the image size for a fixed image. */
    final void updateImageSize(boolean imageOfSizeRequested) throws Exception {
        // Shapes without an image keep their size unchanged.
        if (!hasImage()) {
            return;
        }

        // Width and height are defaulted independently, so width 0 and height 50 give a width of
        // defaultSizePts and keep a height of 50.
        if (imageOfSizeRequested) {
            if (DoubleUtil.isZero(getWidth())) {
                setWidthPoints(defaultSizePts);
            }
            if (DoubleUtil.isZero(getHeight())) {
                setHeightPoints(defaultSizePts);
            }
        } else if (isImageFixed())  //Fixed image: change area to fit the image.
        {
            // A fixed image sets the size only when both dimensions are zero; if just one is zero,
            // nothing changes.
            if (DoubleUtil.isZero(getWidth()) && DoubleUtil.isZero(getHeight())) {
                setWidthPoints(getImageData().getImageSize().getWidthPoints());
                setHeightPoints(getImageData().getImageSize().getHeightPoints());
            }
        }
    }

    /** Converts the image of the shape to a fill and empties the current image shape. */
    final void convertImageToFill() throws Exception {
        getMarkupLanguage();
        // Requires a shape that can have an image, since getImageData returns null otherwise; the
        // bytes are copied into the fill before the image is cleared, so the order of these steps
        // matters.
        getFill().setImageBytes(getImageData().getImageBytes());
        // Sets fill pattern type 3 and switches the fill on so the moved image is drawn as the
        // shape's fill.
        getFill().setPatternType(3);
        setFilled(true);

        getImageData().setImageBytes(null);
    }

    /** Specifies the Node type of a Node. */
    @Override
    public final int getNodeType() {
        return NodeType.SHAPE;
    }

    /** Specifies the story type of the node. */
    public final int getStoryType() {
        return StoryType.TEXTBOX;
    }

    /** True if the shape is extruded. */
    public final boolean getExtrusionEnabled()  {
        return getLayoutDelegate().getExtrusionEnabled();
    }

    /** True if the shape has a shadow. */
    public final boolean getShadowEnabled()  {
        return getLayoutDelegate().getShadowEnabled();
    }

    public final Stroke getStroke()  {
        // Created on the first call and cached, so even plain getters such as getStroked create
        // the stroke object as a side effect; getFill and getTextBox work the same way.
        if (stroke == null) {
            stroke = new Stroke(this);
        }

        return stroke;
    }

    private Stroke stroke;

    /** True if the outline of the shape is visible. */
    public final boolean getStroked()  {
        return getStroke().getOn();
    }

    public final void setStroked(boolean value)  {
        getStroke().setOn(value);
    }

    /** The width of the shape outline, in points. */
    public final double getStrokeWeight()  {
        return getStroke().getWeight();
    }

    public final void setStrokeWeight(double value)  {
        getStroke().setWeight(value);
    }

    /** The color of the shape's outline. */
    public final Color getStrokeColor()  {
        return getStroke().getColor();
    }

    public final void setStrokeColor(Color value)  {
        getStroke().setColor(value);
    }

    public final Fill getFill()  {
        if (fill == null) {
            fill = new Fill(this);
        }

        return fill;
    }

    private Fill fill;

    /** If true, the shape has fill applied. */
    public final boolean getFilled()  {
        return getFill().getOn();
    }

    public final void setFilled(boolean value)  {
        getFill().setOn(value);
    }

    /** The color value of a shape's fill. */
    public final Color getFillColor()  {
        return getFill().getColor();
    }

    public final void setFillColor(Color value)  {
        getFill().setColor(value);
    }

    /** If true, the shape has an image. */
    public final boolean hasImage() throws Exception {
        // canHaveImage is tested first so the null that getImageData returns for such shapes is
        // never dereferenced.
        return canHaveImage() && getImageData().hasImage();
    }

    /** Represents the image displayed within a shape. */
    public final ImageData getImageData()  {
        // Returns null for shapes that cannot have an image.
        if (!canHaveImage()) {
            return null;
        }

        if (imageData == null) {
            imageData = new ImageData(this, com.drarorel.tika.asp.words.internal.NodeUtils.<Document>safeCast(getDocument(), Document.class));
        }

        return imageData;
    }

    // Externally owned subobjects are null by default and created on first request.
    private ImageData imageData;

    /** Represents an embedded OLE package. */
    public final OleFormat getOleFormat()  {
        return getLayoutDelegate().getOleFormat();
    }

    public final TextBox getTextBox()  {
        if (textBox == null) {
            textBox = new TextBox(this);
        }

        return textBox;
    }

    private TextBox textBox;

    public final TextPath getTextPath()  {
        return getLayoutDelegate().getTextPath();
    }

    /** Returns the first paragraph that is directly contained within this node. */
    public final Paragraph getFirstParagraph()  {
        return (Paragraph)getChild(NodeType.PARAGRAPH, 0, false);
    }

    /** Returns the last paragraph that is directly contained within this node. */
    public final Paragraph getLastParagraph()  {
        return (Paragraph)getChild(NodeType.PARAGRAPH, -1, false);
    }

    public final HorizontalRuleFormat getHorizontalRuleFormat()  {
        // Returns null for any shape that is not a horizontal rule; otherwise the format is
        // created once and cached.
        if (isHorizontalRule()) {
            if (horizontalRuleFormat == null) {
                horizontalRuleFormat = new HorizontalRuleFormat(this);
            }
            return horizontalRuleFormat;
        } else {
            return null;
        }
    }

    private HorizontalRuleFormat horizontalRuleFormat;

    final String getTitle2()  {
        // Title and alternative text are stored as shape attributes 910 and 919; the setters
        // reject null through checkNotNull.
        return (String)fetchShapeAttr(910);
    }

    final void setTitle2(String value)  {
        NodeUtils.checkNotNull((Object)value, "value");
        setShapeAttr(910, value);
    }

    final String getAlternativeText2()  {
        return (String)fetchShapeAttr(919);
    }

    final void setAlternativeText2(String value)  {
        NodeUtils.checkNotNull((Object)value, "value");
        setShapeAttr(919, value);
    }

    final boolean isImageFixed() throws Exception {
        // Fixed means the image data reports a valid image, a stricter test than the hasImage used
        // by hasImage().
        return canHaveImage() && getImageData().hasValidImage();
    }

    /** True if the shape is an OLE object that has OLE data. */
    final boolean hasOleData() {
        // Needs both an isType201 shape and a non-null OLE shape object.
        return isType201() && getOleFormat().getShapeObject() != null;
    }

    /** Represents the signature line of the shape. */
    public final SignatureLine getSignatureLine()  {
        // Return null when the shape has no signature line attribute.
        if (getDirectShapeAttr(1983) == null) {
            return null;
        }

        if (signatureLine == null) {
            signatureLine = new SignatureLine(this);
        }

        return signatureLine;
    }

    private SignatureLine signatureLine;

    @Override
    final int getLineStyleAttr() {
        return super.getLineStyleAttr();
    }

    final int getOleType() throws Exception {
        // Returns 3 for isType201 shapes, otherwise 2 for a linked placeholder and 1 for an
        // unlinked one, and 0 in every other case; isType201 wins if both tests hold.
        if (isType201()) {
            return 3;
        } else if (isPlaceholderType()) {
            if (getOleFormat().isLink()) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /// <summary>
    /// Retrieves adjustment value of the specified index.
    /// </summary>
    /// <exception cref="java.lang.IllegalArgumentException">If index is out of range.</exception>
    final int getAdjustmentValue(int index) {
        // Indexes 1 to 10 map to consecutive attributes 327 to 336, that is index plus 326, so
        // index 4 reads attribute 330; any other index throws.
        int adjValueAttr;
        switch (index) {
            case 1:
                adjValueAttr = 327;
                break;
            case 2:
                adjValueAttr = 328;
                break;
            case 3:
                adjValueAttr = 329;
                break;
            case 4:
                adjValueAttr = 330;
                break;
            case 5:
                adjValueAttr = 331;
                break;
            case 6:
                adjValueAttr = 332;
                break;
            case 7:
                adjValueAttr = 333;
                break;
            case 8:
                adjValueAttr = 334;
                break;
            case 9:
                adjValueAttr = 335;
                break;
            case 10:
                adjValueAttr = 336;
                break;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
        }

        return (Integer)fetchShapeAttr(adjValueAttr);
    }

    final PathCommand[] getVertices()  {
        // These geometry getters return the stored arrays as they are, cast to their element
        // types, without copying them.
        return (PathCommand[])fetchShapeAttr(326);
    }

    final ShapePoint[] getSegments()  {
        return (ShapePoint[])fetchShapeAttr(325);
    }

    final ShapeFormula[] getGuides()  {
        return (ShapeFormula[])fetchShapeAttr(342);
    }

    final ShapeHandle[] getTextPathEffects()  {
        return (ShapeHandle[])fetchShapeAttr(341);
    }

    final QuadFlags[] getShapeGradients()  {
        // A stored array with at least one entry is returned unchanged; a null or empty array
        // falls through to the fallback built below.
        QuadFlags[] bounds = (QuadFlags[])fetchShapeAttr(343);
        if (bounds != null) {
            switch (bounds.length) {
                case 0:
                    break;
                default:
                    return bounds;
            }
        }

        // Fall back to a single entry built from the layout origin and size.
        QuadFlags quad = new QuadFlags();
        // Builds one unflagged quad from layout delegate values, for example wrap type 10, z-order
        // 20, picture type 110 and crop mode 70 give minX -10, minY -20, maxX 100 and maxY 50.
        quad.minX = new FlaggedInt(-getLayoutDelegate().getWrapType(), false);
        quad.minY = new FlaggedInt(-getLayoutDelegate().getZOrder(), false);
        quad.maxX = new FlaggedInt(getLayoutDelegate().getPictureType() - getLayoutDelegate().getWrapType(), false);
        quad.maxY = new FlaggedInt(getLayoutDelegate().getCropMode() - getLayoutDelegate().getZOrder(), false);

        return new QuadFlags[]{quad};
    }

    final Color2 getBackColor()  {
        Object value;
        // Only a value set directly on the shape counts, and -1 marks no color, so both an unset
        // attribute and -1 give Color2.EMPTY.
        if ((value = getDirectShapeAttr(282)) != null) {
            final int none = -1;
            if ((Integer)value != none) {
                // The stored value is forced to full alpha, then rebuilt from its red, green and
                // blue components with alpha 255.
                Color2 c = new Color2(((Integer)value).intValue() | 0xFF000000);
                return new Color2(255, c.getRed(), c.getGreen(), c.getBlue());
            }
        }

        return Color2.EMPTY;
    }

    final int getWrapDistanceTop()  {
        // These getters unbox whatever fetchShapeAttr returns, so they rely on every such
        // attribute resolving to a value.
        return (Integer)fetchShapeAttr(339);
    }

    final int getWrapDistanceBottom()  {
        return (Integer)fetchShapeAttr(340);
    }

    final boolean isLayoutLocked()  {
        return (Boolean)fetchShapeAttr(190);
    }

    final int getHorizontalAnchor()  {
        return (Integer)fetchShapeAttr(516);
    }

    final Color2 getShadowColor()  {
        // Shadow and extrusion colors are not returned raw; ShapeColorResolver resolves them with
        // this shape as context.
        return ShapeColorResolver.resolveColor((Color2)fetchShapeAttr(513), this);
    }

    final Color2 getExtrusionColor()  {
        return ShapeColorResolver.resolveColor((Color2)fetchShapeAttr(514), this);
    }

    final int getHorizontalOffset()  {
        return (Integer)fetchShapeAttr(517);
    }

    final int getVerticalOffset()  {
        return (Integer)fetchShapeAttr(518);
    }

    final int getWidthRelative()  {
        return (Integer)fetchShapeAttr(519);
    }

    final int getHeightRelative()  {
        return (Integer)fetchShapeAttr(520);
    }

    final int getWrapRightDistance()  {
        return (Integer)fetchShapeAttr(521);
    }

    final int getShadowOffsetX()  {
        return (Integer)fetchShapeAttr(524);
    }

    final int getShadowOffsetY()  {
        return (Integer)fetchShapeAttr(523);
    }

    final int getShadowBlur()  {
        return (Integer)fetchShapeAttr(522);
    }

    final int getGlowRadius()  {
        return (Integer)fetchShapeAttr(528);
    }

    final int getSoftEdgeRadius()  {
        return (Integer)fetchShapeAttr(529);
    }

    final int getReflectionSize()  {
        return (Integer)fetchShapeAttr(525);
    }

    final int getReflectionDistance()  {
        return (Integer)fetchShapeAttr(526);
    }

    final int getFillOpacity()  {
        return (Integer)fetchShapeAttr(512);
    }

    final boolean isLockAspectRatio()  {
        return (Boolean)fetchShapeAttr(765);
    }

    final int getExtrusionDepth()  {
        return (Integer)fetchShapeAttr(720);
    }

    final int getTextLeftInset()  {
        return (Integer)fetchShapeAttr(644);
    }

    final int getTextTopInset()  {
        return (Integer)fetchShapeAttr(645);
    }

    final Color2 getHatchColor()  {
        return (Color2)fetchShapeAttr(647);
    }

    final boolean hasExtrusion()  {
        // Extrusion is reported only when attribute 1984 or 1985 is set directly on the shape; the
        // layout delegate then decides whether it is enabled.
        if ((getDirectShapeAttr(1984) != null) ||
                getDirectShapeAttr(1985) != null) {
            return getExtrusionEnabled();
        }

        return false;
    }

    final int getExtrusionAngle()  {
        return (Integer)fetchShapeAttr(715);
    }

    final int getExtrusionSkew()  {
        return (Integer)fetchShapeAttr(716);
    }

    final int getExtrusionDepthX()  {
        return (Integer)fetchShapeAttr(717);
    }

    final int getLightingLevel()  {
        return (Integer)fetchShapeAttr(718);
    }

    final int getSpecularLevel()  {
        return (Integer)fetchShapeAttr(719);
    }

    final int getTextPathSpacing()  {
        return (Integer)fetchShapeAttr(705);
    }

    final int getTextPathScale()  {
        return (Integer)fetchShapeAttr(704);
    }

    final int getGlowAlpha()  {
        return (Integer)fetchShapeAttr(723);
    }

    final int getGlowSize()  {
        return (Integer)fetchShapeAttr(724);
    }

    final int getSoftEdgeSize()  {
        return (Integer)fetchShapeAttr(725);
    }

    final int getReflectionAlpha()  {
        return (Integer)fetchShapeAttr(726);
    }

    final boolean isShadowVisible()  {
        return (Boolean)fetchShapeAttr(766);
    }

    final int getShadowScaleX()  {
        return (Integer)fetchShapeAttr(727);
    }

    final int getShadowScaleY()  {
        return (Integer)fetchShapeAttr(728);
    }

    final int getShadowSkewX()  {
        return (Integer)fetchShapeAttr(729);
    }

    final int getShadowSkewY()  {
        return (Integer)fetchShapeAttr(730);
    }

    final boolean isStrokeDashed()  {
        return (Boolean)fetchShapeAttr(767);
    }

    final int getStrokeCap()  {
        return (Integer)fetchShapeAttr(722);
    }

    final int getCropLeft()  {
        return (Integer)fetchShapeAttr(640);
    }

    final int getCropTop()  {
        return (Integer)fetchShapeAttr(641);
    }

    final boolean isAutoShape()  {
        return (Boolean)fetchShapeAttr(701);
    }

    final int getExtrusionRenderMode()  {
        return (Integer)fetchShapeAttr(713);
    }

    final boolean isHidden()  {
        return (Boolean)fetchShapeAttr(442);
    }

    /** True for a straight line shape. */
    final boolean isLineShape()  {
        return getShapeType() == ShapeType.LINE;
    }

    /// <summary>
    /// True if the shape has a non-default line style or is a line shape.
    /// </summary>
    final boolean isDrawingCanvas()  {
        // Returns true when hasNonDefaultLineStyle holds or the shape type is LINE, so it is true
        // for every shape for which isLineShape is true.
        return hasNonDefaultLineStyle() || getShapeType() == ShapeType.LINE;
    }

    /** Checks if the shape has image in fill area. */
    final boolean hasFillImage() throws Exception {
        // Only custom shapes are checked; any other shape reports no fill image, even if its fill
        // holds bytes.
        if (isCustomShape()) {
            Fill fill = getFill();
            if ((ArrayUtils.isNotEmpty(fill.getImageBytes()))) {
                return true;
            }
        }

        return false;
    }

    //
    // Implementation of TextBoxShape
    //
    @ReservedForInternalUse
    @Deprecated
    @Override
    public final int getTextBoxWrapMode_ITextBox() {
        // TextBoxShape methods forward to the shape or its text box; this one creates the text box
        // if it does not exist yet.
        return this.getTextBox().getTextBoxWrapMode();
    }

    @ReservedForInternalUse
    @Deprecated
    @Override
    public final int getTextboxLayoutFlow_ITextBox() {
        return this.getLayoutFlow();
    }

    @ReservedForInternalUse
    @Deprecated
    @Override
    public final boolean hasVerticalTextFlow_ITextBox() {
        return this.isVerticalTextFlow();
    }

    private boolean isVerticalTextFlow() {
        // Layout flows 1, 2, 3 and 5 are vertical, and for these getHorizontalMargins_ITextBox
        // returns zero.
        switch (getLayoutFlow()) {
            case 1:
            case 2:
            case 3:
            case 5:
                return true;
            default:
                return false;
        }
    }

    @ReservedForInternalUse
    @Deprecated
    @Override
    public final byte getMarkupLanguage_ITextBox() {
        return this.getMarkupLanguage();
    }

    /** Determines whether a chart is associated with this shape. True if a chart is associated with this shape; otherwise, false. */
    public final boolean hasChart()  {
        // Kinds 6 and 13 both count as charts; a shape with no shape data has no chart.
        return getShapeData() != null &&
                (getShapeData().getShapeKind() == 6 || getShapeData().getShapeKind() == 13);
    }

    /** Determines whether a smart art is associated with this shape.  True if smart art is associated with this shape; otherwise, false. */
    public final boolean hasSmartArt()  {
        return getShapeData() != null && getShapeData().getShapeKind() == 7;
    }

    /** Updates the smart art drawing of this shape.

     Does nothing if current shape does not represent smart art. */
    public final void updateSmartArtDrawing() throws Exception {
        // Do nothing for non-diagram shapes.
        if (!hasSmartArt()) {
            return;
        }

        // The shape data must also be a DiagramShape; a kind 7 shape whose data is not one returns
        // without change.
        DiagramShape shapeDiagram = NodeUtils.safeCast(getShapeData(), DiagramShape.class);
        if (shapeDiagram == null) {
            return;
        }

        // Warnings raised while updating go to the document's warning callback through the adapter
        // set on the settings.
        ChartFormatSettings settings = new ChartFormatSettings();
        settings.setTextFormat(new WarningCallbackAdapter(getDocument().getWarningCallback()));
        DocumentContext context = new DocumentContext(getDocument(), settings);
        SeriesData seriesData = new SeriesData(context);
        // The series data is given the shape's bounds size in points before the diagram accepts
        // it, so the drawing is laid out at the current shape size.
        seriesData.setSequence(this.getBoundsInPointsRect().getSize());
        shapeDiagram.accept(seriesData);
    }

    /** Returns the chart of this shape.
     @exception IllegalStateException Thrown if this shape does not have a chart. */
    public final Chart getChart()  {
        // Always asks for the first chart; ensureChartHolder throws IllegalStateException for
        // shapes without a chart.
        return ensureChartHolder().getChart(0);
    }


    private ChartHolder chartHolder;

    private ChartHolder ensureChartHolder() {
        // The holder wraps the shape data cast to DmlChartSpace, a cast that relies on chart kinds
        // 6 and 13 carrying that type; it is cached and dropped again by deepCloneWith.
        if (hasChart()) {
            if (chartHolder == null) {
                chartHolder = new ChartHolder((DmlChartSpace)getShapeData());
            }

            return chartHolder;
        } else {
            throw new IllegalStateException("This Shape does not have a Chart.");
        }
    }
}
