/*
 * Describes the Pattern color space, which has zero components, empty stroke and fill operators,
 * and formats every color as an empty string.
 */
package tika.words.internal;

final class PatternColorSpace extends ColorSpace {

    PatternColorSpace() {
    }

    @Override
    String getPdfName() {
        return "/Pattern";
    }

    @Override
    int getComponentCount() {
        return 0;
    }

    @Override
    String getStrokeOperator() {
        return "";
    }

    @Override
    String getFillOperator() {
        return "";
    }

    @Override
    String formatColor(ColorValue color) {
        return "";
    }
}
