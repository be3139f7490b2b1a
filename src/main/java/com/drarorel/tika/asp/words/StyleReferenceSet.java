/*
 * A named set of six style references (fill, line, effect, inner fill, outer fill and shadow) kept
 * as a document node. Each reference has a plain getter and setter with no validation, and each
 * one, like the name, is null until set.
 */
package com.drarorel.tika.asp.words;

final class StyleReferenceSet extends BaseNode {
    final String getName() {
        return name;
    }

    final void setName(String text) {
        name = text;
    }

    final ColorStyleEntry getFillStyle() {
        return fillStyle;
    }

    final void setFillStyle(ColorStyleEntry entry) {
        fillStyle = entry;
    }

    final ColorStyleEntry getLineStyle() {
        return lineStyle;
    }

    final void setLineStyle(ColorStyleEntry entry) {
        lineStyle = entry;
    }

    final ColorStyleEntry getEffectStyle() {
        return effectStyle;
    }

    final void setEffectStyle(ColorStyleEntry entry) {
        effectStyle = entry;
    }

    final ColorStyleEntry getInnerFillStyle() {
        return innerFillStyle;
    }

    final void setInnerFillStyle(ColorStyleEntry entry) {
        innerFillStyle = entry;
    }

    final ColorStyleEntry getOuterFillStyle() {
        return outerFillStyle;
    }

    final void setOuterFillStyle(ColorStyleEntry entry) {
        outerFillStyle = entry;
    }

    final ColorStyleEntry getShadowStyle() {
        return shadowStyle;
    }

    final void setShadowStyle(ColorStyleEntry entry) {
        shadowStyle = entry;
    }


    private String name;
    /**
     * Each entry is stored by reference exactly as passed, and the setters neither copy nor check
     * it.
     */
    private ColorStyleEntry fillStyle;
    private ColorStyleEntry lineStyle;
    private ColorStyleEntry effectStyle;
    private ColorStyleEntry innerFillStyle;
    private ColorStyleEntry outerFillStyle;
    private ColorStyleEntry shadowStyle;
}
