/*
 * Renders one shape to a string. It configures a fixed-page renderer and writes a single page into
 * an in-memory buffer, taking the page size from the shape. The shape's markup language chooses a
 * DML or an SVG converter to produce the page body, and the buffer is then decoded to text. The
 * pretty-format flag, font factory and resolver given to the constructor are shared by every
 * render call. Each call builds its own renderer, buffer, writer and layout model, so calls share
 * no per-render state.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.Canvas2;
import tika.words.internal.FixedPageRenderer;
import tika.words.internal.FontFactory;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PageContext;
import tika.words.internal.PageWriter;
import tika.words.internal.Resolver;
import tika.words.internal.TextEncoding;

final class ShapeExporter {

    ShapeExporter(boolean prettyFormat, FontFactory fontMetrics, Resolver imageStore) {

        this.prettyFormat = prettyFormat;
        this.fontMetrics = fontMetrics;
        this.imageStore = imageStore;
    }

    /**
     * Returns the decoded markup together with the Rect that the layout model reports, and throws
     * whatever the writer or converters throw.
     */
    final RenderResult render(ShapeBase style) throws Exception {

        FixedPageRenderer renderer = new FixedPageRenderer(this.fontMetrics);
        renderer.setPrettyFormat(this.prettyFormat);
        renderer.setExportEmbeddedImages(true);
        renderer.setShowPageBorder(false);
        renderer.setCompact(true);

        ByteBuffer2 dest = new ByteBuffer2();

        try {

            PageWriter writer = new PageWriter(dest, renderer, this.imageStore);
            // The low 32 bits of the packed size give the first float and unpackY gives the
            // second; together they size the single page.
            PageContext page = new PageContext(Float.intBitsToFloat((int) (style.getSizePacked())), PackedFloatPair.unpackY(style.getSizePacked()));
            Canvas2 canvas = new Canvas2();

            // Writer calls nest: begin, page context, canvas and body open in that order and close
            // in reverse, so endCanvas must precede endPageContext and end.
            writer.begin();

            writer.setPageContext(page);
            writer.setCanvas(canvas);

            ShapeLayout4 model = new ShapeLayout4(style);

            // A markup language of 0 selects the DML converter; any other value selects the SVG
            // builder. Both receive the same layout model.
            writer.setBody(style.getMarkupLanguage() == 0 ? DmlShapeConverter.convert(model) : SvgMarkupBuilder.convert(model));

            writer.endCanvas(canvas);

            writer.endPageContext(page);
            writer.end();

            dest.getLength();

            // Skip the 3-byte preamble at the start of the buffer.
            return new RenderResult(TextEncoding.getInstance().decode(dest.toBytes(), 3, (int) (dest.getLength()) - 3), model.getModel());

        } finally {

            // The return value is decoded before this runs, so the buffer is closed after decoding
            // on success and also when writing throws.
            dest.close();
        }
    }

    private boolean prettyFormat;
    private FontFactory fontMetrics;
    private Resolver imageStore;
}
