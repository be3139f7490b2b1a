/*
 * Inserts an image from the stored sink at the field end, between opening a handle on the field's
 * host and disposing it in finally. A null sink inserts nothing. After insertion the sink is
 * closed, and the shape is resized only when a width or height dimension is set, with each side
 * resolved from its dimension and the image's own size in points.
 */
package tika.words;

final class ImageField extends FieldResult {
    private tika.words.internal.OutputSink imageData;
    private MergeFieldImageDimension widthDimension;
    private MergeFieldImageDimension heightDimension;

    ImageField(Field field, tika.words.internal.OutputSink imageData, MergeFieldImageDimension widthDimension,
            MergeFieldImageDimension heightDimension) {
        super(field);
        this.imageData = imageData;
        this.widthDimension = widthDimension;
        this.heightDimension = heightDimension;
    }

    @Override
    final void apply() throws Exception {
        tika.words.internal.DisposableNode handle = getField().getHost().openHandle();

        try {
            DocumentBuilder builder;

            (builder = new DocumentBuilder(getDocument())).moveTo(getField().getEnd());
            if (imageData != null) {
                Shape shape = builder.insertImageFromStreamSimple(imageData);
                imageData.close();
                if (MergeFieldImageDimension.isSet(widthDimension) ||
                        MergeFieldImageDimension.isSet(heightDimension)) {
                    ImageSize imageSize = shape.getImageData().getImageSize();

                    shape.setSizeScaled(MergeFieldImageDimension.resolve(widthDimension, imageSize.getWidthPoints()), MergeFieldImageDimension.resolve(heightDimension, imageSize.getHeightPoints()));
                }
            }
        } finally {
            handle.dispose();
        }
    }
};
