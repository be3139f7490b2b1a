/*
 * Stores styles in an ExtensionList keyed by each style's normalized name, so get must be given
 * that same form; toString lists the styles separated by "; ".
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;

final class StyleCollection2 {
    final void add(Style style) {
        styles.set(style.getName(), style);
    }

    final Style get(String styleName) {
        return styles.get(styleName);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        for (Style style : styles.getValues()) {
            // A separator goes before every style except the first.
            if (builder.toString().length() > 0) {
                CollectionUtil.appendString(builder, "; ");
            }

            CollectionUtil.append(builder, style);
        }

        return builder.toString();
    }

    StyleCollection2(Style... styleList) {
    }

    private ExtensionList<Style> styles = new ExtensionList<Style>();
}
