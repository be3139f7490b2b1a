/*
 * Builds one accent mark as a filled outline from the math font and sizes it to the width its
 * owner asks for. The owner must call setGlyphSize before layout, because layoutChildren reads
 * glyphSize. classifyAccent sorts each accent character into a kind, and the kind decides whether
 * the outline keeps its width, is widened, or is clipped. The outline is then moved so its bounds
 * start at the origin, and the run's box is set to those bounds.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.GlyphData;
import com.drarorel.tika.asp.words.internal.GlyphResolver;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.ValueNode3;

final class AccentGlyph extends MathTextRun {
    private char accentChar;
    private float glyphSize;
    /**
     * Set once in the constructor from classifyAccent. Kind 0 keeps the natural width, 1 widens to
     * glyphSize, 2 widens to half of glyphSize, and 3 is handed to LineShifter.clipToWidth.
     */
    private int accentKind;

    AccentGlyph(MathContext context, char accent, RunAttrCollection mathRunPr) {
        super(context, Character.toString(accent), mathRunPr);
        this.accentChar = accent;
        this.accentKind = classifyAccent(this.accentChar);
    }

    @Override
    protected final void layoutChildren() throws Exception {
        ShapeNode glyph = this.buildGlyph();
        this.getContent().append(glyph);
        // Kind 0 matches no case, so those accents keep the width the font gives them.
        switch (this.accentKind) {
            case 1:
                this.fitGlyphWidth(this.glyphSize, glyph);
                break;
            case 2:
                this.fitGlyphWidth(this.glyphSize / 2.0F, glyph);
                break;
            case 3:
                LineShifter.clipToWidth(glyph, this.glyphSize);
        }

        // Bounds are measured after resizing so that the box fits the final outline. For example,
        // left 2, top -8, width 10 and height 5 give a shift of (-2, 8), so the outline spans
        // 0..10 by 0..5, matching the box.
        RectF bounds = this.getContext().getLayoutOptions().calculate((Drawable)glyph);
        Transform toOriginTransform = new Transform();
        toOriginTransform.translate(-bounds.getLeft(), -bounds.getTop());
        glyph.applyTransform(toOriginTransform);
        this.box = new RectF(0.0F, 0.0F, bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Only widens, never narrows. It scales x by requiredWidth divided by the current width and
     * leaves height alone; a 4-wide outline with 10 required gets a scale of 2.5.
     */
    private void fitGlyphWidth(float requiredWidth, ShapeNode glyph) throws Exception {
        RectF pathBounds = this.getContext().getLayoutOptions().calculate((Drawable)glyph);
        if (!(pathBounds.getWidth() >= requiredWidth)) {
            float horizontalScale = requiredWidth / pathBounds.getWidth();
            Transform scaleTransform = new Transform();
            scaleTransform.scale(horizontalScale, 1.0F);
            glyph.applyTransform(scaleTransform);
        }
    }

    /**
     * Maps the accent character to a glyph id and parses the font's glyph table, reporting
     * warnings through this run's callback. It then resolves the outline at the metrics' glyph
     * scale and fills it with the text shading.
     */
    private ShapeNode buildGlyph() throws Exception {
        int glyphId = this.getMathFontMetrics().lookupGlyph(this.accentChar);
        IdMap2 glyphMap = this.getMathFontMetrics().parseGlyphs(new WarningCallbackAdapter(this.getWarningCallback()));
        ShapeNode result = new ShapeNode(GlyphResolver.resolve((GlyphData)glyphMap.get(glyphId), this.getMetrics().getGlyphScale()));
        result.setFill(new ValueNode3(this.getTextShading()));
        return result;
    }

    /**
     * With the default of 0, kinds 1 and 2 never scale, since any width is at least 0.
     */
    final void setGlyphSize(float value) {
        this.glyphSize = value;
    }

    private static int classifyAccent(char accent) {
        switch (accent) {
            case '\u0300':
            case '\u0301':
            case '\u0307':
            case '\u0308':
            case '\u20db':
            case '\u20dc':
                return 0;
            case '\u0302':
            case '\u0303':
            case '\u0306':
            case '\u030c':
                return 2;
            case '\u20d0':
            case '\u20d1':
            case '\u20d6':
            case '\u20d7':
            case '\u20e1':
                return 3;
            default:
                return 1;
        }
    }
}
