/*
 * Carries the data for merging one image field: the base merge arguments plus settable slots for a
 * file name, an image stream, a bitmap, a shape and the wanted width and height. The constructor
 * fills the base fields and the two dimensions, while the other slots start null until their
 * public setters are called. The stream is kept as an InputSource, converted from an InputStream
 * when set and back to one on each get.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;

import java.awt.image.BufferedImage;
import java.io.InputStream;

/**
 * 提供合并图像字段时使用的数据。
 */
public class ImageFieldMergingArgs extends FieldMergingArgsBase {
    ImageFieldMergingArgs(Document document, String tableName, int recordIndex, FieldMergeField field,
                          String fieldName, String documentFieldName, Object fieldValue, MergeFieldImageDimension imageWidth,
                          MergeFieldImageDimension imageHeight) {
        super(document, tableName, recordIndex, field, fieldName, documentFieldName, fieldValue);
        // Both dimensions go through the plain setters, so the fields hold exactly the passed
        // objects, null included.
        setImageWidth(imageWidth);
        setImageHeight(imageHeight);
    }

    /**
     * 获取或设置图像文件名。
     */
    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String value) {
        imageFileName = value;
    }

    private String imageFileName;

    /**
     * Package-level access to the stored InputSource itself, without the InputStream conversion
     * that getImageStream performs.
     */
    final com.drarorel.tika.asp.words.internal.InputSource getImageBuffer() {
        return imageBuffer;
    }

    /**
     * 获取或设置包含图像数据的流。
     */
    public InputStream getImageStream() {
        return InputSource.toInputStream(imageBuffer);
    }

    public void setImageStream(InputStream value) throws Exception {
        // Replaces any earlier stream; the given InputStream is converted to an InputSource here.
        imageBuffer = InputSource.fromInputStream(value);
    }

    private com.drarorel.tika.asp.words.internal.InputSource imageBuffer;

    /**
     * 获取或设置图像字段使用的位图。
     */
    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage value) {
        image = value;
    }

    private BufferedImage image;

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape value) {
        shape = value;
    }

    private Shape shape;

    /**
     * 获取或设置所需的宽度图像。
     */
    public MergeFieldImageDimension getImageWidth() {
        return imageWidthDimension;
    }

    public void setImageWidth(MergeFieldImageDimension value) {
        imageWidthDimension = value;
    }

    private MergeFieldImageDimension imageWidthDimension;

    /**
     * 获取或设置所需的图像的高度。
     */
    public MergeFieldImageDimension getImageHeight() {
        return imageHeightDimension;
    }

    public void setImageHeight(MergeFieldImageDimension value) {
        imageHeightDimension = value;
    }

    private MergeFieldImageDimension imageHeightDimension;
}
