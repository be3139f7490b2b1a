/*
 * Exposes a shape's picture through InputSourceAccessor by reading the link and bytes from the
 * DecorationFormat found in the shape's fill data and writing changes back to it. Getters return
 * null or false when the shape data has no such format. Setting bytes creates a format on demand.
 * Reading through getImageData may rewrite stored bytes into normalized form.
 */
package com.drarorel.tika.asp.words;

final class ShapeImageBridge implements InputSourceAccessor {
    public ShapeImageBridge(ShapeBase shapeBase) {
        this.shape = shapeBase;
    }

    @Override
    public final String getSourceFullName() throws Exception {
        DecorationFormat data = getImageData();
        return data == null ? null : data.getImage().getLink();
    }

    @Override
    public final void setSourceFullName(String value) throws Exception {
        DecorationFormat data = getImageData();
        if (data != null) {
            data.getImage().setLink(value);
        }
    }

    @Override
    public final byte[] getImageBytes() throws Exception {
        DecorationFormat data = getImageData();
        return data == null ? null : data.getImage().getImageBytes();
    }

    @Override
    public final void setImageBytes(byte[] value) throws Exception {
        // Unlike the link setter, this creates a format when none exists.
        DecorationFormat data = ensureImageData();
        if (data != null) {
            data.getImage().setImageData(value);
        }

        // The normalized bytes are also copied to the first child shape as attribute 4102 whenever
        // that child can hold an image, whether or not a format was found.
        if (shape.getFirstChildShape() != null && shape.getFirstChildShape().canHaveImage()) {
            shape.getFirstChildShape().setShapeAttr(4102, ShapeImage.normalizeImage(value));
        }
    }

    @Override
    public final boolean hasImageBytes() throws Exception {
        DecorationFormat data = getImageData();
        return data != null && data.getImage() != null && data.getImage().hasImageData();
    }

    private DecorationFormat getImageData() throws Exception {
        DecorationFormat format = null;
        // Only AbstractShapeFill data is searched: a BlipFill supplies its picture data, and any
        // other fill supplies its fill format when that is a DecorationFormat.
        AbstractShapeFill shapeFill = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(shape.getShapeData(), AbstractShapeFill.class);
        if (shapeFill != null) {
            BlipFill blipFill = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(shape.getShapeData(), BlipFill.class);
            format = blipFill != null ? blipFill.getPictureData() : com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(shapeFill.getFillFormat(), DecorationFormat.class);
        }

        byte[] imageBytes = format == null ? null : format.getImage().getImageBytes();
        // Bytes that need normalization are replaced in place, so a plain read can change the
        // stored data.
        if (imageBytes != null && com.drarorel.tika.asp.words.internal.ImageUtils.needsNormalization(imageBytes)) {
            format.getImage().setImageData(ShapeImage.normalizeImage(imageBytes));
        }
        return format;
    }

    /**
     * Creates an empty format in every slot the shape data's type allows, then repeats the lookup
     * so that the same selection rules decide the result; it returns null when the data is no fill
     * at all.
     */
    private DecorationFormat ensureImageData() throws Exception {
        DecorationFormat current = getImageData();
        if (current != null) {
            return current;
        }

        BlipFill blipFill = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(shape.getShapeData(), BlipFill.class);
        if (blipFill != null) {
            blipFill.setPictureData(new DecorationFormat());
        }

        AbstractShapeFill shapeFill = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(shape.getShapeData(), AbstractShapeFill.class);
        if (shapeFill != null) {
            shapeFill.setFillFormat(new DecorationFormat());
        }
        return getImageData();
    }

    private ShapeBase shape;
}
