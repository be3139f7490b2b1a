/*
 * Keeps an indexed list of colors, each with an optional RtfShadeExtra stored at the same index,
 * plus a map from color to index for lookup. addOrFind reuses an existing index. add and addEntry
 * always append, and a duplicate color repoints the map to its newest index.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.CountMap;

import java.util.ArrayList;

final class ShadeTable {
    /**
     * When true, index 0 is seeded with BLACK_KEY and no extra.
     */
    ShadeTable(boolean defaultsOnly) {
        if (defaultsOnly) {
            ColorValue color = ColorValue.BLACK_KEY;
            addEntry(color, null);
        }
    }

    final int addOrFind(ColorValue style) {
        int index;
        if (!CountMap.isMissing(index = counts.get(style)))
            return index;
        else {
            ColorValue style1 = style;
            return addEntry(style1, null);
        }
    }

    final int add(ColorValue style) {
        return addEntry(style, null);
    }

    final int addEntry(ColorValue style,
                       RtfShadeExtra extra) {
        CollectionUtil.add(colors, style);
        int i;
        counts.put(style, i = colors.size() - 1);
        CollectionUtil.add(extras, extra);
        return i;
    }

    final int getCount() {
        return colors.size();
    }

    /**
     * Out-of-range indices, including negative ones, yield BLACK_KEY rather than throwing;
     * getExtra yields null in the same case.
     */
    final ColorValue getStyle(int i) {
        if (i >= 0 && i < colors.size())
            return colors.get(i);
        else
            return ColorValue.BLACK_KEY;

    }

    final RtfShadeExtra getExtra(int i) {
        if (i >= 0 && i < colors.size())
            return extras.get(i);
        return null;
    }

    private ArrayList<ColorValue> colors = new ArrayList<ColorValue>();
    private ArrayList<RtfShadeExtra> extras = new ArrayList<RtfShadeExtra>();
    private CountMap<ColorValue> counts = new CountMap<ColorValue>();
}
