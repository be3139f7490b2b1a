/*
 * Styles chart parts and builds a drawing tree. In the chart role, a StyleEntry picks theme line,
 * fill and effect styles, which are read from the layout context's ColorContext. Series colours
 * and dash layouts are cycled by a data index, and a lazily made RenderContext2 carries the
 * per-call bounds and label info into stroke and fill creation. In the tree role, containers are
 * pushed and popped around appends, with a shading stack and a packed point offset alongside.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

/**
 * The renderer, theme wrapper and effect are cached on first use. A later setStyleInfo does not
 * rebuild them.
 *
 * Built on a chart context, it styles chart parts; built on a container node and layout settings,
 * it builds the drawing tree: current receives appends, and stack holds its ancestors in push
 * order. Each constructor fills only the fields of its own kind.
 */
class RenderState implements StyleSheetHolder {
    /**
     * The tree fields stay null here, and styleInfo stays null until setStyleInfo is called, which
     * every style method needs because each one dereferences it.
     */
    protected RenderState(ChartBuildContext parent) {
        context = parent;
    }

    @Override
    public final FormatSource getStyleSheet() {
        // Returns null in every case, so this holder never supplies a style sheet of its own.
        return null;
    }

    /**
     * The geometry and its resolved colour are copied only when the border lacks property 9. The
     * width is copied whenever the border's raw width is zero. The group's dash is put on the
     * renderer only while the colour is resolved, then cleared so that later calls do not inherit
     * it.
     */
    final void applyLineStyle(LineFormat border, int groupIndex) throws Exception {
        LineFormat style = buildLineStyle(groupIndex);
        if (!border.hasProperty(9) && style != null) {
            border.setGeometry(style.getGeometry());
            getShapeRenderer().setLabelInfo(lineDash(groupIndex));
            if (getShapeRenderer().getLabelInfo() != null) {
                border.applyTo(DmlColor.fromSolid(border.getGeometry().resolveColor(getShapeRenderer())));
            }
        }
        if (style != null
                && DoubleUtil.isZero(border.getWidthRaw())) {
            border.setWidthRaw(style.getWidthRaw());
        }
        getShapeRenderer().setLabelInfo(null);
    }

    /**
     * Returns null when there is no line group or no line style. Otherwise the dash for n stays
     * set on the shared renderer after the stroke is created.
     */
    final StrokeStyle buildLine(int n) throws Exception {
        if (styleInfo.getGroup() == null) {
            return null;
        }
        LineFormat border;
        if ((border = buildLineStyle(n)) == null) {
            return null;
        }
        ElementContext dash = lineDash(n);
        getShapeRenderer().setLabelInfo(dash);
        return border.createStroke(getShapeRenderer(), false);
    }

    /**
     * A fresh style is read from the sheet by group index. A positive group width overrides its
     * width, and zero or negative keeps the sheet's width. The series colour for n is applied
     * last.
     */
    private LineFormat buildLineStyle(int n) throws Exception {
        if (styleInfo.getGroup() == null) {
            return null;
        }
        ColorContext sheet = context.getLayoutContext().getPosition();
        LineFormat style = sheet.getLineStyle(styleInfo.getGroup().getIndex());
        if (styleInfo.getGroup().getLineWidth() > 0.0d) {
            style.setWidthRaw(styleInfo.getGroup().getLineWidth());
        }
        style.applyTo(lineColor(n));
        return style;
    }

    /**
     * Requires a value entry with non-null indices and layouts. The drawable's bounds and the fill
     * dash are set on the shared renderer before createFill, because the fill is resolved against
     * them.
     */
    final FillFormat2 buildFill(int n, Drawable drawable) throws Exception {
        if (styleInfo.getValue() == null) {
            return null;
        }
        ColorContext sheet = context.getLayoutContext().getPosition();
        FormatSource fill = sheet.getFillStyle(styleInfo.getValue().getIndex());
        fill.applyTo(fillColor(n));
        getShapeRenderer().setBounds(getScratchBuffer().calculate(drawable));
        getShapeRenderer().setLabelInfo(fillDash(n));
        return fill.createFill(getShapeRenderer());
    }

    /**
     * Cycles through the theme indices: with three indices, idx 4 uses slot 1. idx is expected to
     * be non-negative, because Java's % keeps the sign.
     */
    final DmlColor lineColor(int idx) throws Exception {
        if (styleInfo.getGroup().getIndices() == null) {
            return null;
        }
        int ref = idx;
        ref %= styleInfo.getGroup().getIndices().length;
        int themeValue = styleInfo.getGroup().getIndices()[ref];
        return context.getLayoutContext().getPosition().getThemeColor(themeValue);
    }

    /**
     * Returns null when the group has no layouts; otherwise it picks cyclically like lineColor.
     */
    ElementContext lineDash(int idx) {
        if (styleInfo.getGroup().getLayouts() == null) {
            return null;
        }
        int ref = idx;
        ref %= styleInfo.getGroup().getLayouts().length;
        return styleInfo.getGroup().getLayouts()[ref];
    }

    /**
     * Has no null check, so the value entry and its indices must exist.
     */
    private DmlColor fillColor(int idx) throws Exception {
        int ref = idx;
        ref %= styleInfo.getValue().getIndices().length;
        int themeValue = styleInfo.getValue().getIndices()[ref];
        return context.getLayoutContext().getPosition().getThemeColor(themeValue);
    }

    /**
     * Has no null check, so the value layouts must exist and be non-empty.
     */
    ElementContext fillDash(int idx) {
        int ref = idx;
        ref %= styleInfo.getValue().getLayouts().length;
        return styleInfo.getValue().getLayouts()[ref];
    }

    /**
     * A null result is not cached: with no style entry, each call tries again.
     */
    final ThemeEffectStyle getEffect() throws Exception {
        if (effect == null && styleInfo.getStyle() != null) {
            ColorContext sheet = context.getLayoutContext().getPosition();
            effect = sheet.getEffectStyle(styleInfo.getStyle().getIndex());
        }
        return effect;
    }

    /**
     * When the theme has at least as many entries as the context's maximum index, this is a plain
     * cyclic pick. Otherwise the theme colour is tinted by a shift that depends on where idx falls
     * among the slots.
     */
    final ElementContext pickColor(int idx, ElementContext[] theme) {
        boolean simple = theme != null
                && theme.length >= context.getMaxIndex();
        if (simple)
            return theme[idx % theme.length];
        ElementContext color = null;
        if (theme != null) {
            color = theme[idx % theme.length];
        }

        int maxIdx = context.getMaxIndex();
        // With fewer theme entries than the maximum, the slots become the passes through the
        // theme. For example, maxIndex 10, length 3 and idx 4 give maxIdx 3 and idx 1, with the
        // colour taken from theme[1].
        if (theme != null && theme.length < maxIdx) {
            maxIdx = (maxIdx + 1) / theme.length;
            idx = idx / theme.length;
        }
        // Continuing the example, maxIdx becomes 5, so mod = -70 + 140 * 2/5 = -14, which yields
        // percentRatio(86).
        maxIdx += 2;
        // Spreads the modifier between -70 and +70 across the available slots
        double mod = -70.0 + 140.0 * ((double) (idx + 1) / maxIdx);
        ScalarValue mod2 = null;
        // A mod of 35 would give percentFraction(65). A mod of exactly 0 leaves mod2 null.
        if (mod > 0.0) {
            mod2 = ChartConstants.percentFraction(Math.abs(100.0 - mod));
        }
        if (mod < 0.0) {
            mod2 = ChartConstants.percentRatio(Math.abs(mod + 100.0));
        }
        // Returns the modifier alone when there is no theme, and null when mod is 0, even if a
        // colour was found.
        if (color == null || mod2 == null)
            return mod2;
        ColorModifierList result = new ColorModifierList();
        result.addModifier(color);
        result.addModifier(mod2);
        return result;
    }

    /**
     * Created once, at unit scale, with this object as its holder and the theme wrapper built from
     * the current styleInfo.
     */
    final RenderContext2 getShapeRenderer() {
        if (shapeRenderer == null) {
            shapeRenderer = new RenderContext2(this, context.getLayoutContext(), getThemeWrapper());
            shapeRenderer.setScaleX(1.0d);
            shapeRenderer.setScaleY(1.0d);
        }
        return shapeRenderer;
    }

    private StyleProperties getThemeWrapper() {
        if (theme == null) {
            theme = createTheme();
        }
        return theme;
    }

    /**
     * Adds a line, fill or effect reference only for the parts that styleInfo has, each one
     * carrying that part's style index.
     */
    private StyleProperties createTheme() {
        StyleProperties result = new StyleProperties();
        if (styleInfo.getGroup() != null) {
            result.setLineRef(new LineStyleRef());
            result.getLineRef().setIndex(styleInfo.getGroup().getIndex());
        }
        if (styleInfo.getValue() != null) {
            result.setFillRef(new FillReference());
            result.getFillRef().setFillIndex(styleInfo.getValue().getIndex());
        }
        if (styleInfo.getStyle() != null) {
            result.setEffectRef(new EffectStyleRef());
            result.getEffectRef().setStyleIndex(styleInfo.getStyle().getIndex());
        }
        return result;
    }

    final StyleEntry getStyleInfo() {
        return styleInfo;
    }

    final void setStyleInfo(StyleEntry value) {
        styleInfo = value;
    }

    final ChartBuildContext getContext() {
        return context;
    }

    protected final boolean isLineHidden() {
        return context.getChart().isLineHidden();
    }

    protected final boolean isShadowDisabled() {
        return context.getChart().isShadowDisabled();
    }

    private BoundsCalculator2 getScratchBuffer() {
        if (scratchBuffer == null) {
            scratchBuffer = new BoundsCalculator2();
        }
        return scratchBuffer;
    }

    private StyleEntry styleInfo;
    private ChartBuildContext context;
    private StyleProperties theme;
    private RenderContext2 shapeRenderer;
    private BoundsCalculator2 scratchBuffer;
    private ThemeEffectStyle effect;

    // Drawing tree building: the current container, its ancestors, the offset and the shading.

    RenderState(com.drarorel.tika.asp.words.internal.CompositeNode2 current, DocumentLayoutSettings options)
    {
        // The chart fields stay null. The given node is the root, and the ancestor stack starts
        // empty.
        this.current = current;
        this.options = options;
        stack = new com.drarorel.tika.asp.words.internal.ObjectStack<com.drarorel.tika.asp.words.internal.CompositeNode2>();
    }

    /**
     * The old current is saved first, so pop can restore it. Each push needs a matching pop.
     */
    final void pushContainer(com.drarorel.tika.asp.words.internal.CompositeNode2 value)
    {
        stack.push(current);
        current.append(value);
        current = value;
    }

    /**
     * The canvas gets a translation-only matrix taken from the packed point, and becomes the
     * current container.
     */
    final com.drarorel.tika.asp.words.internal.DrawCanvas pushTransform(long transform, boolean visible)
    {
        com.drarorel.tika.asp.words.internal.DrawCanvas canvas = new com.drarorel.tika.asp.words.internal.DrawCanvas();

        canvas.setTransform(createMatrix(transform));
        canvas.setVisible(visible);
        pushContainer(canvas);

        return canvas;
    }

    final com.drarorel.tika.asp.words.internal.ValueNode pushLayer(int gate)
    {
        com.drarorel.tika.asp.words.internal.ValueNode layer = new com.drarorel.tika.asp.words.internal.ValueNode(gate);
        pushContainer(layer);
        return layer;
    }

    // The low 32 bits of a packed point hold the x coordinate as float bits.
    private static com.drarorel.tika.asp.words.internal.Transform createMatrix(long transform)
    {
        // The scale is 1 and there is no shear; only the translation comes from the packed point.
        return new com.drarorel.tika.asp.words.internal.Transform(1f, 0f, 0f, 1f, Float.intBitsToFloat((int) transform), com.drarorel.tika.asp.words.internal.FixedPoint.getY(transform));
    }

    final void pop()
    {
        current = stack.pop();
    }

    final void addElement(com.drarorel.tika.asp.words.internal.Drawable element)
    {
        current.append(element);
    }

    /**
     * Builds a rectangle with a solid colour fill and appends it to the current container; the
     * bounds are used as given, without the offset.
     */
    final void addFill(com.drarorel.tika.asp.words.internal.RectF bounds, com.drarorel.tika.asp.words.internal.Color2 color)
    {
        com.drarorel.tika.asp.words.internal.ShapeNode node = com.drarorel.tika.asp.words.internal.ShapeNode.ofRectangle(bounds);
        node.setFill(new com.drarorel.tika.asp.words.internal.ValueNode3(color));

        addElement(node);
    }

    /**
     * Must be paired with flush, which pops this pattern.
     */
    final void applyShading(Shading pattern)
    {
        shadingContext.push(pattern);
    }

    final void flush()
    {
        shadingContext.pop();
    }

    final com.drarorel.tika.asp.words.internal.Color2 mapShading(com.drarorel.tika.asp.words.internal.Color2 color)
    {
        return shadingContext.resolveColor(color);
    }

    final com.drarorel.tika.asp.words.internal.Color2 mergeShading(com.drarorel.tika.asp.words.internal.Color2 foreground, com.drarorel.tika.asp.words.internal.Color2 background)
    {
        return shadingContext.resolve(foreground, background);
    }

    /**
     * Passes the output-optimisation setting from the layout options to the shading stack's check.
     */
    final boolean canOptimize(Shading pattern)
    {
        return shadingContext.isReadable(pattern, options.getOptimizeOutput());
    }

    /**
     * Affects only later addOffset and transformRect calls; nodes already built are not moved.
     */
    final void setOffset(long value)
    {
        offset = value;
    }

    /**
     * Unpacks both points, adds them component by component, and repacks: offset (10, 5) plus
     * value (2, 3) gives (12, 8).
     */
    final long addOffset(long value)
    {
        return com.drarorel.tika.asp.words.internal.FixedPoint.pack(Float.intBitsToFloat((int) offset) + Float.intBitsToFloat((int) value), com.drarorel.tika.asp.words.internal.FixedPoint.getY(offset) + com.drarorel.tika.asp.words.internal.FixedPoint.getY(value));
    }

    final com.drarorel.tika.asp.words.internal.RectF transformRect(com.drarorel.tika.asp.words.internal.RectF value)
    {
        // Shifts only the location by the offset; the size is kept.
        return new com.drarorel.tika.asp.words.internal.RectF(addOffset(value.getLocation()), value.getSize());
    }

    final com.drarorel.tika.asp.words.internal.CompositeNode2 getCurrent()
    {
        return current;
    }

    final DocumentLayoutSettings getOwner()
    {
        return options;
    }

    private ShadingStack shadingContext = new ShadingStack();
    private com.drarorel.tika.asp.words.internal.CompositeNode2 current;
    private com.drarorel.tika.asp.words.internal.ObjectStack<com.drarorel.tika.asp.words.internal.CompositeNode2> stack;
    private long offset = 0;
    private DocumentLayoutSettings options;
}
