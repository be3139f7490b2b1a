/*
 * Describes the DeviceGray color space: one component per color, set with G for stroking and g for
 * filling, and formatted by the PdfWriter gray formatter.
 */
package tika.words.internal;

final class GrayColorSpace extends ColorSpace {

    GrayColorSpace() {
    }

    @Override
    String getPdfName() {
        return "/DeviceGray";
    }

    @Override
    int getComponentCount() {
        return 1;
    }

    @Override
    String getStrokeOperator() {
        return "G";
    }

    @Override
    String getFillOperator() {
        return "g";
    }

    @Override
    String formatColor(ColorValue color) {
        return PdfWriter.formatGray(color);
    }
}
