package com.drarorel.tika.asp.words.internal;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.ResolutionSyntax;
import javax.print.attribute.standard.PrinterResolution;

/**
 * Font measurement at the resolution of the default printer, as the Windows printer API gives
 * it: sizes are in device units at getDpiY dots per inch. The fonts are those of the platform
 * (java.awt); the printer is the default print service, and its resolution the one it reports
 * by default. The API is available on Windows when a default printer is installed.
 */
public final class PrinterApi
{
    public PrinterApi()
    {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        this.available = service != null
                && System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
        this.dpiY = service != null ? readDpiY(service) : DEFAULT_DPI;
    }

    private static int readDpiY(PrintService service)
    {
        Object value = service.getDefaultAttributeValue(PrinterResolution.class);
        if (value instanceof PrinterResolution)
        {
            int dpi = ((PrinterResolution) value).getFeedResolution(ResolutionSyntax.DPI);
            if (dpi > 0)
                return dpi;
        }
        return DEFAULT_DPI;
    }

    public boolean isAvailable()
    {
        return this.available;
    }

    /**
     * The vertical resolution of the printer in dots per inch.
     */
    public int getDpiY()
    {
        return this.dpiY;
    }

    /**
     * Ascent, descent and line spacing (ascent, descent and leading) of the font at the size in
     * points, in device units.
     *
     * @param fontStyle bit 0 bold, bit 1 italic
     * @param truncateFontHeight whether the height in device units is rounded down to a whole
     *                           number, as the printer font is made at a whole pixel height
     */
    public double[] getPrinterFontMetrics(String fontName, float size, int fontStyle, byte pitchAndFamily,
            boolean truncateFontHeight)
    {
        Font font = createFont(fontName, size, fontStyle, truncateFontHeight);
        LineMetrics metrics = font.getLineMetrics("Xg", RENDER_CONTEXT);
        double ascent = Math.ceil(metrics.getAscent());
        double descent = Math.ceil(metrics.getDescent());
        double leading = Math.ceil(metrics.getLeading());
        return new double[] { ascent, descent, ascent + descent + leading };
    }

    /**
     * The advance width of the character in device units.
     */
    public int getCharWidthPoints(int codePoint, String fontName, float sizePoints, int fontStyle,
            byte pitchAndFamily, boolean truncateFontHeight)
    {
        Font font = createFont(fontName, sizePoints, fontStyle, truncateFontHeight);
        return measure(font, codePoint);
    }

    /**
     * The advance widths of the characters in device units, in the order of the codes.
     */
    public int[] getCharWidthsPoints(int[] codePoints, String fontName, float sizePoints, int fontStyle,
            byte pitchAndFamily, boolean truncateFontHeight)
    {
        Font font = createFont(fontName, sizePoints, fontStyle, truncateFontHeight);
        int[] widths = new int[codePoints.length];
        for (int i = 0; i < codePoints.length; i++)
            widths[i] = measure(font, codePoints[i]);
        return widths;
    }

    /**
     * The pitch and family byte of every installed font family, as a LOGFONT carries it: pitch
     * 1 (fixed) or 2 (variable) in the low bits, and 0x30 (modern) as the family of a fixed pitch
     * font, 0 (don't care) for the others.
     */
    public Map<String, Byte> getFontPitchAndFamily()
    {
        HashMap<String, Byte> result = new HashMap<String, Byte>();
        for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
        {
            Font font = new Font(family, Font.PLAIN, 12);
            boolean fixedPitch = measure(font, 'i') == measure(font, 'W');
            result.put(family, Byte.valueOf((byte) (fixedPitch ? 0x31 : 0x02)));
        }
        return result;
    }

    private Font createFont(String fontName, float sizePoints, int fontStyle, boolean truncateFontHeight)
    {
        float height = sizePoints * this.dpiY / 72f;
        if (truncateFontHeight)
            height = (float) Math.floor(height);
        int style = ((fontStyle & 1) != 0 ? Font.BOLD : 0) | ((fontStyle & 2) != 0 ? Font.ITALIC : 0);
        return new Font(fontName, style, 1).deriveFont(height);
    }

    private static int measure(Font font, int codePoint)
    {
        Rectangle2D bounds = font.getStringBounds(new String(Character.toChars(codePoint)), RENDER_CONTEXT);
        return (int) Math.round(bounds.getWidth());
    }

    private static final int DEFAULT_DPI = 600;
    // Whole device units, as a printer device context measures.
    private static final FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, true, false);

    private final boolean available;
    private final int dpiY;
}
