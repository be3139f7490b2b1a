/*
 * Exposes the picture fill reached through a shape's textbox link as an image source, reading and
 * writing its source name, bytes and linked flag. Every accessor first resolves the fill, and
 * resolving may rewrite the stored bytes in place when they need normalization, so even reads can
 * change stored data. When no fill resolves, reads return null or false and the name setter does
 * nothing, while the bytes setter first tries to attach an empty fill.
 */
package tika.words;

final class ShapeImageData implements ImageSource {
    public ShapeImageData(ShapeBase shape) {
        this.shape = shape;
    }

    @Override
    public final String getSourceFullName() throws Exception {
        PictureFill imageData;
        if ((imageData = resolveImageData()) == null)
            return null;

        return imageData.getImageData().getSourceFullName();
    }

    @Override
    public final void setSourceFullName(String value) throws Exception {
        PictureFill imageData;
        if ((imageData = resolveImageData()) == null)
            return;

        imageData.getImageData().setSourceFullName(value);
    }

    @Override
    public final byte[] getImageBytes() throws Exception {
        PictureFill imageData;
        if ((imageData = resolveImageData()) == null)
            return null;

        return imageData.getImageData().getImageBytes();
    }

    @Override
    public final void setImageBytes(byte[] value) throws Exception {
        PictureFill imageData;
        if ((imageData = ensureImageData()) != null) {
            imageData.getImageData().setImageBytes(value);
        }

        // This runs even when no fill could be attached, so the first child shape gets the
        // normalized bytes either way, provided it can hold an image.
        if (shape.getFirstChildShape() != null && shape.getFirstChildShape().canHaveImage())
            shape.getFirstChildShape().setShapeAttr(4102, ShapeImage.normalizeImage(value));
    }

    @Override
    public final boolean isLinked() throws Exception {
        PictureFill imageData;
        if ((imageData = resolveImageData()) == null || imageData.getImageData() == null)
            return false;

        return imageData.getImageData().isLinked();
    }

    /**
     * Nothing resolves unless the link object is a FilledShape; if it is also an ImageFillHolder
     * its image fill is used, otherwise the FilledShape's char style is used when that is a
     * PictureFill, and null comes back in every other case.
     */
    private PictureFill resolveImageData() throws Exception {
        PictureFill result = null;

        FilledShape fillableObj;
        if ((fillableObj = tika.words.internal.CollectionUtil.asType(shape.getTextBoxLink(), FilledShape.class)) != null) {
            ImageFillHolder wrapper;
            result = (wrapper = tika.words.internal.CollectionUtil.asType(shape.getTextBoxLink(), ImageFillHolder.class)) != null ? wrapper.getImageFill() : tika.words.internal.CollectionUtil.asType(fillableObj.getCharStyle(), PictureFill.class);
        }

        // Stored bytes that need it are converted in place before use.
        byte[] imgBytes;
        if (result != null && result.getImageData() != null && (imgBytes = result.getImageData().getImageBytes()) != null && tika.words.internal.EndRecordLocator.needsNormalization(imgBytes))
            result.getImageData().setImageBytes(ShapeImage.normalizeImage(imgBytes));

        return result;
    }

    /**
     * An existing fill is returned unchanged; otherwise this can still return null when the link
     * object is neither of the two kinds handled below.
     */
    private PictureFill ensureImageData() throws Exception {
        PictureFill result;
        if ((result = resolveImageData()) != null)
            return result;

        // No image data yet: attach an empty picture fill and resolve again.
        ImageFillHolder wrapper;
        if ((wrapper = tika.words.internal.CollectionUtil.asType(shape.getTextBoxLink(), ImageFillHolder.class)) != null)
            wrapper.setImageFill(new PictureFill());

        FilledShape fillableObj;
        if ((fillableObj = tika.words.internal.CollectionUtil.asType(shape.getTextBoxLink(), FilledShape.class)) != null)
            fillableObj.setPictureFill(new PictureFill());

        return resolveImageData();
    }

    private ShapeBase shape;
}
