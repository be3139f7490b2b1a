/*
 * Mutable model of a parsed style definition. It holds a unique id and minimum version, the label,
 * line and connector style arrays, color category entries, a fill scene and extensions inherited
 * from AbstractExtensible. Fields start null until StyleDefParser sets them. findLabelStyle is the
 * only lookup.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class StyleDef extends AbstractExtensible {
    private String uniqueId;
    private String minVer;

    private NamedChartItem[] labelStyles;

    private NameValuePair2[] lineStyles;
    private NameValuePair2[] connectorStyles;

    private Scene3D fillStyle;

    private NamedPriority[] colorStyles;

    final String getUniqueId() {
        return uniqueId;
    }

    final void setUniqueId(String value) {
        uniqueId = value;
    }

    final String getMinVer() {
        return minVer;
    }

    final void setMinVer(String value) {
        minVer = value;
    }

    final Scene3D getFillStyle() {
        return fillStyle;
    }

    final void setFillStyle(Scene3D value) {
        fillStyle = value;
    }

    final NamedChartItem[] getLabelStyles() {
        return labelStyles;
    }

    final void setLabelStyles(NamedChartItem[] value) {
        labelStyles = value;
    }

    final NamedPriority[] getColorStyles() {
        return colorStyles;
    }

    final void setColorStyles(NamedPriority[] value) {
        colorStyles = value;
    }

    final NameValuePair2[] getLineStyles() {
        return lineStyles;
    }

    final void setLineStyles(NameValuePair2[] value) {
        lineStyles = value;
    }

    final NameValuePair2[] getConnectorStyles() {
        return connectorStyles;
    }

    final void setConnectorStyles(NameValuePair2[] value) {
        connectorStyles = value;
    }

    /**
     * Returns null when StringUtil.hasText rejects the name. Otherwise it returns the first label
     * style whose name MessageFormatter.matches against the given name, or null if none matches.
     */
    public final NamedChartItem findLabelStyle(String name) {
        if (!StringUtil.hasText(name)) {
            return null;
        }

        // Requires labelStyles to be set, because a null array would throw here. StyleDefParser
        // always sets it, to an empty array when there are no styleLbl elements.
        for (NamedChartItem item : labelStyles) {
            if (MessageFormatter.matches(item.getName(), name)) {
                return item;
            }
        }

        return null;
    }
}
