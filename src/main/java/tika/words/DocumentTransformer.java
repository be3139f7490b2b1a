package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.FontFactory;
import tika.words.internal.GeometryPath;
import tika.words.internal.Glyph2;
import tika.words.internal.GlyphConverter;
import tika.words.internal.Matrix;
import tika.words.internal.ShapeElement;
import tika.words.internal.TextPrinter;

/**
 * Builds a new canvas from the processed elements of a source canvas.
 */
final class DocumentTransformer
{
    /**
     * Moves the transform of the source canvas to a new canvas and fills the
     * new canvas with the elements produced for the given sections.
     */
    static Canvas2 transform(Canvas2 source, GeometryPath[] preamble, FontFactory preferences, TextPrinter mapping) throws Exception
    {
        DocumentTransformer transform = new DocumentTransformer();
        return transform.run(source, preamble, preferences, mapping);
    }

    private Canvas2 document;
    private FontFactory settings;
    private TextPrinter context;
    
    private Canvas2 run(Canvas2 source, GeometryPath[] sectionList, FontFactory preferences, TextPrinter mapping) throws Exception
    {
        // Kept in fields for processSections; each instance serves a single run through the static
        // transform.
        document = source;
        settings = preferences;
        context = mapping;

        Canvas2 target = new Canvas2();
        // The transform moves to the target and is cleared on the source before processing, so the
        // elements are produced without it and only the target carries it.
        target.setTransform(source.getTransform());
        source.setTransform((Matrix)null);

        ShapeElement[] samples = processSections(sectionList);
        target.setElements(samples);
        return target;
    }
    
    /** Processes the held canvas and returns its elements for the given sections. */
    private ShapeElement[] processSections(GeometryPath[] sectionList) throws Exception
    {
        // The path step must run before glyph conversion, and the converter's result must be a
        // Canvas2 or the cast throws.
        document = PathGeometryBuilder.transform(document, true, settings, context);
        document = (Canvas2)GlyphConverter.convert((Glyph2)document);

        // Bounds are collected from the converted canvas, not the one passed in.
        return InlineShapeVisitor.dispatchEffects(document, ShapeBoundsCollector.collectBoundsFrom(document), sectionList, false);
    }
}
