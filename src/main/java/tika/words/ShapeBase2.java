/*
 * Resolves line, fill and effect styles for chart shapes from the settings' style sheet, using the
 * style indices in shapeStyle's char, para and list formats. The series index picks a theme color
 * and a color modifier by cycling through the format's arrays. The modifier is set as the data
 * style on a shared, lazily built PlotItemContext before a style is evaluated against it.
 * setShapeStyle must be called before any method that reads shapeStyle.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.FillStyle;
import tika.words.internal.Glyph2;
import tika.words.internal.MathUtil;
import tika.words.internal.ShapeBuilder;
import tika.words.internal.StrokeStyle;

abstract class ShapeBase2 implements ParagraphSource {
    private StyleEntry2 shapeStyle;
    private RenderContext3 context;
    private StyleRefs styleList;
    private PlotItemContext renderer;
    private ShapeBuilder drawCache;
    private StyleBundle effectStyle;

    protected ShapeBase2(RenderContext3 context)
    {
        this.context = context;
    }

    @Override
    public final Fill2 getDefaultStyle() {
        return null;
    }

    /**
     * Fills in only what the target lacks: fill and color when property 9 is absent, and width
     * when its raw width isn't positive. The data style is cleared at the end so the shared
     * renderer doesn't keep this index's modifier.
     */
    final void applyLine(LineFormat target, int index) throws Exception {
        LineFormat lineStyle = buildLineStyle(index);
        if (!target.hasProp(9) && lineStyle != null) {
            target.setFill(lineStyle.getFill());
            getRenderer().setDataStyle(lineColor(index));
            if (getRenderer().getDataStyle() != null) {
                ColorValue value;
                target.applyStyle(
                        AbstractColor.fromColor(value = target.getFill().evaluate(getRenderer())));
            }
        }
        if (lineStyle != null && !MathUtil.isPositive(target.getWidthRaw()))
            target.setWidthRaw(lineStyle.getWidthRaw());
        getRenderer().setDataStyle(null);
    }

    /**
     * Unlike applyLine, this leaves the modifier set as the renderer's data style after returning.
     */
    final StrokeStyle createLine(int index) throws Exception {
        if (shapeStyle.getCharFormat() == null)
            return null;
        LineFormat line;
        if ((line = buildLineStyle(index)) == null)
            return null;
        getRenderer().setDataStyle(lineColor(index));
        return line.createShape(getRenderer(), false);
    }

    /**
     * The style's width is overridden only when the char format gives a positive one.
     */
    private LineFormat buildLineStyle(int index) throws Exception {
        if (shapeStyle.getCharFormat() == null)
            return null;
        ColorContext styleSheet = context.getSettings().getStyleSheet();
        LineFormat lineStyle = styleSheet.getLineStyle(shapeStyle.getCharFormat().getStyleIndex());
        if (shapeStyle.getCharFormat().getLineWidth() > 0)
            lineStyle.setWidthRaw(shapeStyle.getCharFormat().getLineWidth());
        lineStyle.applyStyle(lineThemeColor(index));
        return lineStyle;
    }

    /**
     * Bounds from the glyph and this index's modifier are both set on the renderer before resolve,
     * so the fill is resolved for this glyph.
     */
    final FillStyle createFill(int index, Glyph2 glyph) throws Exception {
        if (shapeStyle.getParaFormat() == null)
            return null;
        ColorContext styleSheet = context.getSettings().getStyleSheet();
        Fill2 fillStyle;
        (fillStyle = styleSheet.getFillStyle(shapeStyle.getParaFormat().getStyleIndex())).applyFill(
                fillThemeColor(index));
        getRenderer().setBounds(getDrawCache().buildBounds(glyph));
        getRenderer().setDataStyle(fillColor(index));
        return fillStyle.resolve(getRenderer());
    }

    /**
     * Cycles by index modulo the count of theme indices: with 3 indices, index 4 uses slot 1.
     */
    final AbstractColor lineThemeColor(int index) throws Exception {
        if (shapeStyle.getCharFormat().getThemeIndices() == null)
            return null;
        int themeSlot = index % shapeStyle.getCharFormat().getThemeIndices().length;
        int themeIndex = shapeStyle.getCharFormat().getThemeIndices()[themeSlot];
        return context.getSettings().getStyleSheet().getThemeColor(themeIndex);
    }

    ContextNode lineColor(int index) {
        if (shapeStyle.getCharFormat().getModifiers() == null)
            return null;
        int modSlot = index % shapeStyle.getCharFormat().getModifiers().length;
        return shapeStyle.getCharFormat().getModifiers()[modSlot];
    }

    private AbstractColor fillThemeColor(int index) throws Exception {
        int themeSlot = index % shapeStyle.getParaFormat().getThemeIndices().length;
        int themeIndex = shapeStyle.getParaFormat().getThemeIndices()[themeSlot];
        return context.getSettings().getStyleSheet().getThemeColor(themeIndex);
    }

    ContextNode fillColor(int index) {
        int modSlot = index % shapeStyle.getParaFormat().getModifiers().length;
        return shapeStyle.getParaFormat().getModifiers()[modSlot];
    }

    /**
     * Cached after the first successful lookup; while there is no list format the field stays null
     * and the check repeats on every call.
     */
    final StyleBundle getEffectStyle() throws Exception {
        if (effectStyle == null) {
            if (shapeStyle.getListFormat() != null) {
                ColorContext styleSheet = context.getSettings().getStyleSheet();
                effectStyle = styleSheet.getEffectStyle(shapeStyle.getListFormat().getStyleIndex());
            }
        }
        return effectStyle;
    }

    /**
     * Cycles through nodes when there are enough of them. Otherwise index and maxIndex are scaled
     * to whole cycles, and d is placed between −70 and 70 by index. Example: maxIndex 10 with 3
     * nodes picks nodes[index % 3] and makes maxIndex 11 / 3 = 3. Index 7 becomes 2, so d = −70 +
     * 140 × 3 / 5 = 14, giving percentPadding(86) combined with the node.
     */
    final ContextNode pickColor(int index, ContextNode[] nodes) {
        int flag;
        // Too few modifiers for every index: derive an extra one from the index's position in the range.
        if ((flag = nodes == null || nodes.length < context.getMaxIndex() ? 1 : 0) != 0) {
            ContextNode node = null;
            if (nodes != null)
                node = nodes[index % nodes.length];
            int maxIndex = context.getMaxIndex();
            if (nodes != null && nodes.length < maxIndex) {
                maxIndex = (maxIndex + 1) / nodes.length;
                index /= nodes.length;
            }
            double d = -70.0 + 140.0 * ((double) (index + 1) / (maxIndex + 2));
            GuideValue guide = null;
            if (d > 0.0)
                guide = StyleConstants.percentPadding(Math.abs(100.0 - d));
            if (d < 0.0)
                guide = StyleConstants.percentSpacing(Math.abs(d + 100.0));
            if (node != null && guide != null) {
                ColorModifierList list;
                (list = new ColorModifierList()).addModifier(node);
                list.addModifier(guide);
                return list;
            }
            // When d is exactly 0 there is no guide, so null is returned even if a node was
            // picked.
            return guide;
        }
        return nodes[index % nodes.length];
    }

    /**
     * Built once with scale 1 on both axes; every style method shares this instance.
     */
    final PlotItemContext getRenderer() {
        if (renderer == null) {
            renderer = new PlotItemContext(this, context.getSettings(), getStyleList());
            renderer.setScaleX(1);
            renderer.setScaleY(1);
        }
        return renderer;
    }

    private StyleRefs getStyleList() {
        if (styleList == null)
            styleList = buildStyleList();
        return styleList;
    }

    /**
     * A reference is added only for each format present, using the same style index that the
     * matching lookup method reads.
     */
    private StyleRefs buildStyleList() {
        StyleRefs refs = new StyleRefs();
        if (shapeStyle.getCharFormat() != null) {
            refs.setLineRef(new LineStyleReference());
            LineStyleReference lineRef = refs.getLineRef();
            lineRef.setLineStyleIndex(shapeStyle.getCharFormat().getStyleIndex());
        }
        if (shapeStyle.getParaFormat() != null) {
            refs.setFillRef(new FillReference());
            FillReference fillRef = refs.getFillRef();
            fillRef.setFillIndex(shapeStyle.getParaFormat().getStyleIndex());
        }
        if (shapeStyle.getListFormat() != null) {
            refs.setEffectRef(new EffectStyleReference());
            EffectStyleReference effectRef = refs.getEffectRef();
            effectRef.setEffectIndex(shapeStyle.getListFormat().getStyleIndex());
        }
        return refs;
    }

    final StyleEntry2 getShapeStyle() {
        return shapeStyle;
    }

    final void setShapeStyle(StyleEntry2 shapeStyle) {
        this.shapeStyle = shapeStyle;
    }

    final RenderContext3 getContext() {
        return context;
    }

    protected final boolean isFlipped() {
        return context.getChart().isFlipped();
    }

    protected final boolean isHidden() {
        return context.getChart().isHidden();
    }

    private ShapeBuilder getDrawCache() {
        if (drawCache == null)
            drawCache = new ShapeBuilder();
        return drawCache;
    }
}
