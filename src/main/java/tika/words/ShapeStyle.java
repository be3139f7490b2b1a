package tika.words;

/**
 * Description of a shape style.
 */
final class ShapeStyle extends AbstractExtensible {

    private String name;

    /** Specifies the name of the shape style. */
    final String getName() {
        return name;
    }

    final void setName(String value) {
        name = value;
    }

    private GradientFill2 fillStyle;

    /** Returns the fill style. */
    final GradientFill2 getFillStyle() {
        return fillStyle;
    }

    final void setFillStyle(GradientFill2 value) {
        fillStyle = value;
    }

    private GradientFill2 lineStyle;

    /** Returns the line style. */
    final GradientFill2 getLineStyle() {
        return lineStyle;
    }

    final void setLineStyle(GradientFill2 value) {
        lineStyle = value;
    }

    private GradientFill2 effectStyle;

    /** Returns the effect style. */
    final GradientFill2 getEffectStyle() {
        return effectStyle;
    }

    final void setEffectStyle(GradientFill2 value) {
        effectStyle = value;
    }

    private GradientFill2 fontStyle;

    /** Returns the font style. */
    final GradientFill2 getFontStyle() {
        return fontStyle;
    }

    final void setFontStyle(GradientFill2 value) {
        fontStyle = value;
    }

    private GradientFill2 textStyle;

    /** Returns the text style. */
    final GradientFill2 getTextStyle() {
        return textStyle;
    }

    final void setTextStyle(GradientFill2 value) {
        textStyle = value;
    }

    private GradientFill2 extraStyle;

    /** Returns the extra style. */
    final GradientFill2 getExtraStyle() {
        return extraStyle;
    }

    final void setExtraStyle(GradientFill2 value) {
        extraStyle = value;
    }
}
