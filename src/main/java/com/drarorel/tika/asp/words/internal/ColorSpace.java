/*
 * Maps a colour to the PDF colour space and operators that set it in a content stream. selectFor
 * picks gray or RGB, and each space supplies its name, its stroke and fill operators and the
 * operand text, built from 0..1 numbers. The pattern space returns empty operators and operands,
 * because the pattern is named separately. All instances are three private singletons created when
 * the class loads.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A PDF color space as the content stream uses it: its name, the operators that set a stroke or
 * fill color in it and the operand text of a color. Every color space is a shared singleton, so
 * instances are compared by reference.
 */
abstract class ColorSpace {
    protected ColorSpace() {
    }

    abstract String getPdfName();

    abstract String getStrokeOperator();

    abstract String getFillOperator();

    /**
     * The operand text placed before the stroke or fill operator.
     */
    abstract String getColorData(Color2 color);

    /**
     * A color whose red, green and blue are equal goes to DeviceGray, any other to DeviceRGB.
     */
    static ColorSpace selectFor(Color2 color) {
        // Equal channels lose nothing when written as a single gray value: (10, 10, 10) writes one
        // number with g or G, while (10, 10, 11) writes three numbers with rg or RG; alpha plays
        // no part.
        if (color.getRed() == color.getGreen() && color.getGreen() == color.getBlue()) {
            return grayInstance;
        }
        return rgbInstance;
    }

    static ColorSpace getRgb() {
        return rgbInstance;
    }

    static ColorSpace getPattern() {
        return patternInstance;
    }

    /**
     * A 0..255 component as a 0..1 PDF number, for example 128 gives "0.502".
     */
    private static String formatComponent(int value) {
        return PdfOutput.formatFloat(value / 255f);
    }

    private static final class GrayColorSpace extends ColorSpace {
        @Override
        String getPdfName() {
            return "/DeviceGray";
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
        String getColorData(Color2 color) {
            // Red stands for all three channels, because selectFor only picks gray when they are
            // equal; a colour with unequal channels passed here directly keeps only its red.
            return formatComponent(color.getRed());
        }
    }

    private static final class RgbColorSpace extends ColorSpace {
        @Override
        String getPdfName() {
            return "/DeviceRGB";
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
        String getColorData(Color2 color) {
            // The components are separated by spaces in red, green, blue order, which is the
            // operand order of RG and rg.
            return formatComponent(color.getRed()) + " " + formatComponent(color.getGreen()) + " "
                    + formatComponent(color.getBlue());
        }
    }

    /**
     * A pattern space carries no direct color: it is selected before a pattern is named with
     * /Pattern scn.
     */
    private static final class PatternColorSpace extends ColorSpace {
        @Override
        String getPdfName() {
            return "/Pattern";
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
        String getColorData(Color2 color) {
            return "";
        }
    }

    /**
     * Created once at class initialization and handed out by every factory method.
     */
    private static final ColorSpace grayInstance = new GrayColorSpace();
    private static final ColorSpace rgbInstance = new RgbColorSpace();
    private static final ColorSpace patternInstance = new PatternColorSpace();
}
