/*
 * Pairs a name with four optional formatting parts for line, fill, effect and text, kept as plain
 * properties of a node. The setters store the given reference and the getters return it unchanged,
 * with no checks or copying. Each part stays null until it is set.
 */
package com.drarorel.tika.asp.words;

final class NamedFormatting extends BaseNode {
    final String getName() {
        return this.name;
    }

    /**
     * There is no validation, so a null or duplicate name is stored as given.
     */
    final void setName(String value) {
        this.name = value;
    }

    private String name;

    final Scene3D getLineFormat() {
        return lineFormat;
    }

    final void setLineFormat(Scene3D lineFormat) {
        this.lineFormat = lineFormat;
    }

    private Scene3D lineFormat;

    final Shape3DProperties getFillFormat() {
        return fillFormat;
    }

    final void setFillFormat(Shape3DProperties fillFormat) {
        this.fillFormat = fillFormat;
    }

    private Shape3DProperties fillFormat;

    final ShapeAnchorHolder getEffectFormat() {
        return effectFormat;
    }

    final void setEffectFormat(ShapeAnchorHolder effectFormat) {
        this.effectFormat = effectFormat;
    }

    private ShapeAnchorHolder effectFormat;

    final StyleProperties getTextFormat() {
        return textFormat;
    }

    final void setTextFormat(StyleProperties textFormat) {
        this.textFormat = textFormat;
    }

    private StyleProperties textFormat;
}
