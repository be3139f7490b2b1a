/*
 * Static factory for the shaping strategy. Callers get either one shared plain shaper or a
 * ShapedRunEditor bound to a user factory, and shapeRuns shapes a single run against that factory.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ScaledFont;

import java.util.HashMap;

/**
 * Makes the text shaper the layout measures and edits runs through: the plain one that takes one
 * character for one glyph, or one that shapes runs through the shaper factory the user gave in the
 * layout options (ligatures, complex scripts).
 */
final class TextShaperBuilder
{
    /**
     * Has only static members; no instances are made.
     */
    private TextShaperBuilder()
    {
    }

    /**
     * The shaper of nodes outside a shaped line: characters measured one by one from the font.
     */
    static SequenceVisitor getDefaultShaper()
    {
        return DEFAULT_SHAPER;
    }

    /**
     * A shaper over the factory, or the plain one when there is no factory (shaping not wanted).
     */
    static SequenceVisitor createShaper(ITextShaperFactory factory)
    {
        return factory == null ? DEFAULT_SHAPER : new ShapedRunEditor(factory);
    }

    /**
     * Shapes the text of a run with the shaper the factory gives for the run's font (its data,
     * face 0), and returns the clusters by run. The script and the shaping options are left to the
     * shaper. A run without text, or whose font the factory has no shaper for, gets no clusters.
     */
    static HashMap<SpanEntity, Cluster[]> shapeRuns(SpanEntity entity, ITextShaperFactory factory) throws Exception
    {
        HashMap<SpanEntity, Cluster[]> result = new HashMap<SpanEntity, Cluster[]>();
        String text = entity.getText();
        // Starts as an empty array so that the map always gets a non-null value, even when shaping
        // is skipped.
        Cluster[] clusters = new Cluster[0];
        if (text != null && text.length() > 0)
        {
            ScaledFont font = entity.getContext().getResolvedFont();
            // The factory is asked by font name and font data with face index 0; it is used only
            // when the text is non-empty.
            ITextShaper shaper = factory.getTextShaper(font.getName(), font.getFont().getFontData(), 0);
            if (shaper != null)
            {
                // Only one text is passed, so only the first row of the result is read; a null or
                // empty result also leaves no clusters.
                Cluster[][] shaped = shaper.shapeText(new String[] { text }, 0, 0);
                if (shaped != null && shaped.length > 0 && shaped[0] != null)
                    clusters = shaped[0];
            }
        }
        // The map always holds exactly one entry, keyed by the given entity.
        result.put(entity, clusters);
        return result;
    }

    /**
     * One instance serves every caller without a factory, and getDefaultShaper returns it too.
     */
    private static final SequenceVisitor DEFAULT_SHAPER = new TextSegmentOps();
}
