package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.LayoutRenderer;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Rect;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.Transform;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;

/**
 * The base class for NodeRenderer classes.
 */
public abstract class NodeRendererBase {

    /// <summary>
    /// The size of the node in layout units.
    /// </summary>
    final long getLayoutSize() {
        return this.layoutContext.getRootNode().getSize();
    }

    /// <summary>
    /// The size of the node in points.
    /// </summary>
    public Point2D.Float getSizeInPoints() {
        return FloatUtil.unpackPoint(getLayoutSize());
    }

    /// <summary>
    /// The bounding box of the node in layout units.
    /// </summary>
    final RectF getLayoutBox() {
        return this.layoutContext.getRootNode();
    }

    /// <summary>
    /// The bounding box of the node in points.
    /// </summary>
    public Rectangle2D.Float getBoundsInPoints() {
        return RectF.toRectangle2D(getLayoutBox());
    }

    /**
     * EMPTY doubles as "not computed", so a node whose opaque bounds are empty is recomputed on
     * every call.
     */
    private RectF getOpaqueBox() throws Exception {
        // The opaque bounding box is computed lazily on first use.
        if (RectF.areEqual(opaqueBounds, RectF.EMPTY)) {
            computeOpaqueBox();
        }

        // The cached box is not cleared by setLayoutTree, so it reflects the tree seen on first
        // use.
        return opaqueBounds;
    }

    /// <summary>
    /// The bounding box of the opaque pixels of the node in points.
    /// </summary>
    public Rectangle2D.Float getOpaqueBoundsInPoints() throws Exception {
        return RectF.toRectangle2D(getOpaqueBox());
    }

    /// <summary>
    /// The size of the node in pixels.
    /// </summary>
    public Dimension getSizeInPixels(float scale, float dpi) {
        return StreamUtil.toDimension(toScaledSize(scale, dpi, dpi));
    }

    private long toScaledSize(float scale, float dpiX, float dpiY) {
        return NodeUtils.scaleSize(getLayoutSize(), scale, dpiX, dpiY);
    }

    /// <summary>
    /// The size of the node in pixels.
    /// </summary>
    public Dimension getSizeInPixels(float scale, float horizontalDpi, float verticalDpi) {
        return StreamUtil.toDimension(toScaledSize(scale, horizontalDpi, verticalDpi));
    }

    /// <summary>
    /// The bounding box of the node in pixels.
    /// </summary>
    public Rectangle getBoundsInPixels(float scale, float dpi) {
        return Rect.toRectangle(toScaledBounds(scale, dpi, dpi));
    }

    /// <summary>
    /// The bounding box of the node in pixels.
    /// </summary>
    private Rect toScaledBounds(float scale, float dpiX, float dpiY) {
        return NodeUtils.scaleBounds(getLayoutBox(), scale, dpiX, dpiY);
    }

    /// <summary>
    /// The bounding box of the node in pixels.
    /// </summary>
    public Rectangle getBoundsInPixels(float scale, float horizontalDpi, float verticalDpi) {
        return Rect.toRectangle(toScaledBounds(scale, horizontalDpi, verticalDpi));
    }

    /// <summary>
    /// The bounding box of the opaque pixels of the node in pixels.
    /// </summary>
    public Rectangle getOpaqueBoundsInPixels(float scale, float dpi) throws Exception {
        return Rect.toRectangle(toScaledOpaqueBounds(scale, dpi, dpi));
    }

    /// <summary>
    /// The bounding box of the opaque pixels of the node in pixels.
    /// </summary>
    private Rect toScaledOpaqueBounds(float scale, float dpiX, float dpiY) throws Exception {
        return NodeUtils.scaleBounds(getOpaqueBox(), scale, dpiX, dpiY);
    }

    /// <summary>
    /// The bounding box of the opaque pixels of the node in pixels.
    /// </summary>
    public Rectangle getOpaqueBoundsInPixels(float scale, float horizontalDpi, float verticalDpi)
        throws Exception {
        return Rect.toRectangle(toScaledOpaqueBounds(scale, horizontalDpi, verticalDpi));
    }

    private long renderScaled(Graphics2D g, float x, float y, float scale) throws Exception {
        LayoutRenderer renderer = new LayoutRenderer(document.getCustomProperties());
        return renderer.renderAtScale(this.layoutTree, getLayoutSize(), g, x, y, scale);
    }

    /// <summary>
    /// Render this node to a graphics context using the specified scale
    /// </summary>
    public Point2D.Float renderToScale(Graphics2D graphics, float x, float y, float scale) throws Exception {
        return FloatUtil.unpackPoint(renderScaled(graphics, x, y, scale));
    }

    /// <summary>
    /// Render this node to a graphics context using the specified size
    /// </summary>
    public float renderToSize(Graphics2D graphics, float x, float y, float width, float height) throws Exception {
        LayoutRenderer renderer = new LayoutRenderer(document.getCustomProperties());

        return renderer.renderToSize(this.layoutTree, getLayoutSize(), graphics, x, y, width, height);
    }

    /// <summary>
    /// Save this node to a file with an optional SaveOptions.
    /// </summary>
    public void save(String fileName, ImageSaveOptions saveOptions) throws Exception {
        NodeUtils.validateArgument(fileName, "fileName");

        // Options are chosen from the file name; the cast throws if they are not image options.
        if (saveOptions == null)
            saveOptions = (ImageSaveOptions) SaveOptions.createSaveOptions(fileName);

        InputSource output = NodeUtils.createFile(fileName);
        try {
            writeTo(output, saveOptions);
        } finally {
            output.close();
        }
    }

    /// <summary>
    /// Save this node to a stream.
    /// </summary>
    public void save(OutputStream stream, ImageSaveOptions saveOptions) throws Exception {
        // The image is written to memory first and copied to the caller's stream afterwards; the
        // caller's stream is not closed here.
        ByteBuffer2 tmpStream = new ByteBuffer2();

        writeTo(tmpStream, saveOptions);

        // Rewinds the buffer so the copy starts at the first written byte instead of its end.
        tmpStream.setPosition(0);

        StreamUtil.copy(tmpStream, stream);
    }

    /// <summary>
    /// Writes the node to a stream in any supported format.
    /// </summary>
    final void writeTo(final InputSource outputStream, ImageSaveOptions options) throws Exception {
        if (outputStream == null)
            throw new NullPointerException("stream");
        // Null options get a default so both save overloads can pass null through.
        if (options == null)
            options = new ImageSaveOptions(SaveFormat.PNG);

        long renderSize = getLayoutSize();

        // An empty node gets a blank placeholder canvas.
        if (FixedPoint.areEqual(renderSize, 0) && this.layoutTree.getCount() == 0) {
            ImageCanvasSource canvas = new ImageCanvasSource(FixedPoint.pack(0, 0), FloatUtil.packFloats(32, 32),
                    ImageUtils.createBlankImage());
            this.layoutTree.append(canvas);
            // The export size becomes the canvas extent instead of zero.
            renderSize = canvas.getExtent();
        }

        ImageExporter.save(this.layoutTree, renderSize, outputStream, options, this.document.getWarningCallback(), this.document.getCustomProperties());
    }

    /// <summary>
    /// Sets the layout context and updates the canvas transform.
    /// </summary>
    final void setLayoutContext(RootHolder ctx) {
        // The layout tree must already be set, because its transform is read and replaced below.
        this.layoutContext = ctx;

        // Translate the content so that its top left corner is at the origin.
        float tx = -this.layoutContext.getRootNode().getLeft();
        float ty = -this.layoutContext.getRootNode().getTop();

        // Snap tiny positive offsets to zero.
        tx = snapNearZero(tx);
        ty = snapNearZero(ty);

        // The existing linear part is kept; only the translation is replaced.
        float m00 = 1.0f, m10 = 0.0f, m01 = 0.0f, m11 = 1.0f;

        if (this.layoutTree.getTransform() != null) {
            m00 = this.layoutTree.getTransform().getM00();
            m10 = this.layoutTree.getTransform().getM10();
            m01 = this.layoutTree.getTransform().getM01();
            m11 = this.layoutTree.getTransform().getM11();
        }

        this.layoutTree.setTransform(new Transform(m00, m10, m01, m11, tx, ty));
    }

    /**
     * Values strictly between 0 and 0.51 become 0, so 0.3 becomes 0 while 0.51 and any negative
     * value are unchanged.
     */
    private static float snapNearZero(float src) {
        if (0 < src && src < 0.51f)
            return 0;

        return src;
    }

    /// <summary>
    /// Calculates the opaque bounding box and puts it in <see cref="opaqueBounds"/>.
    /// </summary>
    private void computeOpaqueBox() throws Exception {
        BoundsCalculator boundsCalculator = new BoundsCalculator();
        this.opaqueBounds = boundsCalculator.calculate((com.drarorel.tika.asp.words.internal.Drawable) this.layoutTree);
    }

    final DrawCanvas getLayoutTree() {
        return this.layoutTree;
    }

    final void setLayoutTree(DrawCanvas value) {
        this.layoutTree = value;
    }

    final void setDocument(DocumentBase value) {
        this.document = value;
    }

    private DocumentBase document;
    private DrawCanvas layoutTree;
    private RootHolder layoutContext;
    private RectF opaqueBounds = RectF.EMPTY;
}
