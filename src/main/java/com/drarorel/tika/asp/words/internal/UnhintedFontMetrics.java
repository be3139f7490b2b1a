/*
 * Computes text metrics from a FontFile at one size. The constructor scales the font's vertical
 * values once and keeps both raw and adjustable copies. Width queries scale each character's
 * advance at the size passed in, add bold widening if asked, and round to device pixels unless
 * subpixel is set. getTextWidthPoints sums the widths of each code point, and the kerning argument
 * is not stored.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Font metrics read straight from the font's design units, without hinting: ascent, descent and
 * line gap from the font, and each character's advance from its glyph, all scaled to the font size.
 * Synthetic bold widens every character by the emboldening strength of the font times the size,
 * as shaped clusters are widened. Without subpixel positioning a width is snapped to whole device
 * pixels (96 to the inch). The font data keeps no kerning pairs, so the text width is the sum of the
 * character widths whether kerning is asked for or not.
 */
final class UnhintedFontMetrics implements FontMetrics {
    UnhintedFontMetrics(FontFile font, float size, boolean syntheticBold, boolean subpixel, boolean kerning) {
        this.font = font;
        this.syntheticBold = syntheticBold;
        this.subpixel = subpixel;
        // The font's line box (FontFile.getGlyphMetrics): ascent, descent and the line height that
        // includes the line gap.
        this.ascentRaw = font.scaleToUnits(Math.abs(font.getGlyphAdvance()), size);
        // Math.abs, here and for the ascent above, makes both values positive whatever sign the
        // font stores.
        this.descentRaw = font.scaleToUnits(Math.abs(font.getGlyphSide()), size);
        // The adjustable copies start at the raw values; the setters change only the copies, so
        // the raw getters keep what the constructor computed.
        this.ascent = ascentRaw;
        this.descent = descentRaw;
        // Not made absolute, unlike ascent and descent.
        this.lineSpacing = font.scaleToUnits(font.getGlyphHeight(), size);
    }

    /**
     * The advance of the character at the given size (emSize, in points), widened for synthetic
     * bold.
     */
    @Override
    public float getCharWidthPoints(int code, float emSize) {
        float width = getRawCharWidthPoints(code, emSize);
        // The bold strength is a fraction of the em, looked up by the font's display name; the sum
        // is snapped again because the raw width was already snapped.
        if (syntheticBold)
            width = snap(width + FontEmboldening.getBoldStrength(font.getDisplayName()) * emSize);
        return width;
    }

    /**
     * The advance of the glyph that draws the character at the given size, without emboldening.
     */
    @Override
    public float getRawCharWidthPoints(int code, float emSize) {
        return snap(font.scaleToUnits(font.getCharAdvance(code), emSize));
    }

    @Override
    public float getTextWidthPoints(String value, float emSize) {
        float width = 0;
        // Steps by code point, so a surrogate pair such as U+1D11E is measured once, not as two
        // chars.
        for (int i = 0; i < value.length(); ) {
            int code = value.codePointAt(i);
            width += getCharWidthPoints(code, emSize);
            i += Character.charCount(code);
        }
        return width;
    }

    private float snap(float points) {
        // Example at 10 points: 10 * 96 / 72 = 13.33 pixels, rounded to 13, which turns back into
        // 13 * 72 / 96 = 9.75 points.
        return subpixel ? points : Math.round(points * 96f / 72f) * 72f / 96f;
    }

    @Override
    public float getAscentPoints() {
        return ascent;
    }

    @Override
    public void setAscentPoints(float value) {
        // Only the adjustable value changes; the widths, computed at the size passed to each call,
        // do not follow it.
        ascent = value;
    }

    @Override
    public float getDescentPoints() {
        return descent;
    }

    @Override
    public void setDescentPoints(float value) {
        descent = value;
    }

    @Override
    public float getLineSpacingPoints() {
        return lineSpacing;
    }

    @Override
    public void setLineSpacingPoints(float value) {
        lineSpacing = value;
    }

    /**
     * The ascent as the font gives it at the size the metrics were made for; scaling the metrics
     * leaves it alone.
     */
    @Override
    public float getAscentRawPoints() {
        return ascentRaw;
    }

    @Override
    public float getDescentRawPoints() {
        return descentRaw;
    }

    private final FontFile font;
    private final boolean syntheticBold;
    private final boolean subpixel;
    private final float ascentRaw;
    private final float descentRaw;
    private float ascent;
    private float descent;
    private float lineSpacing;
}
