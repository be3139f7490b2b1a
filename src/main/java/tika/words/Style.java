/*
 * Wraps a normalized, non-empty style name with a PairComparison that the constructor always sets
 * to (1, 0); toString joins the two with a space.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class Style {
    private String name;
    private PairComparison params;

    Style(String styleName, int value, int styleId) {
        StringUtil.checkNotNullOrEmpty(styleName);
        name = MessageFormatter.normalize(styleName);
        params = new PairComparison(1, 0);
    }

    final String getName() {
        return name;
    }

    final PairComparison getParams() {
        return params;
    }

    @Override
    public final String toString() {
        return name + " " + params;
    }
}
