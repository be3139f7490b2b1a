/*
 * Lays out a chart shape into a render context. It draws a background, then grows four margins for
 * padding, the chart title, the legend and the axis titles, so the plot area shrinks as each is
 * placed. The axes and legend are then built in the space that remains, and the titles are drawn
 * against the resulting bounds. The margin fields are the shared state: plotBounds() reads them at
 * every step, so each element is sized against the space left by the elements placed before it.
 * Afterwards the chart's child shapes are resized, moved, converted and appended, and the context
 * is popped.
 */
package tika.words;

import java.util.ArrayList;

final class ChartLayouter 
{
    /**
     * The chart model is the DocumentShape found in the shape's text box link; all margins start
     * at zero.
     */
    private ChartLayouter(ShapeBase shape, RenderContext3 layoutContext)
    {
        mShape = shape;
        mChartModel = (tika.words.internal.CollectionUtil.findOfType(shape.getTextBoxLink(), DocumentShape.class));
        mLayoutContext = layoutContext;
    }

    /**
     * Each call uses a fresh layouter, so margins and the element list never carry over between
     * charts; the result is the context's current glyph after runLayout has popped.
     */
    static tika.words.internal.Glyph2 layout(ShapeBase shape, RenderContext3 layoutContext) throws Exception
    {
        ChartLayouter layouter = new ChartLayouter(shape, layoutContext);
        layouter.runLayout();
        return layoutContext.current();
    }

    /**
     * Order matters: the background is added while every margin is still zero, so it spans the
     * whole area, and the axis layout can only be built after initLayout has fixed the margins.
     */
    private void runLayout() throws Exception
    {
        resetElements();
        addBackground();
        initLayout();
                
        tika.words.internal.Canvas2 p = mAxisLayout.build();

        relayoutLegend();
        mLegend.runLayout();

        finishLayout(p);

        scaleShapes();
             
        mLayoutContext.pop();
    }


    /**
     * The replacement legend reuses the plot area of the inline legend, so it stays in the region
     * already reserved for it; without the flag the inline legend is kept as is.
     */
    private void relayoutLegend() throws Exception
    {
        if (getChartOptions().needsLegendRelayout())
        {
            mLegend = new LegendLayout(mChartModel, mLayoutContext, mLegend.getPlotArea());
        }
    }

    private void resetElements()
    {
        for (ChartGroup2 group : getChartOptions().getChartGroups())
        {
            {group.initialize();}
        }
    }

    /**
     * Padding, title, legend and axis titles each grow the margins, and each later element is
     * built with plotBounds() as reduced by the earlier ones; LayoutBuilder2 is created last and
     * gets whatever area is left.
     */
    private void initLayout() throws Exception
    {
        tika.words.internal.Canvas2 canvas2 = new tika.words.internal.Canvas2();
        // This rectangle is taken before padding, so it also covers the full area.
        canvas2.setContent(tika.words.internal.PathList.fromRect(plotBounds()));
        mLayoutContext.append(canvas2);

        applyPadding();
        addChartTitle(mChartModel.getGroup());
        
        mLegend = layoutLegendInline();
        layoutAxes();
        mAxisLayout = new LayoutBuilder2(mChartModel.getGroup(), mLayoutContext, plotBounds());
    }

    private void scaleShapes() throws Exception
    {
        ShapeContext shapeContext = new ShapeContext(mLayoutContext.getSettings());

        for (Object node : mShape.getChildNodes())
        {
        	 ShapeBase base = (ShapeBase) node;
            // Target point: each half of the packed getCachedScaleX value is multiplied by the
            // matching half of the context position, e.g. x 0.25 with a width of 400 gives 100.
            long targetSize = tika.words.internal.PackedPoint.packFloats(Float.intBitsToFloat((int)base.getCachedScaleX()) * Float.intBitsToFloat((int)mLayoutContext.getPosition()),
            		tika.words.internal.PackedPoint.unpackY(base.getCachedScaleX()) * tika.words.internal.PackedFloatPair.unpackY(mLayoutContext.getPosition()));

            long currentSize = shapeOffset(base);

            ShapeTransform t = base.getTextBoxLink().getPageSetup();
            // For vertical rotation width and height are swapped, so they match the extents along
            // the page axes.
            boolean vertical = ChartRenderUtil.isVerticalRotation(t.getRotation().getDegrees());
            float width = vertical? (float)t.getHeight() : (float)t.getWidth();
            float height = vertical? (float)t.getWidth() : (float)t.getHeight();

            // dx and dy are the per-axis distance between the current point and the target point.
            float dx =  Math.abs(Float.intBitsToFloat((int)currentSize) - Float.intBitsToFloat((int)targetSize));
            float dy =  Math.abs(tika.words.internal.PackedPoint.unpackY(currentSize) - tika.words.internal.PackedPoint.unpackY(targetSize));

            // When both distances are zero the shape is skipped, so nothing is appended for it.
            if (tika.words.internal.MathUtil.isZero(dx) && tika.words.internal.MathUtil.isZero(dy))
                continue;

            // Scaling by dx / width makes the new width equal dx, e.g. width 100 and dx 40 give sx
            // 0.4 and width 40; a zero extent keeps factor 1 and avoids dividing by zero.
            double sx = tika.words.internal.MathUtil.isZero(width) ? 1.0 : dx / width;
            double sy = tika.words.internal.MathUtil.isZero(height) ? 1.0 : dy / height;

            // The copy is restored once the shape has been converted, so the model's transform is
            // unchanged after rendering.
            ShapeTransform originalTransform = t.copy();

            t.setWidth(t.getWidth() * sx);
            t.setHeight(t.getHeight() * sy);

            positionShape(t, targetSize, vertical);
            adjustTextBox(base);

            Converter converter = NodeUtils.createConverter(base);
            mLayoutContext.current().append(converter.convert(shapeContext));
            base.getTextBoxLink().setPageSetup(originalTransform);
        }
    }


    /**
     * For vertical rotation the target point becomes the centre of the shrunk, rotated bounds;
     * otherwise it becomes the transform's x and y.
     */
    private static void positionShape(ShapeTransform t, long f, boolean verticalRotation)
    {
        tika.words.internal.Rect bounds = tika.words.internal.CollectionUtil.shrinkRect(t.getBounds(), (float)t.getRotation().getDegrees());
        
        float dx = verticalRotation ? Float.intBitsToFloat((int)f) - bounds.getCenterX() : Float.intBitsToFloat((int)f) - (float)t.getX();
        float dy = verticalRotation ? tika.words.internal.PackedPoint.unpackY(f) - bounds.getCenterY() : tika.words.internal.PackedPoint.unpackY(f) - (float)t.getY();

        t.translate(dx, dy);
    }

    /**
     * At layout index 0 the stored packed value is used unchanged; otherwise each half is scaled
     * by the context position, in the same way as the target in scaleShapes.
     */
    private long shapeOffset(ShapeBase shape)
    {
        if (shape.getLayoutIndex() == 0)
            return shape.getCachedScaleY();

        return tika.words.internal.PackedPoint.packFloats(Float.intBitsToFloat((int)shape.getCachedScaleY()) * Float.intBitsToFloat((int)mLayoutContext.getPosition()),
                tika.words.internal.PackedPoint.unpackY(shape.getCachedScaleY()) * tika.words.internal.PackedFloatPair.unpackY(mLayoutContext.getPosition()));
    }

    /**
     * Fonts go to the geometry of a DmlTypedShape link, or to the whole tree of a GroupShape link;
     * any other link is left untouched.
     */
    private void adjustTextBox(ShapeBase shape) throws Exception
    {
        if (shape == null) return;

        DmlTypedShape shape2 = tika.words.internal.CollectionUtil.findOfType(shape.getTextBoxLink(), DmlTypedShape.class);

        if (shape2 != null)
        {
            applyFonts(shape2.getGeometry());
            return;
        }

        GroupShape group = tika.words.internal.CollectionUtil.findOfType(shape.getTextBoxLink(), GroupShape.class);
        if (group == null) return;

        adjustNestedBoxes(shape);
    }

    /**
     * Recurses through nested groups; a child whose link is neither a group nor a DmlTypedShape is
     * left unchanged.
     */
    private void adjustNestedBoxes(ShapeBase shape) throws Exception
    {
        applyFonts(((GroupShape)shape.getTextBoxLink()).getGeometry());

        for (Object node : shape.getChildNodes())
        {
            ShapeBase e = (ShapeBase) node;

            if (e.getTextBoxLink() instanceof GroupShape)
            {
                adjustNestedBoxes(e);
            }

            if (e.getTextBoxLink() instanceof DmlTypedShape)
            {
                applyFonts(((DmlTypedShape)e.getTextBoxLink()).getGeometry());
            }

        }
    }

    /**
     * Every paragraph's run properties receive the default text style; a null geometry is ignored.
     */
    private void applyFonts(StyleProperties properties) throws Exception
    {
        if (properties == null) return;

        for (ParagraphStyle paragraph : properties.getParagraphProperties().getEntries())
        {
            paragraph.getProperties().getRunProperties().apply(getDefaultTextStyle());
        }
    }

    /**
     * The title is built against the padded area and stored in mElements, which finishLayout draws
     * in insertion order.
     */
    private void addChartTitle(ChartTitleHolder titleHolder) throws Exception
    {
        if (!titleHolder.isVisible()) return;

        SeriesLayout title = new SeriesLayout(titleHolder, mLayoutContext, plotBounds());
        advanceForElement(title);
        
        tika.words.internal.CollectionUtil.addItem(mElements, title);
    }

    /**
     * Value axes come first, then the others; for each axis its own title is laid out before its
     * display-unit title.
     */
    private void layoutAxes() throws Exception
    {
        ArrayList<ChartAxis> axes = new ArrayList<ChartAxis>();

        for (boolean valueAxis : new boolean[] { true, false })
        {
            ArrayList<ChartAxis> a = collectAxes(valueAxis);
            tika.words.internal.CollectionUtil.addAll(axes, a);
        }

        for (ChartAxis a : axes)
        {
            layoutAxis(a, false);
            layoutAxis(a, true);
        }
    }

    private void layoutAxis(ChartAxis a, boolean displayUnit) throws Exception
    {
        // A ChartAxis serves as its own title holder.
        ChartTitleHolder titleHolder = displayUnit ? a.getDisplayUnit() : a;
        if (!titleHolder.isVisible())
            return;

        // When there is a data table, no extra space is reserved by title position.
        if (!getChartOptions().hasDataTable())
            advanceByTitlePosition(titleHolder.getTitlePosition(), displayUnit);

        TitleLayout element = displayUnit ? new TitleLayout2(a.getDisplayUnit(), mLayoutContext, plotBounds()) : new AxisTitleLayout(a, mLayoutContext, plotBounds());
        advanceForElement(element);
        
        tika.words.internal.CollectionUtil.addItem(mElements, element);
    }


    private ArrayList<ChartAxis> collectAxes(boolean valueAxis)
    {
        ArrayList<ChartAxis> axes = new ArrayList<ChartAxis>();

        for (ChartAxis a : getChartOptions().getAxes().getItems())
        {
            if (a.isValueAxisKind() != valueAxis)
                continue;

            // Hidden axes go to the front of the list.
            if (a.getHidden())
            {
                // Inserting at index 0 puts hidden axes in reverse of the order they are met,
                // ahead of the visible ones, which keep their order.
                axes.add(0, a);
            }
            else
            {
            	tika.words.internal.CollectionUtil.addItem(axes, a);
            }
        }

        return axes;
    }

    /**
     * With a data table the metrics replace the panel bounds; contentBounds comes from the built
     * axis canvas, and each stored title is drawn once.
     */
    private void finishLayout(tika.words.internal.Canvas2 gp) throws Exception
    {
        tika.words.internal.Rect panelBounds = getChartOptions().hasDataTable() ? mAxisLayout.getMetrics() : mAxisLayout.getPanelBounds();
        tika.words.internal.ShapeBuilder b = new tika.words.internal.ShapeBuilder();
        tika.words.internal.Rect contentBounds = b.build((tika.words.internal.Glyph2) gp);

        for (TitleLayout element : mElements)
        {
            element.layoutAndDraw(contentBounds, panelBounds);
        }
    }

    /**
     * Bottom, left and right are raised to a floor or else grown by 1.25 gaps, e.g. gap 10 and
     * bottom 10 gives 10 < 22.5, so 12.5 is added and bottom becomes 22.5, while bottom 30 becomes
     * 42.5; top grows only for display units, and unknown positions change nothing.
     */
    private void advanceByTitlePosition(int titlePosition, boolean displayUnit)
    {
        switch (titlePosition)
        {
            case 0:
            case 4:
                topMargin += displayUnit ? 0.25f * gapSize() : 0;
                break;
            case 1:
            case 5:
            	bottomMargin += bottomMargin < 2.25f * gapSize() ? 2.25f * gapSize() - bottomMargin : 1.25f * gapSize();
                break;
            case 2:
            case 6:
            	{
                float offset = leftMargin < 2.75f * gapSize() ? 2.75f * gapSize() - leftMargin : 1.25f * gapSize();
                leftMargin += offset;
                // The context scale changes only when the left margin grows, and by the same
                // offset.
                mLayoutContext.setScale(mLayoutContext.getScale() + offset);
            	} break;
            case 3:
            case 7:
            	rightMargin += rightMargin < 2.75f * gapSize() ? 2.75f * gapSize() - rightMargin : 1.25f * gapSize();
                break;
        }
    }


    /**
     * Overlay titles and zero-height titles reserve no space.
     */
    private void advanceForElement(TitleLayout element) throws Exception
    {
        if (element.getOverlay() || tika.words.internal.MathUtil.isZero(element.getTitleHeight()))
            return;

        switch (element.getTitlePosition())
        {
            case 0:
            case 4:
                topMargin += element.getHeight();
                break;
            case 1:
            case 5:
            	// The bottom margin grows by the height less one gap, e.g. 30 - 10 = 20.
            	bottomMargin += element.getHeight() - gapSize();
                break;
            case 2:
            case 6:
            {
            	float offset = element.getTitleWidth() + gapSize();
                leftMargin += offset;
                mLayoutContext.setScale(mLayoutContext.getScale() + offset);
            } break;
            case 3:
            case 7:
            	rightMargin += element.getTitleWidth() + gapSize();
                break;
        }
    }

    /**
     * The legend is measured against the area left after the title; positions 1 and 4 take
     * contentWidth from the bottom or top, positions 2, 3 and 5 take legendSpacing from the left
     * or right, and overlays or other positions reserve nothing.
     */
    private LegendLayout layoutLegendInline() throws Exception
    {
        LegendLayout legend = new LegendLayout(mChartModel, mLayoutContext, plotBounds());

        if (!legend.getOverlay())
        {
            switch (legend.getPosition())
            {
                case 1:
                    bottomMargin += legend.getContentWidth();
                    break;
                case 2:
                    leftMargin += legendSpacing(legend);
                    break;
                case 3:
                case 5:
                    rightMargin += legendSpacing(legend);
                    break;
                case 4:
                    topMargin += legend.getContentWidth();
                    break;
                default:
                    break;
            }
        }

        return legend;
    }

    /**
     * Returns 0 when exactly one of the position and the auto position is 1 or 4; e.g. column
     * width 50 and gap 10 give 74 for a line-like first chart type and 60 otherwise.
     */
    private float legendSpacing(LegendLayout legend) throws Exception {
        int autoPosition = legend.getAutoPosition();

        if (isSideAligned(legend.getPosition()) != isSideAligned(autoPosition)) 
        	return 0;

        return legend.getColumnWidth() + gapSize() * (getChartOptions().getFirstChartType().isLineLike() ? 2.4f : 1.0f);
    }

    /**
     * True only for positions 1 and 4, the positions that layoutLegendInline maps to bottom and
     * top.
     */
    private static boolean isSideAligned(int position)
    {
        switch (position)
        {
            case 1:
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * The background is formatted with the chart model's shape properties and appended to the
     * current glyph.
     */
    private void addBackground() throws Exception
    {
        tika.words.internal.ShapeElement bg = createBackgroundShape(plotBounds());
        ChartRenderUtil.renderSeriesFormat(bg, mChartModel.getShapeProperties(), null, mLayoutContext.getCursor().getBounds(), 0);
        mLayoutContext.current().append(bg);
    }

    /**
     * Unlinked charts get a plain rectangle; linked charts get rounded corners, with the corner
     * box capped at 254000 and at the smaller side, e.g. 500000 by 100000 gives 100000.
     */
    private tika.words.internal.ShapeElement createBackgroundShape(tika.words.internal.Rect bounds)
    {
        if (!mChartModel.isLinked())
            return tika.words.internal.ShapeElement.fromRect(bounds);

        float maxRadius = 254000.0f;
        float radius = Math.min(Math.min(maxRadius, bounds.getWidth()), bounds.getHeight());

        tika.words.internal.ShapeElement shape = new tika.words.internal.ShapeElement();
        tika.words.internal.GeometryPath gp = new tika.words.internal.GeometryPath();

        tika.words.internal.CollectionUtil.addItem(shape.getTransform().getPaths(), gp);

        // Rounded corners, clockwise from the top left.
        tika.words.internal.ArcDescriptor a1 = new tika.words.internal.ArcDescriptor(new tika.words.internal.Rect(bounds.getX(), bounds.getY(), radius, radius), 180, 90);
        tika.words.internal.ArcDescriptor a2 = new tika.words.internal.ArcDescriptor(new tika.words.internal.Rect(bounds.getRight() - radius, bounds.getY(), radius, radius), 270, 90);
        tika.words.internal.ArcDescriptor a3 = new tika.words.internal.ArcDescriptor(new tika.words.internal.Rect(bounds.getRight() - radius, bounds.getBottom() - radius, radius, radius), 0, 90);
        tika.words.internal.ArcDescriptor a4 = new tika.words.internal.ArcDescriptor(new tika.words.internal.Rect(bounds.getX(), bounds.getBottom() - radius, radius, radius),90, 90);

        gp.addShape(a1);
        gp.addShape(a2);
        gp.addShape(a3);
        gp.addShape(a4);
        // Closing the path joins the last arc back to the first.
        gp.setClosed(true);

        return shape;
    }

    /**
     * The rectangle starts at the left and top margins, and both sizes are clamped at zero.
     */
    private tika.words.internal.Rect plotBounds()
    {
        return new tika.words.internal.Rect(leftMargin, topMargin, availableWidth(), availableHeight());
    }

    private void applyPadding()
    {
        leftMargin += gapSize();
        topMargin += gapSize();
        rightMargin += gapSize();
        bottomMargin += gapSize();
    }

    private float availableWidth()
    {
        // E.g. width 400 with margins 20 and 30 gives 350; margins wider than the context give 0.
        return Math.max(Float.intBitsToFloat((int)mLayoutContext.getPosition()) - (leftMargin + rightMargin), 0);
    }

    private float availableHeight()
    {
        return Math.max(tika.words.internal.PackedFloatPair.unpackY(mLayoutContext.getPosition()) - (topMargin + bottomMargin), 0);
    }

    /**
     * Built once and cached; the theme font is used unless it is empty, in which case "Calibri" is
     * used, and the text fill comes from a theme colour.
     */
    private RunProperties getDefaultTextStyle() throws Exception
    {
        if (mDefaultTextStyle != null) return mDefaultTextStyle;

        mDefaultTextStyle = new RunProperties();
        mDefaultTextStyle.setAsciiFont(new TextStyle2());
        mDefaultTextStyle.getAsciiFont().setFontFamily((mLayoutContext.getSettings().getTheme().getFontName(131073)));
        if (!tika.words.internal.StringUtil.isNotEmpty(mDefaultTextStyle.getAsciiFont().getFontFamily())) mDefaultTextStyle.getAsciiFont().setFontFamily("Calibri");
        mDefaultTextStyle.setTextFill(new ShadingRenderer(mLayoutContext.getSettings().getTheme().getThemeColor(12)));

        return mDefaultTextStyle;
    }

    private float gapSize() { return mLayoutContext.getCursor().gapSize; }

    private ChartGroup getChartOptions() {return mChartModel.getGroup().getChartOptions(); }

    private RenderContext3 mLayoutContext;
    private LegendLayout mLegend;
    private LayoutBuilder2 mAxisLayout;
    private RunProperties mDefaultTextStyle;
    /**
     * Insertion order is drawing order in finishLayout.
     */
    private ArrayList<TitleLayout> mElements = new ArrayList<TitleLayout>();
    private ShapeBase mShape;
    private DocumentShape mChartModel;
    /**
     * Start at zero and are grown by padding, the title, the legend and the axis-title steps;
     * plotBounds reads them at every stage.
     */
    private float leftMargin, rightMargin, topMargin, bottomMargin;
}
