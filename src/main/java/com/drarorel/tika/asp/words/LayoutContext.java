/*
 * Carries the inputs for laying out one chart text: source, shape properties, run and paragraph
 * properties, render state and scale. The run and paragraph properties are merged onto the
 * parent's first font or paragraph on first request and cached afterwards.
 */
package com.drarorel.tika.asp.words;

final class LayoutContext {

    private RunProperties boundsCache;
    private ParagraphProperties textStyleCache;
    private float scale;
    private ChartDataSource parent;
    private ChartShapeProperties layoutInfo;
    private RunProperties bounds;
    private ParagraphProperties textStyle;
    private RenderState renderer;

    LayoutContext(ChartDataSource parent, ChartShapeProperties layoutInfo, RunProperties bounds, ParagraphProperties textStyle,
                  RenderState renderer, float scale) {
        this.parent = parent;
        this.layoutInfo = layoutInfo;
        this.bounds = bounds;
        this.textStyle = textStyle;
        this.renderer = renderer;
        this.scale = scale;
    }

    final float getScale() {
        return scale;
    }

    /**
     * The first call starts from the object returned by parent.getFirstFont(), or a new
     * RunProperties when there is no parent, and applies assignFrom(bounds) to it. Every later
     * call returns that same cached object.
     */
    final RunProperties getBounds() {
        if (boundsCache == null) {
            boundsCache = parent != null ? parent.getFirstFont() : new RunProperties();
            boundsCache.assignFrom(bounds);
        }
        return boundsCache;
    }

    /**
     * Works like getBounds, starting from the parent's first paragraph properties and applying the
     * stored paragraph properties with applyProperties.
     */
    final ParagraphProperties getTextStyle() {
        if (textStyleCache == null) {
            textStyleCache = parent != null ? parent.getFirstParagraph().getProperties() : new ParagraphProperties();
            textStyleCache.applyProperties(textStyle);
        }
        return textStyleCache;
    }

    /**
     * Returns null when there is no parent.
     */
    final SectionProperties getOwner() {
        if (parent != null) {
            return parent.getActiveFormat();
        }
        return null;
    }

    final ChartShapeProperties getLayoutInfo() {
        return layoutInfo;
    }

    final ChartDataSource getParent() {
        return parent;
    }

    final RenderState getRenderer() {
        return renderer;
    }
}
