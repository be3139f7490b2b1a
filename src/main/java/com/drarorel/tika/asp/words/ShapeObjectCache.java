package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Each getter builds its helper from the shared ChartBuildContext on the first call and returns that
 * same object afterwards. A helper therefore lives as long as this cache.
 */
final class ShapeObjectCache {
    ShapeObjectCache(ChartBuildContext ctx) {
        context = ctx;
    }

    /**
     * If the constructor throws, the field stays null and the next call tries again.
     */
    final ChartTextStyles getTextBodyStyle() throws Exception {
        if (textBodyStyle == null) {
            textBodyStyle = new ChartTextStyles(context);
        }
        return textBodyStyle;
    }

    final AxisTickFormatter getParagraphStyle() {
        if (paragraphStyle == null) {
            paragraphStyle = new AxisTickFormatter(context);
        }
        return paragraphStyle;
    }

    final AxisStyleDefaults getRunStyle() {
        if (runStyle == null) {
            runStyle = new AxisStyleDefaults(context);
        }
        return runStyle;
    }

    final StyleDefaultsLayout getGraphicFrame() {
        if (graphicFrame == null) {
            graphicFrame = new StyleDefaultsLayout(context);
        }
        return graphicFrame;
    }

    final DownBarStyle getColorScheme() {
        if (colorScheme == null) {
            colorScheme = new DownBarStyle(context);
        }
        return colorScheme;
    }

    final DefaultChartStyles getFontScheme() {
        if (fontScheme == null) {
            fontScheme = new DefaultChartStyles(context);
        }
        return fontScheme;
    }

    /**
     * Normal and emphasized borders are separate instances, told apart only by the constructor
     * flag. This one always holds false, and getEmphasizedBorderStyle keeps its own instance built
     * with true.
     */
    final ChartLayoutAdapter getBorderStyle() {
        if (borderStyle == null) {
            borderStyle = new ChartLayoutAdapter(context, false);
        }
        return borderStyle;
    }

    final ChartLayoutAdapter getEmphasizedBorderStyle() {
        if (emphasizedBorderStyle == null) {
            emphasizedBorderStyle = new ChartLayoutAdapter(context, true);
        }
        return emphasizedBorderStyle;
    }

    final ChartLayoutDefaults getFillStyleSet() {
        if (fillStyleSet == null) {
            fillStyleSet = new ChartLayoutDefaults(context);
        }
        return fillStyleSet;
    }

    final HatchFill getHatchFill() {
        if (hatchFill == null) {
            hatchFill = new HatchFill(context);
        }
        return hatchFill;
    }

    final ShapeStyleFormat getPatternFill() {
        if (patternFill == null) {
            patternFill = new ShapeStyleFormat(context);
        }
        return patternFill;
    }

    final EmptyStyleRecord getGradientFill() {
        if (gradientFill == null) {
            gradientFill = new EmptyStyleRecord(context);
        }
        return gradientFill;
    }

    final BorderStyleGroup getPictureFill() {
        if (pictureFill == null) {
            pictureFill = new BorderStyleGroup(context);
        }
        return pictureFill;
    }

    final ChartSizeStyle getSolidFill() {
        if (solidFill == null) {
            solidFill = new ChartSizeStyle(context);
        }
        return solidFill;
    }

    final NumberFormatStyleA getEffectList() {
        if (effectList == null) {
            effectList = new NumberFormatStyleA(context);
        }
        return effectList;
    }

    final NumberedStyle getShadowEffect() {
        if (shadowEffect == null) {
            shadowEffect = new NumberedStyle(context);
        }
        return shadowEffect;
    }

    final PlainStyle getGlowEffect() {
        if (glowEffect == null) {
            glowEffect = new PlainStyle(context);
        }
        return glowEffect;
    }

    final BorderedStyle getReflectionEffect() {
        if (reflectionEffect == null) {
            reflectionEffect = new BorderedStyle(context);
        }
        return reflectionEffect;
    }

    final ChartStyleDefaults getSceneEffect() {
        if (sceneEffect == null) {
            sceneEffect = new ChartStyleDefaults(context);
        }
        return sceneEffect;
    }

    final Bevel3D getBevel3D() {
        if (bevel3D == null) {
            bevel3D = new Bevel3D(context);
        }
        return bevel3D;
    }

    // Roles of the chart parts, as the layout and renderer classes ask for them. Several parts
    // share one style table: series-coloured fills and markers, series lines, text boxes.

    /** Series-coloured fill and border (bar and pie data points, markers, legend box). */
    final BorderStyleGroup getTheme() {
        return getPictureFill();
    }

    final BorderStyleGroup getShapeOptions() {
        return getPictureFill();
    }

    final BorderStyleGroup getPlotScale() {
        return getPictureFill();
    }

    final BorderStyleGroup getDefaultMetrics() {
        return getPictureFill();
    }

    /** Series-coloured lines (line series, area outlines, trendlines). */
    final ShapeStyleFormat getAltMetrics() {
        return getPatternFill();
    }

    final ShapeStyleFormat getScale() {
        return getPatternFill();
    }

    /** Data labels: no fill or line of their own. */
    final PlainStyle getSeriesStyle() {
        return getGlowEffect();
    }

    /** Text boxes of the title and the legend entries. */
    final HatchFill getRenderOptions() {
        return getHatchFill();
    }

    final HatchFill getLineSpacing() {
        return getHatchFill();
    }

    /** Legend border line. */
    final AxisStyleDefaults getLineOffset() {
        return getRunStyle();
    }

    /** Major gridlines. */
    final ChartSizeStyle getPrimaryState() {
        return getSolidFill();
    }

    /** Minor gridlines and the other thin lines (series lines of pie-of-pie). */
    final EmptyStyleRecord getSecondaryState() {
        return getGradientFill();
    }

    final EmptyStyleRecord getLineOptions() {
        return getGradientFill();
    }

    /** Plot area: compact (single group), with a title format, default. */
    final DefaultChartStyles getCompactStyle() {
        return getFontScheme();
    }

    final ChartStyleDefaults getTitledStyle() {
        return getSceneEffect();
    }

    final StyleDefaultsLayout getDefaultStyle() {
        return getGraphicFrame();
    }

    /** Chart area fill. */
    final ChartLayoutDefaults getScaleFactor() {
        return getFillStyleSet();
    }

    /** Up and down bars of stock charts. */
    final BorderedStyle getUpStyle() {
        return getReflectionEffect();
    }

    final DownBarStyle getDownStyle() {
        return getColorScheme();
    }

    /** Side and back walls of 3D charts. */
    final NumberedStyle getDefaultWallStyle() {
        return getShadowEffect();
    }

    final Bevel3D getDefaultBackWallStyle() {
        return getBevel3D();
    }

    final ChartLayoutAdapter getLayoutAdapter() {
        return getBorderStyle();
    }

    /**
     * This is computed once per cache from 5 pixels (3.75 points). It is package-visible and not final, so other
     * classes in the package can change it.
     */
    float defaultLineWidth = (float) NodeUtils.pixelToPoint(5);
    private ChartBuildContext context;
    private ChartTextStyles textBodyStyle;
    private AxisTickFormatter paragraphStyle;
    private AxisStyleDefaults runStyle;
    private StyleDefaultsLayout graphicFrame;
    private DownBarStyle colorScheme;
    private DefaultChartStyles fontScheme;
    private ChartLayoutAdapter borderStyle;
    private ChartLayoutAdapter emphasizedBorderStyle;
    private ChartLayoutDefaults fillStyleSet;
    private HatchFill hatchFill;
    private ShapeStyleFormat patternFill;
    private EmptyStyleRecord gradientFill;
    private BorderStyleGroup pictureFill;
    private ChartSizeStyle solidFill;
    private NumberFormatStyleA effectList;
    private NumberedStyle shadowEffect;
    private PlainStyle glowEffect;
    private BorderedStyle reflectionEffect;
    private ChartStyleDefaults sceneEffect;
    private Bevel3D bevel3D;
}
