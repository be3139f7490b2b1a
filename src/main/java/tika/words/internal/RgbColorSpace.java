/*
 * Describes the DeviceRGB color space: three components per color, set with RG for stroking and rg
 * for filling, and formatted by the PdfWriter RGB formatter.
 */
package tika.words.internal;

final class RgbColorSpace extends ColorSpace {

    RgbColorSpace() {
    }

    @Override
    String getPdfName() {
        return "/DeviceRGB";
    }

    @Override
    int getComponentCount() {
        return 3;
    }

    @Override
    String getStrokeOperator() {
        return "RG";
    }

    @Override
    String getFillOperator() {
        return "rg";
    }

    @Override
    String formatColor(ColorValue color) {
        return PdfWriter.formatRgb(color);
    }
}
