/*
 * Describes the Indexed color space with one component per color; it gives empty stroke and fill
 * operators and formats every color as an empty string.
 */
package tika.words.internal;

final class IndexedColorSpace extends ColorSpace {

    IndexedColorSpace() {
    }

    @Override
    String getPdfName() {
        return "/Indexed";
    }

    @Override
    int getComponentCount() {
        return 1;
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
