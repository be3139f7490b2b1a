package com.drarorel.tika.asp.words.internal;

/**
 * Colored tiling pattern that draws its content through its own resources and stroke writer;
 * subclasses give the tile size in pattern units.
 */
abstract class TilingPattern extends ContentStream implements Renderer {
    protected TilingPattern(DocumentContext context, Transform matrix) throws Exception {
        super(context);
        this.matrix = matrix;
        resources = new PageResources(context);
        // The resources must exist before the StrokeWriter is built, because the writer receives
        // them.
        contentWriter = new StrokeWriter(getContext(), resources, this);
    }

    @Override
    final void writeHeaderEntries(PdfOutput out) throws Exception {
        out.writeEntry("/Type", "/Pattern");

        // The pattern type: 1 is a Tiling Pattern.
        out.writeIntEntry("/PatternType", 1);

        // The paint type: 1 makes the pattern colored, meaning the
        // color is specified inside the content.
        out.writeIntEntry("/PaintType", 1);

        // The tiling type: setting to 3 uses a faster tiling algorithm with
        // greater distortion.
        out.writeIntEntry("/TilingType", 3);

        // The BBox, in tile space, is just the bounds of the tiles in pattern
        // units.
        out.writeValue("/BBox", new RectF(0, 0, tileWidth(),
                tileHeight()));

        // The XStep and YStep are the interval to tile the pattern horizontally
        // and vertically, respectively.
        out.writeIntEntry("/XStep", tileWidth());
        out.writeIntEntry("/YStep", tileHeight());

        // Write the pattern's resources.
        out.write("/Resources");
        resources.writeResources(out);

        // Write the tile matrix.
        out.writeValue("/Matrix", matrix);
    }

    /**
     * Also written as /XStep, so tiles repeat edge to edge with no gap or overlap.
     */
    protected abstract int tileWidth();

    protected abstract int tileHeight();

    protected final StrokeWriter getContentWriter() {
        return contentWriter;
    }

    protected final Transform getMatrix() {
        return matrix;
    }

    /**
     * Always false, so a pattern is never reused for another node or transform.
     */
    @Override
    public final boolean renderItem(FillFormat2 node, Transform transform) {
        return false;
    }

    private Transform matrix;
    private PageResources resources;
    private StrokeWriter contentWriter;
}
