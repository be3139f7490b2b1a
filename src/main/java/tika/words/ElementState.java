/*
 * Groups an element's style and layout, both null until set, with a PropertyBag that each instance
 * creates for itself and that cannot be replaced.
 */
package tika.words;

final class ElementState {

    final ShapeProperties getStyle() {
        return style;
    }

    final void setStyle(ShapeProperties style) {
        this.style = style;
    }

    final StyleRefs getLayout() {
        return layout;
    }

    final void setLayout(StyleRefs layout) {
        this.layout = layout;
    }

    final PropertyBag getAttributes() {
        return attributes;
    }

    private PropertyBag attributes = new PropertyBag();

    private ShapeProperties style;

    private StyleRefs layout;

}
