/*
 * Turns a shape entity's node into a drawing canvas and answers layout questions about it.
 * createPage picks the path by node type: shapes and group shapes with markup language 1 go
 * through ShapeCanvasBuilder, other shapes through DmlShapeConverter, and math objects return
 * their existing layout drawing. The two shape paths store a ShapeLayoutData in shapeLayout, which
 * getShapeLayout returns and getBounds reads, so both see shape bounds only after createPage has
 * run; until then getBounds falls back to the element width. The flag checks read a lazily cached
 * ShapeMetrics and the document's compatibility version.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Provides methods for shape layout in shape or text box elements.
 */
class ShapeRunConverter extends LayoutTextRun
{
    /**
     * Filled on the first getShapeInfo call and reused afterwards.
     */
    private ShapeMetrics shapeInfo;
    /**
     * Set by the two shape paths of createPage; stays null before that and for math objects.
     */
    private ShapeLayoutData shapeLayout;

    ShapeRunConverter(DocumentPart runElement) throws Exception
    {
        super(runElement);
    }

    /**
     * Runs createPage only for its side effect and returns the stored layout, which is null for a
     * math node.
     */
    static ShapeLayoutData createLayout(ShapeEntity element) throws Exception
    {
        ShapeRunConverter box = new ShapeRunConverter(element);
        box.createPage(element.getLayoutSettings());

        return box.shapeLayout;
    }

    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception
    {
        visitor.visitHyperlink(this);
    }

    final DrawCanvas createPage(DocumentLayoutSettings settings) throws Exception
    {
        switch (((ShapeEntity)this.source).getNode().getNodeType())
        {
            case NodeType.GROUP_SHAPE:
            case NodeType.SHAPE:
                // Markup language 1 takes the ShapeCanvasBuilder path; any other value falls
                // through to the text box path within the same case.
                if (((ShapeBase)((ShapeEntity)this.source).getNode()).getMarkupLanguage() == 1)
                    return this.createShapePage(settings);
            return this.createTextBoxPage(settings);

            case NodeType.OFFICE_MATH:
                return this.getEmbeddedPage();
            default:
                throw new IllegalStateException("Unexpected node type.");
        }
    }

    private DrawCanvas createShapePage(DocumentLayoutSettings settings) throws Exception
    {
        TextBoxLayout layout = null;

        // A text box layout is built only when the entity has visible content; otherwise the
        // converter gets null.
        if (((ShapeEntity)source).hasVisibleContent())
        {
            layout = new TextBoxLayout((ShapeEntity)source);
            layout.setContext(settings);
        }

        float height = this.getHeightPoints();
        ShapeBase shape = (ShapeBase)((ShapeEntity)this.source).getNode();
        Document document = shape.getMainDocument();
        DrawCanvas page;

        this.shapeLayout = new ShapeLayoutData(shape, 0L, height);
        ShapeCanvasBuilder converter = new ShapeCanvasBuilder(layout, document.getWarningCallback(), ((com.drarorel.tika.asp.words.Document)((ShapeEntity)this.source).getNode().getDocument()).getShapeLayoutMap());
        // The second argument is true when the settings include tagged structure or
        // hasShape22Children is false.
        page = converter.convertRoot(this.shapeLayout, settings.getIncludeTaggedStructure() || !shape.hasShape22Children());

        this.applyShapeTransform(page, this.shapeLayout.getShapeBase().isInline());

        return page;
    }

    private DrawCanvas createTextBoxPage(DocumentLayoutSettings settings) throws Exception
    {
        TextBoxLayout layout = null;

        if (((ShapeEntity)source).hasVisibleContent())
        {
            layout = new TextBoxLayout((ShapeEntity)source);
            layout.setContext(settings);
        }

        int mode3d = settings.getDml3DEffectsMode();
        int modeEx = settings.getDmlEffectsMode();
        com.drarorel.tika.asp.words.Document document = (com.drarorel.tika.asp.words.Document)((ShapeEntity)this.source).getNode().getDocument();

        // The shaper factory is set on the document's layout collector before the converter is
        // created and run.
        document.getLayoutCollector().setTextShaperFactory(settings.getTextShaperFactory());

        DmlShapeConverter converter = new DmlShapeConverter(document.getWarningCallback(), mode3d, modeEx, layout, document.getShapeLayoutMap());
        this.shapeLayout = new ShapeLayoutData((ShapeBase)((ShapeEntity)this.source).getNode());
        DrawCanvas page = converter.convert(this.shapeLayout, settings.getIncludeTaggedStructure() || !this.shapeLayout.getShapeBase().hasShape22Children());
        this.applyShapeTransform(page, ((ShapeBase)((ShapeEntity)this.source).getNode()).getShapeAttrs().isInline());

        return page;
    }

    private void applyShapeTransform(DrawCanvas canvas, boolean isInline)
    {
        if (canvas == null)
            return;

        // Only the linear part of an existing transform is kept with its translation reset to
        // zero; with no transform an identity one is used.
        if (canvas.getTransform() == null)
            canvas.setTransform(new Transform());
        else
            canvas.setTransform(new Transform(canvas.getTransform().getM00(), canvas.getTransform().getM10(), canvas.getTransform().getM01(), canvas.getTransform().getM11(), 0, 0));

        boolean isRotated = false;

        if (isInline)
            isRotated = this.applyRotation(canvas);

        // A rotation swaps the roles of width and height: bounds 100 wide and 40 high give dX -40
        // and dY -100 when rotated, and -100 and -40 otherwise.
        float dX = isRotated ? -this.shapeLayout.getBounds().getHeight() : -this.shapeLayout.getBounds().getWidth();
        float dY = isRotated ? -this.shapeLayout.getBounds().getWidth() : -this.shapeLayout.getBounds().getHeight();

        canvas.getTransform().translate(dX, dY, 1);
    }

    private DrawCanvas getEmbeddedPage() throws Exception
    {
        // The source must wrap a MathRun or the cast fails.
        MathRun element = (MathRun)((ShapeEntity)this.source).getNodeWrapper();

        // The drawing of the laid-out math.
        return element.getLayout().getContent();
    }

    private boolean applyRotation(DrawCanvas canvas)
    {
        float angle = NodeUtils.getRotation(((ShapeEntity)this.source).getNode());

        // A zero angle leaves the transform untouched and reports no rotation, so the later
        // offsets are not swapped.
        if (angle == 0)
            return false;

        angle = -angle;

        // The low 32 bits of the packed value hold the X coordinate.
        long center = NodeUtils.getCenter(this.shapeLayout.getBounds());

        // Shifts the center to the origin and rotates by the negated angle; the last step
        // translates by the center's Y as the first offset and its X as the second.
        canvas.getTransform().translate(-Float.intBitsToFloat((int)center), -FixedPoint.getY(center), 1);
        canvas.getTransform().rotate(angle, 1);
        canvas.getTransform().translate(FixedPoint.getY(center), Float.intBitsToFloat((int)center), 1);

        return true;
    }

    private float getHeightPoints() throws Exception
    {
        // Divides the container's width by 1000: 72000 gives 72.0.
        int result = this.source.getContainer().getWidth();

        return result / 1000f;
    }

    final ShapeLayoutData getShapeLayout()
    {
        return this.shapeLayout;
    }

    final boolean isInline() throws Exception
    {
        return this.getShapeInfo().isInline();
    }

    @Override final boolean hasUnderline() throws Exception
    {
        // Underline applies only to inline shapes whose base run is underlined.
        if (this.getShapeInfo().isInline() && super.hasUnderline())
            return true;
        else
            return false;
    }

    @Override final boolean hasEmphasis() throws Exception
    {
        if (!super.hasEmphasis())
            return false;

        if (!this.getShapeInfo().isInline())
            return false;

        // Double strike-through on a shape that counts as chart or image inline turns emphasis
        // off.
        if (this.getFont().getDoubleStrikeThrough() && this.isChartOrImageInline())
            return false;

        // Group, anchored and image shapes keep emphasis; other shapes keep it above compatibility
        // version 12 and otherwise lose it for type 202, for group shape nodes below version 12,
        // and for shape types 1 through 135.
        if (!this.getShapeInfo().isGroup() && !this.getShapeInfo().isAnchored() && !this.getShapeInfo().isImage())
        {
            int version = this.source.getSettings().getCompatibilityVersion();

            if (version > 12)
                return true;

            ShapeBase shape = NodeUtils.findAncestor(((ShapeEntity)this.source).getNode(), ShapeBase.class);

            if (shape.isType202())
                return false;

            if (((ShapeEntity)this.source).getNode().getNodeType() == NodeType.GROUP_SHAPE && version < 12)
                return false;

            if (shape.getShapeType() > 0 && shape.getShapeType() < 136)
                return false;
        }
        else
            return true;

        return true;
    }

    final boolean needsAnchoring() throws Exception
    {
        // Word art, anchored shapes and images in front of text need anchoring at any version;
        // otherwise only non-group images behind text under compatibility 11 or lower do.
        if (this.getShapeInfo().isWordArt() || this.getShapeInfo().isAnchored() || this.getShapeInfo().isImage() && !this.getShapeInfo().isBehindText())
            return true;

        if (this.getCompatibilityLevel() > 11)
            return false;

        if (this.getShapeInfo().isGroup())
            return false;

        if (this.getShapeInfo().isImage())
            return true;

        return false;
    }

    final boolean isChartOrImageInline() throws Exception
    {
        // Same first test as needsAnchoring; under compatibility 11 or lower, charts and images
        // behind text also count.
        if (this.getShapeInfo().isWordArt() || this.getShapeInfo().isAnchored() || this.getShapeInfo().isImage() && !this.getShapeInfo().isBehindText())
            return true;

        if (this.getCompatibilityLevel() > 11)
            return false;

        if (this.getShapeInfo().hasChart())
            return true;

        if (this.getShapeInfo().isImage())
            return true;

        return false;
    }

    final boolean allowsTextWrap() throws Exception
    {
        if (((ShapeEntity)this.source).getParentNode() instanceof CommentStory)
            return false;

        if (this.getShapeInfo().isGroup())
            return false;

        if (this.getShapeInfo().isInline() && this.getShapeInfo().isAnchored())
            return false;

        // Under compatibility 11 or lower, an inline, unpositioned image whose container's
        // container has part type 16 does not wrap text.
        if (this.source.getSettings().getCompatibilityVersion() <= 11 && this.getShapeInfo().isImage() && this.getShapeInfo().isInline() && this.source.getContainer().getContainer().getPartType() == 16 && !this.getShapeInfo().isPositioned())
            return false;

        return true;
    }

    private int getCompatibilityLevel()
    {
        return this.source.getSettings().getCompatibilityVersion();
    }

    final Node getNode()
    {
        return ((ShapeEntity)this.source).getNode();
    }

    @Override final long getLength() throws Exception
    {
        if (this.getElement().getExtensionSpan().getFrame().hasWrap())
        {
            // With a wrapping frame the position comes from the column offset: X is kept and Y
            // becomes the offset's Y plus the run height, so Y 100 and height 20 give 120.
            ColumnSource colSource = ColumnSource.forSpan(this.getElement());
            long coords = CommonUtil.packCoords(colSource.getOffset());
            float startY = FixedPoint.getY(coords);
            float height = this.getRunHeight();

            return FixedPoint.pack(Float.intBitsToFloat((int)coords), startY + height);
        }

        return super.getLength();
    }

    final String getAltText()
    {
        ShapeMetrics element = ((ShapeEntity)this.getElement()).getNodeWrapper();

        ShapeBase shape;
        // Nodes that are not ShapeBase have no alternative text, so an empty string is returned.
        if (element.getNode() instanceof ShapeBase)
            shape = (ShapeBase)element.getNode();
        else
            return "";

        return shape.getAlternativeText();
    }

    @Override final RectF getBounds() throws Exception
    {
        if (!this.needsLayoutAdjustment())
            return RectF.EMPTY;

        float x = 0;
        float width;

        // Width comes from the stored layout when positive; otherwise the element width is divided
        // by 1000, so 50000 gives 50.0 with X left at 0.
        if (this.shapeLayout != null && this.shapeLayout.getBounds().getWidth() > 0)
        {
            width = this.shapeLayout.getBounds().getWidth();
            x = this.shapeLayout.getBounds().getLeft();
        }
        else
            width = this.getElement().getWidth() / 1000f;

        float right = width;

        if (this.hasWrappedLayout())
        {
            // A wrapped layout replaces both X and the right edge with the computed pair.
            FloatPair point = NodeUtils.computePoint(this.getElement(), x, right);
            x = point.getX();
            right = point.getY();
        }

        // Example: bottom 20000 and bound height 25000 give y -5000, which flips to a top of 5.0;
        // a zero or positive y gives a top of 0.
        int y = this.getElement().getBottom() - this.getElement().getBoundHeight();
        int bottom = this.getElement().getHeight();

        if (this.needsWrapAdjust())
            bottom = ((LineNode)this.getElement().getContainer()).getHeight() - y;

        if (y >= 0)
            y = 0;
        else
            y = -y;

        return new RectF(x, y / 1000f, right, bottom / 1000f);
    }

    final boolean needsLayoutAdjustment() throws Exception
    {
        if (!this.needsWrapAdjust() && !this.hasWrappedLayout())
            return false;

        return true;
    }

    private boolean hasWrappedLayout() throws Exception
    {
        // A wrapped element counts only when its line has at least one column.
        if (((LineNode)this.getElement().getContainer()).getColumnCount() > 0 && this.getElement().isWrapped())
        {
            return true;
        }

        return false;
    }

    private boolean needsWrapAdjust() throws Exception
    {
        int y = this.getElement().getBottom() - this.getElement().getBoundHeight();
        int height = this.getElement().getBottom();
        boolean hasVml = this.getShapeInfo().isImage() || this.getShapeInfo().isAnchored() || this.getShapeInfo().isWordArt() || this.getShapeInfo().hasSmartArt() || this.getShapeInfo().hasChart();
        // Tight layout needs one of the listed shape kinds, wrap type 0, and a parent that needs
        // finalizing or is locked.
        boolean hasTightLayout = hasVml && this.getElement().getExtensionSpan().getFrame().getWrapType() == 0 && (this.getElement().getParentNode().needsFinalize() || this.getElement().getParentNode().isLocked());
        boolean isFixed = (((LineNode)this.getElement().getContainer()).isFixed() || NodeUtils.getDistance((LineNode)this.getElement().getContainer()) > 0);

        // Adjustment is needed only on an unfixed line with tight layout where the element starts
        // above the line (y below 0) or its bottom passes the line height.
        if (hasTightLayout && !isFixed && (y < 0 || height > ((LineNode)this.getElement().getContainer()).getHeight()))
        {
            return true;
        }

        return false;
    }

    private ShapeMetrics getShapeInfo() throws Exception
    {
        // The metrics are computed once; later calls return the cached value.
        if (this.shapeInfo == null)
            this.shapeInfo = ShapeMetrics.forNode(this.getNode());

        return this.shapeInfo;
    }

    /**
     * Wrap type 0 is always splittable. Otherwise the run splits only when its enclosing ShapeEntity
     * is outside a frame, and that ancestor must exist.
     */
    @Override final boolean isSplittable()
    {
        if (this.getElement().getExtensionSpan().getFrame().getWrapType() == 0)
            return true;

        ShapeEntity run = NodeUtils.findAncestor(this.getElement(), ShapeEntity.class);

        if (!run.isInFrame())
            return true;
        else
            return false;
    }
}
