/*
 * Turns the layout's drawing callbacks into PDF content-stream operators for one page. Before any
 * change of graphics state, the text writer closes its open text object, because q, Q, cm,
 * clipping and painting must sit outside BT/ET. Only runs drawn back to back share one text
 * object. Each scope opened with a save (a canvas, a transformed or clipped run or shape, a
 * drawing object) is restored in the matching end call. hiddenDepth counts canvases inside an
 * invisible one, so their content and their end calls are skipped in step. startPage must come
 * first on each page, and end closes the last text object.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.BasicStroke;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

/**
 * Writes what is drawn on a page (or in a tiling pattern) into its content stream: canvases as
 * saved graphics states with their transform and clip, shapes as filled and stroked paths, text
 * runs through a ContentStreamTextWriter, pictures as image XObjects. The fonts, patterns,
 * graphics states and images used are collected in the given resources. The tracked graphics state
 * is the document context's resource cache, so operators already in force are not repeated.
 * <p>
 * Drawing coordinates are the layout's top-down points; startPage sets the page matrix that maps
 * them to PDF page space. Bookmarks and headings met on the page are kept with their position in
 * page space.
 */
final class StrokeWriter
{
    /**
     * The text and path writers share this writer's content stream, so their output interleaves
     * with the operators written here in call order.
     */
    StrokeWriter(DocumentContext context, PageResources resources, ContentStream content)
    {
        this.context = context;
        this.resources = resources;
        this.content = content;
        this.textWriter = new ContentStreamTextWriter(context, content, resources);
        this.pathWriter = new PathWriter(content);
    }

    /**
     * Starts the content of a page of the given height: the tracked state starts over, as for a new
     * content stream, and the page matrix (1 0 0 -1 0 height) turns the layout's downward y axis
     * into PDF page space.
     */
    final void startPage(float height) throws Exception
    {
        // The reset comes before the page matrix so that nothing tracked from an earlier page
        // keeps operators on this page from being written.
        getState().reset();
        // Example: on a page of height 792, the layout point (72, 100) maps to (72, 692), which is
        // 100 points below the top edge.
        Transform pageMatrix = new Transform(1, 0, 0, -1, 0, height);
        getState().setPageMatrix(pageMatrix);
        getState().writeMatrix(pageMatrix, content);
    }

    /** Draws a text run, inside its own transform and clip when it has them. */
    final void addAnnotation(Annotation run) throws Exception
    {
        // Hidden canvases and hidden or empty runs draw nothing; returning here also leaves any
        // open text object open, so the next run can continue it.
        if (hiddenDepth > 0 || run.isHidden() || run.isEmpty())
            return;

        boolean scoped = hasTransform(run.getTransform()) || run.getPathData() != null;
        if (!scoped)
        {
            // Runs in a row share one text object until something else is drawn.
            textWriter.writeRun(run);
            return;
        }

        // The text object is closed before q, and again after the run before Q, because those
        // operators are not allowed inside BT/ET; the next run then starts its own text object.
        textWriter.endText();
        openScope(run.getTransform(), run.getPathData());
        textWriter.writeRun(run);
        textWriter.endText();
        getState().restoreState(content);
    }

    /**
     * Opens a canvas: its transform and clip apply to everything drawn until endCanvas. Nothing in
     * a hidden canvas is drawn.
     */
    final void addCanvas(DrawCanvas canvas) throws Exception
    {
        // Once inside a hidden canvas, every nested canvas also counts, visible or not, so that
        // endCanvas decrements in step. Example: hidden A holding B gives depths 1 then 2, and the
        // end calls bring it back to 1 and then 0; only after that are restores written again.
        if (hiddenDepth > 0 || !canvas.isVisible())
        {
            hiddenDepth++;
            return;
        }

        textWriter.endText();
        openScope(canvas.getTransform(), canvas.getClip());
    }

    final void endCanvas(DrawCanvas canvas) throws Exception
    {
        // A canvas ended while the depth is positive was never opened with q, so no Q is written
        // for it.
        if (hiddenDepth > 0)
        {
            hiddenDepth--;
            return;
        }

        textWriter.endText();
        getState().restoreState(content);
    }

    /**
     * Draws a shape: its geometry filled with its fill (a colour, or a pattern for the other fill
     * types) and stroked with its pen, inside its own transform and clip.
     */
    final void addTable(ShapeNode shape) throws Exception
    {
        if (hiddenDepth > 0 || shape.getGeometry() == null || shape.isEmpty())
            return;

        Path geometry = shape.getGeometry();
        // The general path only decides whether there is drawable geometry and gives the bounds;
        // the path operators themselves come from the Path through pathWriter.
        GeneralPath general = ShapeData.toGeneralPath(geometry);
        if (general == null)
            return;

        textWriter.endText();
        boolean scoped = hasTransform(shape.getTransform()) || shape.getPathData() != null;
        if (scoped)
            openScope(shape.getTransform(), shape.getPathData());

        // The bounds are in the shape's own space, after any shape transform has been written, and
        // patterns for non-solid fills and pens are sized to them.
        RectF bounds = RectF.fromRectangle2D(general.getBounds2D());
        // Colours, width, caps, joins and dashes are written before the path is built, because PDF
        // does not allow graphics state operators between path construction and its painting
        // operator.
        boolean fill = setFill(shape.getFill(), bounds);
        // The pen is set up even when no fill was selected, so a shape with only a visible pen is
        // still stroked.
        boolean stroke = setStroke(shape.getStroke(), bounds);

        if (fill || stroke)
        {
            geometry.accept(pathWriter);
            // Fill mode 0 selects the even-odd rule (B*, f*) and any other value the nonzero rule;
            // with neither fill nor stroke, the path is not written at all.
            boolean evenOdd = geometry.getFillMode() == 0;
            if (fill && stroke)
                content.writeRaw(evenOdd ? "B*" : "B");
            else if (fill)
                content.writeRaw(evenOdd ? "f*" : "f");
            else
                content.writeRaw("S");
        }

        // This restores only the q written by openScope; fill and pen settings written outside a
        // scope stay in the tracked state for later drawing.
        if (scoped)
            getState().restoreState(content);
    }

    /** Draws a picture over its bounds (metafiles are drawn as their PNG rendering). */
    final void addRow(ImageCanvasSource image) throws Exception
    {
        if (hiddenDepth > 0)
            return;

        // Unlike the other drawing calls, this one does not close the text object itself;
        // writeImageMatrix does that.
        byte[] bytes = image.getImageBytes();
        RectF bounds = image.getBounds();
        // A missing picture, or bounds of zero width or height, are skipped before any conversion,
        // so a metafile with no area is never rendered to PNG.
        if (bytes == null || bounds.getWidth() == 0 || bounds.getHeight() == 0)
            return;
        // Example for the matrix below: bounds with left 10, top 20, width 100 and height 50 give
        // (100 0 0 -50 10 70). Unit point (0, 0) lands at (10, 70), the bottom, and (0, 1) lands
        // at (10, 20), the top, where PDF puts the image's first row.
        if (ImageTypes.isMetafile(image.getImageType()))
            bytes = ImageUtils.convertToPng(bytes);

        // The unit square of the image is mapped onto the bounds, its top row at the top.
        writeImageMatrix(bytes,
                new Transform(bounds.getWidth(), 0, 0, -bounds.getHeight(), bounds.getLeft(), bounds.getBottom()),
                image.getCrop(), getState().getState().getCtm());
    }

    /**
     * Draws an image whose unit square is mapped by imageMatrix, in the current space. The image
     * is registered in the resources (cut by crop when one is given). drawMatrix is the matrix of
     * the space the image lands in (a pattern's matrix, or the CTM); it does not change what is
     * written.
     */
    final void writeImageMatrix(byte[] imageBytes, Transform imageMatrix, ImageCrop crop, Transform drawMatrix)
            throws Exception
    {
        // The image gets its own q/Q pair, so its matrix does not leak into later drawing.
        textWriter.endText();
        ImageResource resource = resources.createImage(imageBytes, crop);
        getState().saveState(content);
        // The matrix is concatenated to the current one, so the unit square lands in whatever
        // space (page, canvas or shape) is current when this is called.
        getState().writeMatrix(imageMatrix, content);
        // Do paints the XObject under the name the resources gave it; the space written next keeps
        // it apart from the following operator.
        content.writeKeyValue("/" + resource.getTypeName(), "Do");
        content.write(" ");
        getState().restoreState(content);
    }

    /** Keeps a bookmark of the page, its position mapped to page space. */
    final void addBookmark(BookmarkName bookmark)
    {
        // The point is mapped by the tracked state's current transform at the time of the call, so
        // a bookmark inside a transformed canvas gets the position where it actually appears on
        // the page.
        bookmarks.add(new BookmarkName(getState().transformPoint(bookmark.getPosition()), bookmark.getName()));
    }

    /** Keeps a heading of the page, its position mapped to page space. */
    final void addHeading(Heading heading)
    {
        headings.add(new Heading(getState().transformPoint(heading.getPosition()), heading.getLevel(),
                heading.getTitle()));
    }

    /** The bookmarks met on the page so far, in page space. */
    final ArrayList<BookmarkName> getBookmarks()
    {
        // The list itself is returned, not a copy: entries added later on the page show up in it,
        // and changes made by the caller change what this writer holds.
        return bookmarks;
    }

    /** The headings met on the page so far, in page space. */
    final ArrayList<Heading> getHeadings()
    {
        return headings;
    }

    /** A drawing object keeps its graphics state changes to itself. */
    final void addShape(Shape2 shape) throws Exception
    {
        // The q here is paired with the Q in endShape; neither call checks hiddenDepth, so the
        // pair stays balanced even inside hidden canvases.
        textWriter.endText();
        getState().saveState(content);
    }

    final void endShape(Shape2 shape) throws Exception
    {
        textWriter.endText();
        getState().restoreState(content);
    }

    /**
     * Starts an artifact (header, footer, watermark...). A tagged output marks its content as
     * /Artifact marked content with its type, subtype and bounding box in page space.
     */
    final void addSymbol(AttributedRun symbol) throws Exception
    {
        textWriter.endText();
        // Untagged output writes no marked content, but the text object is still closed, as before
        // any other artifact.
        if (!context.isTagged())
            return;

        StringBuilder properties = new StringBuilder("<</Type ").append(symbol.getTypeName());
        if (symbol.getSubtypeName() != null)
            properties.append(" /Subtype ").append(symbol.getSubtypeName());
        if (symbol.getBounds() != null && !symbol.getBounds().isEmpty())
        {
            // The box is mapped from layout space into page space with the state's current
            // transform and written as the left, top, right and bottom of that mapped box.
            RectF box = getState().transformBounds(symbol.getBounds().getAdjustedBounds());
            properties.append(" /BBox [").append(PdfOutput.formatFloat(box.getLeft())).append(' ')
                    .append(PdfOutput.formatFloat(box.getTop())).append(' ')
                    .append(PdfOutput.formatFloat(box.getRight())).append(' ')
                    .append(PdfOutput.formatFloat(box.getBottom())).append(']');
        }
        properties.append(">>");
        // The properties dictionary is written inline after the /Artifact tag; the EMC in
        // endSymbol, also written only when tagged, closes this BDC, so the two stay paired.
        content.writeKeyValue("/Artifact " + properties, "BDC");
        content.write(" ");
    }

    final void endSymbol(AttributedRun symbol) throws Exception
    {
        textWriter.endText();
        if (context.isTagged())
            content.writeRaw("EMC");
    }

    /** Finishes the content: an open text object is closed. */
    final void end() throws Exception
    {
        textWriter.endText();
    }

    private GraphicsStateWriter getState()
    {
        return context.getResourceCache();
    }

    private static boolean hasTransform(Transform transform)
    {
        // A null transform and the identity both count as no transform, so no matrix is written;
        // without a clip, the callers then open no q/Q scope at all.
        return transform != null && !transform.isIdentity();
    }

    /** q, then the transform and the clip (nonzero, or even-odd for fill mode 0). */
    private void openScope(Transform transform, Path clip) throws Exception
    {
        // q is written even when neither the transform nor the clip turns out to apply, so the
        // caller's later restore always has a save to pair with.
        getState().saveState(content);
        if (hasTransform(transform))
            getState().writeMatrix(transform, content);
        // A clip whose geometry gives no general path is skipped, and the scope is then only a
        // save.
        if (clip != null && ShapeData.toGeneralPath(clip) != null)
        {
            clip.accept(pathWriter);
            content.writeRaw(clip.getFillMode() == 0 ? "W*" : "W");
            // W or W* marks the path as a clip that takes effect when the path ends; n ends it
            // without filling or stroking.
            content.writeRaw("n");
        }
    }

    /**
     * Selects the fill of a shape: a solid colour, or a pattern made for the other fill types.
     * False when there is nothing to fill with.
     */
    private boolean setFill(FillFormat2 fill, RectF bounds) throws Exception
    {
        // A missing or empty fill paints nothing, so the shape is then only stroked.
        if (fill == null || fill.isEmpty())
            return false;
        return selectPaint(fill, false, bounds);
    }

    /**
     * Selects the pen of a shape: its paint, width, caps, joins and dashes. False when the shape
     * has no visible pen.
     */
    private boolean setStroke(StrokeStyle stroke, RectF bounds) throws Exception
    {
        // A missing pen, an empty pen paint, or a zero or negative width means no stroke. A paint
        // that cannot be selected also turns the stroke off before any width or dash is written.
        if (stroke == null || stroke.getFill() == null || stroke.getFill().isEmpty() || stroke.getWidth() <= 0)
            return false;
        if (!selectPaint(stroke.getFill(), true, bounds))
            return false;

        getState().writeLineWidth(stroke.getWidth(), content);
        // The pen is converted to an AWT stroke to read its caps, joins, miter limit and dashes;
        // any other kind of stroke keeps only the paint and the width.
        java.awt.Stroke awt = NodeUtils.createStroke(stroke, false);
        if (awt instanceof BasicStroke)
        {
            BasicStroke basic = (BasicStroke) awt;
            // BasicStroke's caps (butt, round, square) and joins (miter, round, bevel) are numbered
            // as PDF numbers them.
            getState().writeLineCap(basic.getEndCap(), content);
            getState().writeLineJoin(basic.getLineJoin(), content);
            // The miter limit only matters for miter joins, so it is written only for them.
            if (basic.getLineJoin() == BasicStroke.JOIN_MITER)
                getState().writeMiterLimit(basic.getMiterLimit(), content);

            float[] dashes = basic.getDashArray();
            // The dash is written as an array, then a phase, then d; with no dashes it becomes []
            // 0 d, a solid line, and the phase is forced to 0.
            content.write("[");
            if (dashes != null && dashes.length > 0)
                content.writeFloats(dashes);
            content.write("] ");
            content.writeRaw(PdfOutput.formatFloat(dashes != null && dashes.length > 0 ? basic.getDashPhase() : 0));
            content.writeRaw("d");
        }
        return true;
    }

    private boolean selectPaint(FillFormat2 fill, boolean stroke, RectF bounds) throws Exception
    {
        // Fill type 0 is a solid colour, read by casting to ValueNode3. Every other type is drawn
        // through a pattern built from the shape's bounds, given both in the shape's space and
        // mapped to page space.
        switch (fill.getFillType())
        {
            case 0:
            {
                Color2 color = ((ValueNode3) fill).getValue();
                // A missing or empty colour selects nothing, and the caller then skips that half
                // of the painting.
                if (color == null || color.isEmpty())
                    return false;
                getState().writeColor(color, stroke, content, resources);
                return true;
            }
            default:
            {
                PatternEntry pattern = resources.createPattern(fill, bounds, getState().transformBounds(bounds));
                // A pattern that cannot be created also returns false, so nothing is painted with
                // it.
                if (pattern == null)
                    return false;
                getState().writePattern(pattern.getTypeName(), stroke, content, resources);
                return true;
            }
        }
    }

    private final DocumentContext context;
    private final PageResources resources;
    private final ContentStream content;
    private final ContentStreamTextWriter textWriter;
    private final PathWriter pathWriter;
    private final ArrayList<BookmarkName> bookmarks = new ArrayList<BookmarkName>();
    private final ArrayList<Heading> headings = new ArrayList<Heading>();
    /**
     * The number of canvases opened at or below an invisible canvas; runs, shapes and pictures are
     * skipped while it is above zero.
     */
    private int hiddenDepth;
}
