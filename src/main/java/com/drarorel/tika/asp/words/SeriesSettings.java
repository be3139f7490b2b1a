/*
 * Holds per-series settings: an index fixed at construction, a settable order, formatting,
 * optional text formatting and label options. copy() clones the object, then gives the copy its
 * own labelOptions, formatting and, if present, textFormatting by calling their copy().
 * labelOptions starts null and is copied without a null check, so it must be set before copy() is
 * called.
 */
package com.drarorel.tika.asp.words;

final class SeriesSettings extends BaseNode implements Cloneable {
    SeriesSettings(int index) {
        this.index = index;
    }

    final SeriesSettings copy() {
        SeriesSettings result = (SeriesSettings)memberwiseClone();
        result.labelOptions = labelOptions.copy();
        result.formatting = formatting.copy();
        if (textFormatting != null)
            result.textFormatting = textFormatting.copy();
        result.setExtensions(copyExtensions());
        return result;
    }

    final TextDirection getFormatting() {
        return formatting;
    }

    final TextDirection getTextFormatting() {
        // The text formatting is created lazily on first read. It therefore stays null until this
        // getter runs, which is why copy() checks it for null.
        if (textFormatting == null)
            textFormatting = new TextDirection();
        return textFormatting;
    }

    final ChartValueCache getLabelOptions() {
        return labelOptions;
    }

    final void setLabelOptions(ChartValueCache value) {
        labelOptions = value;
    }

    final int getIndex() {
        return index;
    }

    final int getOrder() {
        return order;
    }

    final void setOrder(int value) {
        order = value;
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private TextDirection formatting = new TextDirection();

    private TextDirection textFormatting;

    private ChartValueCache labelOptions;

    private int index;

    private int order;
}
