/*
 * Builds the result of a picture field: a single image shape whose size comes from the image data
 * and is shrunk to fit paragraph frame settings, a fixed-width table cell and the page text area.
 * The field itself is cast to LinkedSourceOptions for the file name and the linked flag. Image
 * bytes are stored in the shape only when the picture is not linked. A missing name, or an
 * unreadable image for an unlinked picture, produces an error TextField instead.
 */
package tika.words;

final class PictureFieldHandler {
    static FieldUpdater3 loadPicture(Field field) throws Exception {
        PictureFieldHandler loader = new PictureFieldHandler(field, (LinkedSourceOptions)field);
        return loader.buildPicture();
    }

    private PictureFieldHandler(Field field, LinkedSourceOptions options) {
        sourceField = field;
        this.options = options;
    }

    private FieldUpdater3 buildPicture() throws Exception {
        if (!tika.words.internal.StringUtil.hasText(options.getSourceFullName())) {
            return new TextField(sourceField, "Error! Filename not specified.");
        }

        // The shape starts at 216 by 216. That size remains when no bytes can be fetched for a
        // linked picture.
        Shape shape = new Shape(sourceField.getStart().getDocument(), 75);
        shape.setWidthRaw(216.0D);
        shape.setHeightRaw(216.0D);
        shape.setWrapType(0);
        shape.getImageData().setSourceFullName(options.getSourceFullName());

        byte[] imageBytes = shape.getImageData().fetchImageBytes();
        if (imageBytes != null) {
            Size imageSize = readImageSize(imageBytes);
            shape.setWidthRaw(imageSize.getWidth());
            shape.setHeightRaw(imageSize.getHeight());

            if (!options.isLinked()) {
                shape.getImageData().setImageBytes(imageBytes);
            }
        }
        else if (!options.isLinked()) {
            return new TextField(sourceField, "Error! Filename not specified.");
        }

        // The result is a range holding just the one shape.
        return new ResultField(sourceField, new RangeCursorProvider(new NodeRange2(shape, shape)));
    }

    private Size readImageSize(byte[] imageBytes) throws Exception {
        // The dimensions are read from the image data in points before they are fitted.
        tika.words.internal.ImageParams imageParams = tika.words.internal.EndRecordLocator.readImageParams(imageBytes);
        Size imageSizeInPoints = new Size(imageParams.getWidthPoints(), imageParams.getHeightPoints());
        return fitToPage(imageSizeInPoints);
    }

    private Size fitToPage(Size imageSize) {
        // Fitting goes from frame and indent, to table cell, to page. Each step only shrinks,
        // keeping the aspect ratio.
        return fitToPageSize(fitToCellWidth(fitToIndent(imageSize)));
    }

    /**
     * Without indent attributes the size passes through unchanged. Attribute 1310 selects
     * applyWrapScale, and applyIndentScale is used otherwise.
     */
    private Size fitToIndent(Size imageSize) {
        Paragraph paragraph = sourceField.getStart().getParentParagraph();
        ParagraphProperties2 pp = paragraph.getParagraphProperties();
        if (!pp.hasIndentAttrs())
            return imageSize;
        ParagraphProperties2 pd = pp;
        if (pp.hasAttr(1310))
            return applyWrapScale(paragraph.getParagraphFormat(), imageSize);
        return applyIndentScale(paragraph.getParagraphFormat(), imageSize);
    }

    /**
     * Rule 1 fits both the frame width and the frame height, while rules 0 and 2 fit only the
     * width. Any other value throws.
     */
    private static Size applyWrapScale(ParagraphFormat format, Size imageSize) {
        switch (format.getFrameHeightRule()) {
            case 1:
                return scaleBetweenIndents(format, imageSize);
            case 0:
            case 2:
                return scaleToRightIndent(format, imageSize);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Rule 1 limits the height to the frame height, while rules 0 and 2 leave the size alone. Any
     * other value throws.
     */
    private static Size applyIndentScale(ParagraphFormat format, Size imageSize) {
        switch (format.getFrameHeightRule()) {
            case 1:
                return scaleToLeftIndent(format, imageSize);
            case 0:
            case 2:
                return imageSize;
        }
        throw new IllegalArgumentException();
    }

    private static Size scaleBetweenIndents(ParagraphFormat format, Size imageSize) {
        return scaleToBox(imageSize, format.getFrameWidth(), format.getFrameHeight());
    }

    private static Size scaleToRightIndent(ParagraphFormat format, Size imageSize) {
        return scaleToWidth(imageSize, format.getFrameWidth());
    }

    private static Size scaleToLeftIndent(ParagraphFormat format, Size imageSize) {
        return scaleToHeight(imageSize, format.getFrameHeight());
    }

    /**
     * Applies only inside a cell of a table that does not auto-fit. The limit is the cell width
     * minus both paddings: 200 - 5 - 5 = 190, so a 380 by 100 image scales by 0.5 to 190 by 50.
     */
    private Size fitToCellWidth(Size imageSize) {
        Cell cell = sourceField.getStart().getParentParagraph().getParentCell();
        if (cell == null)
            return imageSize;
        Table table = cell.getParentRow().getParentTable();
        if (table.getAllowAutoFit())
            return imageSize;
        CellFormat format = cell.getCellFormat();
        return scaleToWidth(imageSize, format.getWidth() - format.getLeftPadding() - format.getRightPadding());
    }

    private Size fitToPageSize(Size imageSize) {
        Section section = (Section)sourceField.getStart().getAncestor(2);
        return scaleToBox(imageSize, section.getPageSetup().getTextAreaWidth(), section.getPageSetup().getTextAreaHeight());
    }

    /**
     * Sizes strictly below the limit pass unchanged. A size equal to or above it is scaled so the
     * height matches the limit exactly.
     */
    private static Size scaleToHeight(Size imageSize, double height) {
        return (imageSize.getHeight() < height) ? imageSize : imageSize.scale(height / imageSize.getHeight());
    }

    private static Size scaleToWidth(Size imageSize, double width) {
        return (imageSize.getWidth() < width) ? imageSize : imageSize.scale(width / imageSize.getWidth());
    }

    /**
     * The smaller ratio is used so that both sides fit. For example, 600 by 300 into a 450 by 600
     * box gives min(0.75, 2) = 0.75, which yields 450 by 225.
     */
    private static Size scaleToBox(Size imageSize, double width, double height) {
        return (imageSize.getWidth() < width && imageSize.getHeight() < height) ? imageSize :
                imageSize.scale(Math.min(width / imageSize.getWidth(), height / imageSize.getHeight()));
    }

    /**
     * An immutable width and height pair. scale returns a new instance and leaves the original
     * unchanged.
     */
    static final class Size {
        public Size(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public final double getWidth() {
            return this.width;
        }

        public final double getHeight() {
            return this.height;
        }

        public final Size scale(double factor) {
            return new Size(this.width * factor, this.height * factor);
        }

        private double width;

        private double height;
    }

    private Field sourceField;

    private LinkedSourceOptions options;
}
