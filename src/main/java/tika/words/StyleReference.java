/*
 * Each getter takes one part of the StyleBundle from resolveStyle: the char style for lines, the
 * table style for fills and the section style for effects. A null style list makes every getter
 * return null. A null result from buildStyle is not cached, so it is attempted again on the next
 * call.
 */
package tika.words;

final class StyleReference {
    public final Scene3D getLineStyle() {
        return resolveStyle() == null ? null : resolveStyle().getCharStyle();
    }

    public final EffectFormat getFillStyle() {
        return resolveStyle() == null ? null : resolveStyle().getTableStyle();
    }

    public final PropertyList getEffectStyle() {
        return resolveStyle() == null ? null : resolveStyle().getSectionStyle();
    }

    StyleReference(StyleRefs styles, ColorContext theme) {
        styleList = styles;
        this.theme = theme;
    }

    // Built lazily from the style list on first access.
    private StyleBundle resolveStyle() {
        if (style == null && styleList != null)
            style = styleList.buildStyle(theme);
        return style;
    }

    private StyleBundle style;
    private StyleRefs styleList;
    private ColorContext theme;
}
