/*
 * Writes a shape to the content writer in one of three ways: as a linked image reference, as
 * markup from the ShapeExporter, or as an image from the ShapeImageRenderer. When the link handler
 * accepts the shape's hyperlink, the output sits inside that link, which is cleared again at the
 * end of the call. lastParagraph carries state from one writeShapeContent call to the next.
 * renderScaledImage and renderFillImage share the same image renderer and base options.
 */
package tika.words;

import tika.words.internal.CompatUtil;
import tika.words.internal.ImageFormatUtil;
import tika.words.internal.SizeFUtil;
import tika.words.internal.StringUtil;

/** Writes shapes to images or HTML. */
final class ShapeImageWriter {

    /**
     * fontUtility and resolver go only to the ShapeExporter, and isRenderMathToImage goes only to
     * the image renderer.
     */
    ShapeImageWriter(ContentWriter writer, ImageLinkHandler linkHandler, ImageSaveState options, CallbackImageSaver imageStore,
                     tika.words.internal.FontFactory fontUtility, tika.words.internal.Resolver resolver, boolean isExportLinkedImages, boolean isRenderMathToImage, boolean isRenderWmfToImage)
    {
        this.writer = writer;
        this.linkHandler = linkHandler;
        this.options = options;
        this.imageStore = imageStore;
        this.linkedImages = isExportLinkedImages;
        this.imageRenderer = new ShapeImageRenderer(imageStore, isRenderMathToImage);
        this.drawingRenderer = new ShapeExporter(isRenderWmfToImage, fontUtility, resolver);
    }

    /** Writes a shape, wrapped in its hyperlink if it has one. */
    final void writeShapeContent(ShapeBase shape) throws Exception {
        shape.isTopLevel();
        if (shape.getNodeType() != 18)
            shape.getNodeType();
        boolean isLinkInCurrentDocument = false;

        // Process hyperlink in shape.
        if (StringUtil.isNotEmpty(shape.getHRef())) {
            // addLink returns false if a link is already open, the URL is empty or validation
            // fails. Only a true result makes this call the owner of the link, and only then is it
            // cleared at the end.
            isLinkInCurrentDocument = linkHandler.addLink(shape.getHRef(), shape.getTarget(), shape.getScreenTip(), false, false);
        }

        // If the shape is inline, inherit the font of the current paragraph.
        if (ShapeVisitor.isAnchoredInline(shape) &&
                shape.getRelativeHorizontalPosition() == 3)
        {
            Paragraph para = (Paragraph) shape.zzYQW();
            if (para.getRuns().getCount() == 0)
            {
                if (lastParagraph == null || lastParagraph != para) // Ensure the style is only applied once across multiple continuous shapes.
                {
                    writer.applyFont(para.getParagraphFormat().getStyle().getFont());
                    // Nothing in this class ever resets this field, so going back to a paragraph
                    // after visiting a different one applies its font again.
                    lastParagraph = para;
                }
            }
        }

        // Process linked images.
        Shape convertedShape = CompatUtil.<Shape>safeCast(shape, Shape.class);
        // A linked image is written with its resolved source URI and the renderer's values instead
        // of rendered output. This happens only when export of linked images is on and the image
        // data reports itself as a link.
        boolean isLinkedImage = linkedImages &&
                        convertedShape != null &&
                        convertedShape.getImageData() != null &&
                        convertedShape.getImageData().isLink();

        if (isLinkedImage) {
            ShapeRenderer renderer = shape.getShapeRenderer();
            writer.writeLinkedShape(shape, isLinkInCurrentDocument,
                    imageStore.resolveUri(convertedShape.getImageData().getSourceFullName()),
                    renderer.zzYPt(), renderer.zzZ8l());
        } else {
            boolean useDrawingRenderer = false;

            // Shape type 202 uses the drawing renderer when drawTextBoxes is set. Shape type 75
            // uses it when imageDrawingMode is 1 and the image data format is vector. All other
            // shapes go to the image renderer.
            if (shape.getShapeType() == 202 && options.drawTextBoxes)
                useDrawingRenderer = true;
            else if (shape.getShapeType() == 75 && options.imageDrawingMode == 1)
                useDrawingRenderer = ImageFormatUtil.isVectorFormat(convertedShape.getImageData().zzZ8A());

            if (useDrawingRenderer) {
                RenderResult vmlRenderResult = drawingRenderer.render(shape);
                writer.writeShapeTarget(shape, vmlRenderResult.getContent(), vmlRenderResult.getStyle());
            } else {
                RenderResult2 renderResult = imageRenderer.render(shape, options);
                // A null render result writes nothing for the shape, but the link is still cleared
                // below.
                if (renderResult != null)
                    writer.writeLinkedShape(shape, isLinkInCurrentDocument, renderResult.getOutput(),
                            renderResult.getSize(), renderResult.getMetrics());
            }
        }

        // This closes only a link opened by this call, so a link that was already open when the
        // call began stays open.
        if (isLinkInCurrentDocument)
            linkHandler.clearLink();
    }


    /** Renders a shape scaled to the given size and returns the output. */
    final String renderScaledImage(Shape shape, double desiredHeight) throws Exception {
        // The copy is made once and then reused. Later changes to options do not reach scaled
        // renders, but scale is reset on every call.
        if (renderOptions == null) {
            renderOptions = options.copy();
            renderOptions.useScale = true;
        }

        // For example, a desired height of 48 and a shape height of 96 give a scale of 0.5.
        renderOptions.scale = (float)desiredHeight / SizeFUtil.getHeight(shape.zzYPt().zzl());
        RenderResult2 result = imageRenderer.render(shape, renderOptions);
        if (result != null)
            return result.getOutput();

        return null;
    }

    /** 发射由形状填充定义的图像。这是实际图像渲染过程的类似物，但对于shape。 */
    final String renderFillImage(Shape shape) throws Exception {
        // Without fill image bytes there is nothing to render, whatever the fill kind.
        if (shape.getFill().getImageBytes() == null)
            return null;

        switch (shape.getFill().zzZXq()) {
            case 1:
                // Working on a clone keeps the explicit sizing below from changing the document's
                // shape.
                Shape shapeCopy = (Shape)shape.deepClone(false);

                // Give the copy an explicit size so that the fill is visible.
                shapeCopy.zzWU(24.0);
                shapeCopy.zzWV(24.0);
                RenderResult2 result = imageRenderer.render(shapeCopy, options);
                if (result != null)
                    return result.getOutput();

                return null;
            case 2:
            case 3:
                // Fill kinds 2 and 3 encode the raw bytes directly without rendering. A detected
                // format of 0 means the bytes were not recognized.
                int format = ImageFormatUtil.detectFormat(shape.getFill().getImageBytes());
                // If the file type cannot be recognized return null

                if (format == 0)
                    return null;

                return imageRenderer.encodeBytes(shape.getFill().getImageBytes(), shape, format, options.encodeBytesOption);
            default:
                return null;
        }
    }

    private ContentWriter writer;

    private ImageLinkHandler linkHandler;

    private boolean linkedImages;

    private ImageSaveState options;

    /**
     * Lazily created copy of options, used only by renderScaledImage.
     */
    private ImageSaveState renderOptions;

    private CallbackImageSaver imageStore;

    private Paragraph lastParagraph;

    private ShapeImageRenderer imageRenderer;

    private ShapeExporter drawingRenderer;


}
