/*
 * Measures each character's advance with the platform's font engine at 96/72 pixels per point. It
 * falls back to UnhintedFontMetrics when the font data cannot be loaded or the character cannot be
 * shown. Ascent, descent and line spacing, getters and setters alike, go straight through to that
 * same unhinted object, so both share one state. Synthetic bold widens every advance by a
 * font-dependent share of the em size.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;

/**
 * Font metrics as the platform's font rasterizer gives them: character advances are measured with
 * hinting on a 96 dpi device, so they are whole device pixels as the glyphs are drawn there
 * (fractional advances are kept with subpixel positioning). The vertical metrics come from the
 * font's design units, as UnhintedFontMetrics gives them. A font the platform cannot load is
 * measured without hinting.
 */
final class HintedFontMetrics implements FontMetrics {
    HintedFontMetrics(FontFile font, float size, boolean syntheticBold, boolean subpixel) {
        this.font = font;
        this.syntheticBold = syntheticBold;
        this.design = new UnhintedFontMetrics(font, size, false, subpixel, false);
        // The transform maps points to 96 dpi pixels, antialiasing is off, and fractional metrics
        // follow the subpixel flag; with that flag off, advances snap to whole pixels.
        this.renderContext = new FontRenderContext(AffineTransform.getScaleInstance(DEVICE_SCALE, DEVICE_SCALE), false, subpixel);
        this.platformFont = loadPlatformFont(font);
    }

    private static Font loadPlatformFont(FontFile font) {
        byte[] data = font.getFontData();
        // Missing data, or data that Font.createFont rejects, leaves platformFont null, and every
        // width then comes from the design metrics.
        if (data == null || data.length == 0)
            return null;

        try {
            return Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(data));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public float getCharWidthPoints(int code, float emSize) {
        float width = getRawCharWidthPoints(code, emSize);
        if (syntheticBold)
            width += FontEmboldening.getBoldStrength(font.getDisplayName()) * emSize;
        return width;
    }

    @Override
    public float getRawCharWidthPoints(int code, float emSize) {
        if (platformFont == null || !platformFont.canDisplay(code))
            return design.getRawCharWidthPoints(code, emSize);

        // A new sized font and glyph vector are made on every call; nothing is cached.
        Font sized = platformFont.deriveFont(emSize);
        String text = new String(Character.toChars(code));
        // The advance is in user space (points), rounded to the device pixels the context's
        // transform gives when fractional metrics are off.
        double advance = sized.createGlyphVector(renderContext, text).getGlyphMetrics(0).getAdvance();
        // For example, an advance that lands on 9 pixels comes back as 9 × 72 / 96 = 6.75 points.
        return (float) advance;
    }

    @Override
    public float getTextWidthPoints(String value, float emSize) {
        float width = 0;
        for (int i = 0; i < value.length(); ) {
            int code = value.codePointAt(i);
            // Each code point is measured on its own, so pair kerning and ligatures never enter
            // the total, and synthetic bold is added once per character; an empty string gives 0.
            width += getCharWidthPoints(code, emSize);
            // Steps past both halves of a surrogate pair, so a supplementary character is measured
            // once.
            i += Character.charCount(code);
        }
        return width;
    }

    @Override
    public float getAscentPoints() {
        return design.getAscentPoints();
    }

    @Override
    public void setAscentPoints(float value) {
        design.setAscentPoints(value);
    }

    @Override
    public float getDescentPoints() {
        return design.getDescentPoints();
    }

    @Override
    public void setDescentPoints(float value) {
        design.setDescentPoints(value);
    }

    @Override
    public float getLineSpacingPoints() {
        return design.getLineSpacingPoints();
    }

    @Override
    public void setLineSpacingPoints(float value) {
        design.setLineSpacingPoints(value);
    }

    @Override
    public float getAscentRawPoints() {
        return design.getAscentRawPoints();
    }

    @Override
    public float getDescentRawPoints() {
        return design.getDescentRawPoints();
    }

    /** Device pixels per point on the 96 dpi device the hinting is done for. */
    private static final double DEVICE_SCALE = 96.0 / 72.0;

    private final FontFile font;
    private final boolean syntheticBold;
    private final UnhintedFontMetrics design;
    private final FontRenderContext renderContext;
    private final Font platformFont;
}
