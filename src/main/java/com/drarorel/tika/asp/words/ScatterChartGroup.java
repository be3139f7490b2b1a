/*
 * A scatter chart group, chart type 6, that reads its two axis ids and its scatter style from raw
 * chart data properties 0, 1 and 33. The axis ids find axes in the group's container, and the
 * style decides whether lines and markers are drawn.
 */
package com.drarorel.tika.asp.words;

final class ScatterChartGroup extends ChartGroupBase implements ChartAxisPair {
    @Override
    final int getChartType() {
        return 6;
    }

    private int getXAxisId() {
        // Properties 0 and 1 must hold Integer values; null would fail on unboxing.
        return (Integer) this.getChartData().getRawValue(0);
    }

    /**
     * Property 1 is used both for the value axis and as the first argument of findAxisById.
     */
    private int getYAxisId() {
        return (Integer) this.getChartData().getRawValue(1);
    }

    @Override
    public final ChartAxis getPrimaryAxis() {
        // The Y axis id is passed before the X axis id.
        return this.getContainer().findAxisById(this.getYAxisId(), this.getXAxisId());
    }

    @Override
    public final ChartAxis getValueAxis() {
        // Looks up the value axis by the Y id alone, without the X id.
        return this.getContainer().getAxis(this.getYAxisId());
    }

    private int getScatterStyle() {
        // Property 33 must hold an Integer, like the axis ids.
        return (Integer) this.getChartData().getRawValue(33);
    }

    /// <summary>
    /// Determines whether or not this chart draws lines, based on its scatter style.
    /// </summary>
    final boolean drawsLines() {
        // Styles 2 and 3 (marker, none) draw no lines; every other value, including unknown ones,
        // draws lines.
        switch (this.getScatterStyle()) {
            case 2:
            case 3:
                return false;

            // Example: style 4 draws lines but no markers, style 2 markers only, and style 3
            // neither.
            default:
                return true;
        }
    }

    /// <summary>
    /// Determines whether or not this chart draws markers, based on its scatter style.
    /// </summary>
    final boolean drawsMarkers() {
        // Only styles 1, 2 and 5 (lineMarker, marker, smoothMarker) draw markers. Style 2 draws no lines.
        switch (this.getScatterStyle()) {
            case 1:
            case 2:
            case 5:
                return true;

            default:
                return false;
        }
    }
}
