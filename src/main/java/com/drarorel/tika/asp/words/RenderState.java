package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

/**
 * The renderer, theme wrapper and effect are cached on first use. A later setStyleInfo does not
 * rebuild them.
 */
abstract class RenderState implements StyleSheetHolder {
    protected RenderState(RenderContext parent) {
        context = parent;
    }

    @Override
    public final FormatSource getStyleSheet() {
        return null;
    }

    /**
     * Geometry is copied only when the border lacks property 9, and width only when the border's
     * width is zero. The group's dash sits on the shared renderer while the colour resolves, and
     * is cleared at the end whichever branch ran.
     */
    final void applyLineStyle(BorderStyle border, int groupIndex) throws Exception {
        BorderStyle style = buildLineStyle(groupIndex);
        if (!border.hasProperty(9) && style != null) {
            border.setGeometry(style.getGeometry());
            getShapeRenderer().setLabelInfo(lineDash(groupIndex));
            // lineDash gives null when the group has no layouts, and then no colour is applied.
            if (getShapeRenderer().getLabelInfo() != null) {
                border.applyTo(Color2.fromSolid(border.getGeometry().resolve(getShapeRenderer())));
            }
        }
        if (style != null
                && DoubleUtil.isZero(border.getWidthRaw())) {
            border.setWidthRaw(style.getWidthRaw());
        }
        getShapeRenderer().setLabelInfo(null);
    }

    final StrokeStyle buildLine(int n) throws Exception {
        if (styleInfo.getGroup() == null) {
            return null;
        }
        BorderStyle border;
        if ((border = buildLineStyle(n)) == null) {
            return null;
        }
        ElementContext dash = lineDash(n);
        // createStroke reads the dash from the shared renderer, so it must be set first. It
        // remains set after return.
        getShapeRenderer().setLabelInfo(dash);
        StrokeStyle geom = border.createStroke(getShapeRenderer(), false);
        return geom;
    }

    private BorderStyle buildLineStyle(int n) throws Exception {
        if (styleInfo.getGroup() == null) {
            return null;
        }
        StyleSheet sheet = context.getLayoutContext().getSeriesData();
        BorderStyle style = sheet.getLineStyle(styleInfo.getGroup().getIndex());
        // A group width of zero or less keeps the sheet's width.
        if (styleInfo.getGroup().getLineWidth() > 0.0d) {
            style.setWidthRaw(styleInfo.getGroup().getLineWidth());
        }
        style.applyTo(lineColor(n));
        return style;
    }

    /**
     * fillColor and fillDash need a non-null value with non-empty index and layout arrays. Only
     * the value itself is checked here.
     */
    final FillFormat2 buildFill(int n, Drawable drawable) throws Exception {
        if (styleInfo.getValue() == null) {
            return null;
        }
        StyleSheet sheet = context.getLayoutContext().getSeriesData();
        FormatSource fill = sheet.getFillStyle(styleInfo.getValue().getIndex());
        fill.applyTo(fillColor(n));
        getShapeRenderer().setFormatData(getScratchBuffer().calculate(drawable));
        getShapeRenderer().setLabelInfo(fillDash(n));
        FillFormat2 result = fill.createFill(getShapeRenderer());
        return result;
    }

    final Color2 lineColor(int idx) throws Exception {
        if (styleInfo.getGroup().getIndices() == null) {
            return null;
        }
        int ref = idx;
        // This cycles through the group's colours: with three indices, idx 4 uses slot 1. An empty
        // array throws ArithmeticException.
        ref %= styleInfo.getGroup().getIndices().length;
        int themeValue = styleInfo.getGroup().getIndices()[ref];
        return context.getLayoutContext().getSeriesData().getThemeColor(themeValue);
    }

    ElementContext lineDash(int idx) {
        if (styleInfo.getGroup().getLayouts() == null) {
            return null;
        }
        int ref = idx;
        ref %= styleInfo.getGroup().getLayouts().length;
        return styleInfo.getGroup().getLayouts()[ref];
    }

    private Color2 fillColor(int idx) throws Exception {
        int ref = idx;
        ref %= styleInfo.getValue().getIndices().length;
        int themeValue = styleInfo.getValue().getIndices()[ref];
        return context.getLayoutContext().getSeriesData().getThemeColor(themeValue);
    }

    ElementContext fillDash(int idx) {
        int ref = idx;
        ref %= styleInfo.getValue().getLayouts().length;
        return styleInfo.getValue().getLayouts()[ref];
    }

    final AttrBundle getEffect() throws Exception {
        // The effect is cached only once found; while the style is null, every call looks again.
        if (effect == null && styleInfo.getStyle() != null) {
            StyleSheet sheet = context.getLayoutContext().getSeriesData();
            effect = sheet.getEffectStyle(styleInfo.getStyle().getIndex());
        }
        return effect;
    }

    final ElementContext pickColor(int idx, ElementContext[] theme) {
        boolean simple = theme != null
                && theme.length >= context.getMaxIndex();
        if (simple)
            return theme[idx % theme.length];
        ElementContext color = null;
        if (theme != null) {
            color = theme[idx % theme.length];
        }

        // For example, with six theme entries and a max index of 12, idx 2 takes theme[2] and
        // maxIdx becomes (12 + 1) / 6 + 2 = 4. idx becomes 0 and mod is -35, giving ratio 65. idx
        // 13 takes theme[1] and mod 35, giving fraction 65. A mod of exactly 0 leaves mod2 null,
        // so the method returns null.
        int maxIdx = context.getMaxIndex();
        if (theme != null && theme.length < maxIdx) {
            maxIdx = (maxIdx + 1) / theme.length;
            idx = idx / theme.length;
        }
        maxIdx += 2;
        // Spreads the modifier between -70 and +70 across the available slots
        double mod = -70.0 + 140.0 * ((double) (idx + 1) / maxIdx);
        ScalarValue mod2 = null;
        if (mod > 0.0) {
            mod2 = ChartConstants.percentFraction(Math.abs(100.0 - mod));
        }
        if (mod < 0.0) {
            mod2 = ChartConstants.percentRatio(Math.abs(mod + 100.0));
        }
        if (color == null || mod2 == null)
            return mod2;
        ColorModifierList result = new ColorModifierList();
        result.addModifier(color);
        result.addModifier(mod2);
        return result;
    }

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

    private StyleProperties createTheme() {
        StyleProperties result = new StyleProperties();
        if (styleInfo.getGroup() != null) {
            result.setLineRef(new LineStyleRef());
            result.getLineRef().setStyleIndex(styleInfo.getGroup().getIndex());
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

    final RenderContext getContext() {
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
    private RenderContext context;
    private StyleProperties theme;
    private RenderContext2 shapeRenderer;
    private BoundsCalculator2 scratchBuffer;
    private AttrBundle effect;
}
