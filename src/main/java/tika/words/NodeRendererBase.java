package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.Canvas2;
import tika.words.internal.ChildList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ConditionalRenderer;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.ImageSource;
import tika.words.internal.ImageUtil;
import tika.words.internal.Matrix;
import tika.words.internal.OutputSink;
import tika.words.internal.PackedPoint;
import tika.words.internal.PackedSize;
import tika.words.internal.Rect;
import tika.words.internal.Rect2;
import tika.words.internal.RenderSource;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;

public abstract class NodeRendererBase {
    /**
     * Both the size and the raw bounds come from the attached layout, so attachLayout must run
     * before any of these getters.
     */
    final long getLayoutValue() {
        return pageLayout.getModel().pack();
    }

    ;

    final Rect getRawBounds() {
        return pageLayout.getModel();
    }

    ;

    final Canvas2 getDisplayList() {
        return displayList;
    }

    ;

    /**
     * The layout whose bounds this renderer uses.
     */
    private ModelProvider pageLayout;
    /**
     * A list of recordings that can be used to render this document.
     */
    private Canvas2 displayList;

    /**
     * Returns the size of the document or page in points (1/72 of an inch).
     */
    public Point2D.Float getSizeInPoints() {
        return PackedSize.unpackPoint(getLayoutValue());
    }

    /**
     * Returns the bounds of the document or page in points (1/72 of an inch).
     */
    public Rectangle2D.Float getBoundsInPoints() {
        return Rect.toFloatRectangle2D(getRawBounds());
    }

    /**
     * Returns the bounds of the opaque area of the document or page in points (1/72 of an inch).
     */
    public Rectangle2D.Float getOpaqueBoundsInPoints() throws Exception {
        return Rect.toFloatRectangle2D(ensureOpaqueBounds());
    }

    /**
     * Returns the size of the document or page in pixels at the specified scale and resolution.
     */
    public Dimension getSizeInPixels(float scale, float dpi) {
        // The same resolution is used for both axes.
        return ImageUtil.toDimension(computeSizeInPixels(scale, dpi, dpi));
    }

    private long computeSizeInPixels(float scale, float horizontalDpi, float verticalDpi) {
        return CollectionUtil.computeSizeInPixels(getLayoutValue(), scale, horizontalDpi, verticalDpi);
    }

    /**
     * Returns the size of the document or page in pixels at the specified horizontal
     * and vertical resolution.
     */
    public Dimension getSizeInPixels(float scale, float horizontalDpi, float verticalDpi) {
        return ImageUtil.toDimension(computeSizeInPixels(scale, horizontalDpi, verticalDpi));
    }

    /**
     * Returns the bounds of the document or page in pixels at the specified scale and resolution.
     */
    public Rectangle getBoundsInPixels(float scale, float dpi) {
        return Rect2.toRectangle(computeBoundsInPixels(scale, dpi, dpi));
    }

    private Rect2 computeBoundsInPixels(float scale, float horizontalDpi, float verticalDpi) {
        return CollectionUtil.computeBounds(getRawBounds(), scale, horizontalDpi, verticalDpi);
    }

    /**
     * Returns the bounds of the document or page in pixels at the specified horizontal
     * and vertical resolution.
     */
    public Rectangle getBoundsInPixels(float scale, float horizontalDpi, float verticalDpi) {
        return Rect2.toRectangle(computeBoundsInPixels(scale, horizontalDpi, verticalDpi));
    }

    /**
     * Returns the bounds of the opaque area of the document or page in pixels at the specified scale and resolution.
     */
    public Rectangle getOpaqueBoundsInPixels(float scale, float dpi) throws Exception {
        return Rect2.toRectangle(computeOpaqueBoundsInPixels(scale, dpi, dpi));
    }

    private Rect2 computeOpaqueBoundsInPixels(float scale, float horizontalDpi, float verticalDpi) throws Exception {
        return CollectionUtil.computeBounds(ensureOpaqueBounds(), scale, horizontalDpi, verticalDpi);
    }

    /**
     * Returns the bounds of the opaque area of the document or page in pixels at the specified horizontal
     * and vertical resolution.
     */
    public Rectangle getOpaqueBoundsInPixels(float scale, float horizontalDpi, float verticalDpi) throws Exception {
        return Rect2.toRectangle(computeOpaqueBoundsInPixels(scale, horizontalDpi, verticalDpi));
    }

    /**
     * Renders into the given graphics and returns the packed rendered size.
     */
    private long renderInto(Graphics2D graphics, float x, float y, float scale) throws Exception {
        // Each call builds a fresh ChildList from the document properties, so document must be set
        // before rendering.
        ChildList childList = new ChildList(document.getDocumentProperties());
        return childList.renderToScale(displayList, getLayoutValue(), graphics, x, y, scale);
    }

    /**
     * Renders the document or page into the specified Graphics at the specified offset and scale.
     * Returns the rendered document or page size in points (1/72 of an inch).
     *
     * @param graphics The Graphics to render into.
     * @param x        The horizontal offset of the left edge of the page in the specified Graphics in points.
     * @param y        The vertical offset of the top edge of the page in the specified Graphics in points.
     * @param scale    A multiplier for points that defines the scaling factor for rendering.
     */
    public Point2D.Float renderToScale(Graphics2D graphics, float x, float y, float scale) throws Exception {
        return PackedSize.unpackPoint(renderInto(graphics, x, y, scale));
    }

    /**
     * Renders the document or page into the specified Graphics at the specified offset and size.
     *
     * @param graphics The Graphics to render into.
     * @param x        The horizontal offset of the left edge of the page in the specified Graphics in points.
     * @param y        The vertical offset of the top edge of the page in the specified Graphics in points.
     * @param width    The width to render in points (1/72 of an inch).
     * @param height   The height to render in points (1/72 of an inch).
     * @return Rendering scale coefficient actually used to fit document into {width * height} box.
     */
    public float renderToSize(Graphics2D graphics, float x, float y, float width, float height) throws Exception {
        ChildList childList = new ChildList(document.getDocumentProperties());
        return childList.renderToSize(displayList, getLayoutValue(), graphics, x, y, width, height);
    }

    /**
     * @see ImageSaveOptions
     */
    public void save(String fileName, ImageSaveOptions saveOptions) throws Exception {
        CollectionUtil.requireNotNull(fileName, "fileName");

        if (saveOptions == null)
            saveOptions = (ImageSaveOptions) SaveOptions.createSaveOptions(fileName);

        OutputSink output = CollectionUtil.createFileSink(fileName);

        try {
            writeTo(output, saveOptions);
        } finally {
            // The sink is closed even when writing fails.
            output.close();
        }
    }

    /**
     * @see ImageSaveOptions
     */
    public void save(OutputStream stream, ImageSaveOptions saveOptions) throws Exception {
        // The image is written into a memory buffer first. It is copied to the caller's stream
        // only once writing has finished.
        ByteBuffer2 buffer = new ByteBuffer2();

        writeTo(buffer, saveOptions);

        // The buffer is rewound so that the copy starts from the first written byte.
        buffer.setPosition(0);
        ImageUtil.copyTo(buffer, stream);
    }

    /**
     * Populates an OutputSink with the contents of a document
     * or page rendered as an image.
     *
     * @param output      The output to write to.
     * @param saveOptions The saving options. May be null - then default options are used.
     */
    final void writeTo(OutputSink output, ImageSaveOptions saveOptions) throws Exception {
        if (output == null) {
            throw new NullPointerException("stream");
        }

        if (saveOptions == null)
            saveOptions = new ImageSaveOptions(101);

        long packSize = getLayoutValue();

        // Both the packed size and the display list must be empty. In that case a 32 x 32 point
        // blank image source gives the saver something to render.
        if (PackedSize.isZeroPackedPair(packSize, 0) && displayList.getCount() == 0) {
            // if we have a completely empty document we need to add a small blank area for rendering
            ImageSource imageSource = new ImageSource(PackedPoint.packFloats(0, 0), PackedSize.packFloats(32, 32), EndRecordLocator.empty());
            // This changes the display list itself. Later saves see a non-empty list and do not
            // add a second blank area.
            displayList.addImageSource(imageSource);

            packSize = imageSource.getPackedSize();
        }

        ImageSaver.save(displayList, packSize, output, saveOptions, document.getWarningCallback(), document.getDocumentProperties());
    }

    final void attachLayout(ModelProvider pageLayout) {
        this.pageLayout = pageLayout;

        // Shift the display list so that the layout's top-left corner lands at the origin
        float offsetX = clampSmallOffset(-pageLayout.getModel().getLeft());
        float offsetY = clampSmallOffset(-pageLayout.getModel().getTop());

        float sx = 1, shy = 0;
        float shx = 0, sy = 1;
        // Without an existing transform, identity scale and shear are used. Only the translation
        // is replaced; any existing scale and shear are kept.
        if (displayList.getTransform() != null) {
            sx = displayList.getTransform().getScaleX();
            shy = displayList.getTransform().getShearY();
            shx = displayList.getTransform().getShearX();
            sy = displayList.getTransform().getScaleY();
        }

        displayList.setTransform(new Matrix(sx, shy, shx, sy, offsetX, offsetY));
    }

    private static float clampSmallOffset(float value) {
        // Offsets just above zero are treated as zero.
        return 0 < value && value < 0.51f ? 0 : value;
    }

    /**
     * Stores a cached opaque bounds.
     */
    private Rect opaqueBounds = Rect.EMPTY;

    private void computeOpaqueBounds() throws Exception {
        opaqueBounds = new ConditionalRenderer().render((RenderSource) displayList);
    }

    private Rect ensureOpaqueBounds() throws Exception {
        // If the computed bounds are themselves empty, they are recomputed on every call.
        if (Rect.isEqual(opaqueBounds, Rect.EMPTY))
            computeOpaqueBounds();

        return opaqueBounds;
    }

    final void setDisplayList(Canvas2 displayList) {
        // The display list must be set before attachLayout, which reads its transform.
        this.displayList = displayList;
    }

    final void setDocument(DocumentBase document) {
        this.document = document;
    }

    /**
     * The document being rendered.
     */
    private DocumentBase document;
}
