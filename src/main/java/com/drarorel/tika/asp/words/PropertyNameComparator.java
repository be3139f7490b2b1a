/*
 * Orders property-name strings. Names found in PROPERTY_NAMES rank by their position in that list;
 * when neither name is in the list, a "-aw-" prefix comes first and MessageFormatter.compare
 * decides the rest. The static block builds keywordIndex once, and compare looks both names up in
 * it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChangeMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.Comparator;

final class PropertyNameComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        // Both arguments must be Strings; any other type throws ClassCastException here.
        String lname = (String) lhs;
        String rname = (String) rhs;
        return compareProperties(lname, rname);
    }

    private static int compareProperties(String lname, String rname) {
        // A name missing from keywordIndex gets Integer.MAX_VALUE; e.g. "width" gets 2 and "zoom"
        // gets Integer.MAX_VALUE.
        int lindex = NodeUtils.getOrDefault(keywordIndex, lname, Integer.valueOf(Integer.MAX_VALUE)).intValue();
        int rindex = NodeUtils.getOrDefault(keywordIndex, rname, Integer.valueOf(Integer.MAX_VALUE)).intValue();
        if (lindex == Integer.MAX_VALUE && rindex == Integer.MAX_VALUE) {
            // Between two unknown names, one starting with "-aw-" sorts first, so "-aw-x" against
            // "zoom" gives -1; if both or neither have the prefix, MessageFormatter.compare
            // decides.
            return lname.startsWith("-aw-") == rname.startsWith("-aw-") ? MessageFormatter.compare(lname, rname) : (lname.startsWith("-aw-") ? -1 : 1);
        } else {
            // Reached when at least one name is known; the two indices, with an unknown name's
            // index at Integer.MAX_VALUE, are compared by NodeUtils.compare.
            return NodeUtils.compare(lindex, rindex);
        }
    }

    /**
     * List order defines the sort order of known names.
     */
    private static String[] PROPERTY_NAMES = new String[]{"size", "width", "height", "margin", "margin-top", "margin-right", "margin-left", "margin-bottom", "text-indent", "text-align", "page-break-before", "page-break-inside", "page-break-after", "line-height", "widows", "orphans", "writing-mode",
            "border", "border-style", "border-width", "border-color", "border-top", "border-top-style", "border-top-width", "border-top-color", "border-right", "border-right-style", "border-right-width", "border-right-color", "border-left", "border-left-style", "border-left-width", "border-left-color", "border-bottom", "border-bottom-style", "border-bottom-width", "border-bottom-color",
            "padding", "padding-top", "padding-right", "padding-left", "padding-bottom",
            "font", "font-family", "font-size", "font-weight", "font-style", "font-variant", "text-decoration", "text-transform", "letter-spacing", "vertical-align", "color",
            "background", "background-color",
            "display",
            "list-style", "list-style-type", "list-style-image", "list-style-position",
            "src"};
    private static ChangeMap<String, Integer> keywordIndex;

    static {
        keywordIndex = new ChangeMap();
        int index = 0;
        String[] names = PROPERTY_NAMES;
        int length = names.length;

        for(int i = 0; i < length; ++i) {
            String s = names[i];
            // Pre-increment gives 1-based positions: "size" maps to 1 and "width" to 2.
            keywordIndex.put(s, ++index);
        }

    }
}
