/*
 * Describes the DeviceCMYK color space: four components per color, set with K for stroking and k
 * for filling, and formatted by the PdfWriter CMYK formatter.
 */
package tika.words.internal;

final class CmykColorSpace extends ColorSpace {

    CmykColorSpace() {
    }

    @Override
    String getPdfName() {
        return "/DeviceCMYK";
    }

    @Override
    int getComponentCount() {
        return 4;
    }

    @Override
    String getStrokeOperator() {
        return "K";
    }

    @Override
    String getFillOperator() {
        return "k";
    }

    @Override
    String formatColor(ColorValue color) {
        return PdfWriter.formatCmyk(color);
    }
}
