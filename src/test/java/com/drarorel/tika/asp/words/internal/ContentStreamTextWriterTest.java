/*
 * Calls the private writeFontAndSpacing by reflection for a one-character run and inspects the
 * graphics state left in the context's resource cache. A run with only a text colour is filled
 * (render mode 0) with that colour as the fill colour. A run with an empty text colour and an
 * outline colour is stroked (render mode 1) with the outline as the stroke colour. When both
 * colours are set, character spacing stays 0 and the line width becomes 0.5.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import org.junit.jupiter.api.Test;

/** The text operators written for a run in a PDF content stream. */
class ContentStreamTextWriterTest {
    @Test
    void runsAreFilledWithTheTextColourAndOutlinedWithTheOutlineColour() throws Exception {
        Color2 red = Color2.fromRgb(255, 0, 0);
        Color2 blue = Color2.fromRgb(0, 0, 255);

        GraphicsState filled = writeColours(red, null);
        assertEquals(0, filled.getTextRender());
        assertTrue(Color2.areEqual(red, filled.getColor(false)));

        GraphicsState outlined = writeColours(Color2.EMPTY, blue);
        assertEquals(1, outlined.getTextRender());
        assertTrue(Color2.areEqual(blue, outlined.getColor(true)));
    }

    @Test
    void outlinedRunKeepsCharacterSpacingAndSetsTheStrokeWidth() throws Exception {
        GraphicsState state = writeColours(Color2.fromRgb(255, 0, 0), Color2.fromRgb(0, 0, 255));
        assertEquals(0f, state.getCharSpacing());
        assertEquals(0.5f, state.getLineWidth());
    }

    /**
     * Each call builds a fresh DocumentContext, so no graphics state carries over between the runs
     * written within one test.
     */
    private static GraphicsState writeColours(Color2 textColor, Color2 outlineColor) throws Exception {
        DocumentContext context = new DocumentContext(null, null);
        ContentStreamTextWriter writer = new ContentStreamTextWriter(context, new ContentStream(context),
                new PageResources(context));
        FontFile file = new FontFile();
        file.setCharMap(new EmbeddingFlags(new GlyphEntry(0, 0, 500)));
        ScaledFont font = new ScaledFont(12f, 0, file);
        Annotation run = new Annotation(font, textColor, outlineColor, 0L, "A", 0L, 0f);
        Method method = ContentStreamTextWriter.class.getDeclaredMethod("writeFontAndSpacing", Annotation.class);
        method.setAccessible(true);
        method.invoke(writer, run);
        return context.getResourceCache().getState();
    }
}
