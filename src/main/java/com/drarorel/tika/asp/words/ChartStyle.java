/*
 * Holds the chart style: 30 numbered slots of SeriesStyle entries, an optional marker and a style
 * id. ChartStyleReader fills the slots from named child elements. deepCopy gives each copy its own
 * slot map.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;

final class ChartStyle extends BaseNode implements Cloneable {

    /**
     * Copies scalar fields with clone, then replaces the shared slot map with a fresh one and
     * deep-copies each occupied slot into it.
     */
    final ChartStyle deepCopy() {
        ChartStyle x = (ChartStyle) memberwiseClone();
        x.series = new IdMap2<>();

        // Covers slots 0 to 29, matching the 30 names in ChartStyleReader.elementIndex; a slot
        // outside this range would not be copied.
        int[] ids = {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
                20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
        };

        for (int id : ids) {
            // Checks the raw map, not getSeries, so that copying never creates empty entries in
            // this object or in the copy.
            if (series.get(id) != null) {
                x.setSeries(id, getSeries(id).deepCopy());
            }
        }

        if (marker != null) {
            x.marker = marker.copy();
        }

        // The copy receives whatever object getExtensions returns.
        x.setExtensions(getExtensions());

        return x;
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    // Entry 4 is never created on demand.
    private static boolean isValidSeriesIndex(int i) {
        return i != 4;
    }

    private IdMap2<SeriesStyle> series = new IdMap2<>();
    private FontStyleInfo marker;
    private String styleId;

    /**
     * Creates and stores an empty SeriesStyle on first access, except for slot 4. getSeries(4)
     * returns null unless setSeries filled that slot.
     */
    final SeriesStyle getSeries(int i) {
        SeriesStyle series = this.series.get(i);

        if (series == null && isValidSeriesIndex(i)) {
            series = new SeriesStyle();
            this.series.set(i, series);
        }

        return series;
    }

    final void setSeries(int i, SeriesStyle series) {
        this.series.set(i, series);
    }

    final FontStyleInfo getMarker() {
        return marker;
    }

    final void setMarker(FontStyleInfo value) {
        marker = value;
    }

    final String getId() {
        return styleId;
    }

    final void setId(String value) {
        styleId = value;
    }
}
