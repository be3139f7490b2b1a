/*
 * Orders CSS property names for sorting. A name in the fixed table sorts by its table position,
 * and a name missing from the table sorts after every listed name. When both names are unlisted,
 * names starting with "-aw-" come before the rest, and two names in the same group fall back to
 * MessageFormatter.compare.
 */
package tika.words;

import java.util.Comparator;
import tika.words.internal.AttributeKeyMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

final class PropertyComparator implements Comparator {
	private static String[] propertyNames = new String[]{"size", "width", "height", "margin", "margin-top",
		"margin-right", "margin-left", "margin-bottom", "text-indent", "text-align", "page-break-before",
		"page-break-inside", "page-break-after", "line-height", "widows", "orphans", "writing-mode", "border",
		"border-style", "border-width", "border-color", "border-top", "border-top-style", "border-top-width",
		"border-top-color", "border-right", "border-right-style", "border-right-width", "border-right-color",
		"border-left", "border-left-style", "border-left-width", "border-left-color", "border-bottom",
		"border-bottom-style", "border-bottom-width", "border-bottom-color", "padding", "padding-top", "padding-right",
		"padding-left", "padding-bottom", "font", "font-family", "font-size", "font-weight", "font-style",
		"font-variant", "text-decoration", "text-transform", "letter-spacing", "vertical-align", "color", "background",
		"background-color", "display", "list-style", "list-style-type", "list-style-image", "list-style-position",
		"src"};
	/**
	 * Maps each table name to its 1-based position, filled once by the static block below, so
	 * "size" maps to 1 and "width" to 2.
	 */
	private static AttributeKeyMap<String, Integer> propertyIndex = new AttributeKeyMap();

	static {
		int index = 0;
		String[] names = propertyNames;
		int count = names.length;
		for (int i = 0; i < count; ++i) {
			String propname = names[i];
			propertyIndex.put(propname, Integer.valueOf(++index));
		}
	}

	private static int compareProperties(String prop1, String prop2) {
		int ix1 = CollectionUtil.getOrDefault(propertyIndex, prop1, Integer.MAX_VALUE).intValue();
		int ix2 = CollectionUtil.getOrDefault(propertyIndex, prop2, Integer.MAX_VALUE).intValue();
		// An unlisted name gets Integer.MAX_VALUE, which is larger than any listed index, so
		// "color" (53) against an unlisted name compares 53 with Integer.MAX_VALUE; only two
		// unlisted names reach the prefix check.
		if (ix1 != Integer.MAX_VALUE || ix2 != Integer.MAX_VALUE) {
			return CollectionUtil.compare(ix1, ix2);
		} else {
			boolean at1 = prop1.startsWith("-aw-");
			boolean at2 = prop2.startsWith("-aw-");
			if (at1 == at2) {
				return MessageFormatter.compare(prop1, prop2);
			} else {
				return at1 ? -1 : 1;
			}
		}
	}

	@Override
	public final int compare(Object o1, Object o2) {
		// Both arguments must be Strings; any other type throws ClassCastException at these casts.
		String x1 = (String) o1;
		String x2 = (String) o2;
		int result = compareProperties(x1, x2);
		return result;
	}
}
