package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ImageCrop;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StreamUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;

/// <summary>
/// Represents the image data of an InlineShape or Shape node.
/// </summary>
/// <remarks>
/// If the shape has an image, see <see cref="ImageData.HasImage"/> and <see cref="ImageData.ImageBytes"/> properties to get the image data.
/// To save the image data to a stream, a file or a BitmapImage, use <see cref="ImageData.Save(Stream)"/>, <see cref="ImageData.Save(string)"/>
/// or <see cref="ImageData.ToImage()"/> methods respectively.
/// </remarks>
public class ImageData implements BorderAttributeHost {
    /**
     * The image store is chosen once here and kept for the life of this object.
     */
    ImageData(ShapeBase parent, Document doc) {
        mShapeParent = parent;

        // Markup language 1 backs the store with ShapeImageData; every other value uses
        // ShapeImageBridge.
        if (parent.getMarkupLanguage() == 1)
            mImageStore = new ShapeImage(doc, new ShapeImageData(parent), new SvgByteRenderer());
        else
            mImageStore = new ShapeImage(doc, new ShapeImageBridge(parent), new SvgByteRenderer());
    }

    public void setImage(BufferedImage image) throws Exception {
		mImageStore.setImage(image);
	}

	public void setImage(InputStream stream) throws Exception {
        // The stream goes through the same buffer path as setImageBuffer, so both setters share
        // one code path.
        InputSource buffer = InputSource.fromStream(stream);
        setImageBuffer(buffer);
	}

    final void setImageBuffer(InputSource buffer) throws Exception {
        mImageStore.setImageStream(buffer);
    }

    public void setImage(String fileName) throws Exception {
		mImageStore.setImage(fileName);
	}

	public BufferedImage toImage() throws Exception {
		return Bitmap.toBufferedImage(mImageStore.openImageStream());
	}

	public InputStream toStream() throws Exception {
		return InputSource.toInputStream(mImageStore.openImageStream());
	}

	public byte[] toByteArray() throws Exception {
		return mImageStore.toByteArray();
	}

	public void save(OutputStream stream) throws Exception {
		// Write into memory first, then copy to the caller's stream.
		ByteBuffer2 buffer = new ByteBuffer2();
		writeTo(buffer);
		// Rewind after writing; otherwise the copy would start at the end of the buffer and write
		// nothing.
		buffer.setPosition(0L);

		StreamUtil.copy(buffer, stream);
	}

    private void writeTo(InputSource stream) throws Exception {
        mImageStore.writeImageTo(stream);
    }

    public void save(String fileName) throws Exception {
		mImageStore.save(fileName);
	}

	/**
     * 返回包含图像数据的字节数组。
     */
    public byte[] getImageBytes() throws Exception {
        return mImageStore.getImageBytes();
    }

    /**
     * 设置图像数据字节数组。
     */
    public void setImageBytes(byte[] value) throws Exception {
        mImageStore.setImageBytes(value);
    }

    public boolean hasImage() throws Exception {
        return mImageStore.hasImage();
    }

    /**
     * 获取图像的大小。
     */
    public ImageSize getImageSize() throws Exception {
        return mImageStore.getImageSize();
    }

    /**
     * Returns the format of the image data.
     */
    public int getImageType() throws Exception {
        return FileFormatUtil.toLoadFormatCode(mImageStore.getImageType());
    }

    final boolean matchesImageBytes(byte[] imageBytes) throws Exception {
        return mImageStore.trySetImageBytes(imageBytes);
    }

    /**
     * 获取一个值，该值指示是否使用 <see cref="ImageData.SourceFullName"/> 指定链接到当前文档中的图像。
     */
    public boolean isLink() throws Exception {
        return mImageStore.isLink();
    }

    /**
     * 获取一个值，该值指示当前文档中的图像数据是否为
     * 链接指向 <see cref="ImageData.SourceFullName"/>，而不是存储在本地，在当前文档中。
     */
    public boolean isLinkOnly() throws Exception {
        return mImageStore.isLinkOnly();
    }

    /**
     * 获取链接图像的完全限定位置和文件名。
     */
    public String getSourceFullName() throws Exception {
        return mImageStore.getSourceFullName();
    }

    /**
     * 设置链接图像的完全限定位置和文件名。
     */
    public void setSourceFullName(String value) throws Exception {
        mImageStore.setSourceFullName(value);
    }

    /**
     * 获取此图像的标题。
     */
    public String getTitle() {
        // Shape attribute 4103 holds the title; setTitle writes the same key.
        return (String) getShapeAttr(4103);
    }

    /**
     * Sets the title of the image.
     */
    public void setTitle(String value) {
        // A null title is rejected, so clearing needs an empty string.
        NodeUtils.checkNotNull((Object) value, "value");
        putShapeAttr(4103, value);
    }

    /**
     * Gets the top cropping of the image.
     */
    public double getCropTop() {
        // Crop values live on the shape's layout delegate, not in the image store.
        return mShapeParent.getLayoutDelegate().getCropTop();
    }

    /**
     * Sets the top cropping of the image.
     */
    public void setCropTop(double value) {
        mShapeParent.getLayoutDelegate().setCropTop(value);
    }

    /**
     * Gets the bottom cropping of the image.
     */
    public double getCropBottom() {
        return mShapeParent.getLayoutDelegate().getCropBottom();
    }

    /**
     * Sets the bottom cropping of the image.
     */
    public void setCropBottom(double value) {
        mShapeParent.getLayoutDelegate().setCropBottom(value);
    }

    /**
     * Gets the left cropping of the image.
     */
    public double getCropLeft() {
        return mShapeParent.getLayoutDelegate().getCropLeft();
    }

    /**
     *  Sets the left cropping of the image.
     */
    public void setCropLeft(double value) {
        mShapeParent.getLayoutDelegate().setCropLeft(value);
    }

    /**
     * Gets the right cropping of the image.
     */
    public double getCropRight() {
        return mShapeParent.getLayoutDelegate().getCropRight();
    }

    /**
     * Sets the right cropping of the image.
     */
    public void setCropRight(double value) {
        mShapeParent.getLayoutDelegate().setCropRight(value);
    }

    /// <summary>
    /// Gets the image cropping values (left, right, top, bottom).
    /// </summary>
    final ImageCrop getCropRect() {
        // ImageCrop takes left, right, top, bottom, not the top-first order of the getters below.
        return new ImageCrop(getCropLeft(), getCropRight(), getCropTop(), getCropBottom());
    }

    /**
     * Returns the borders of the image.
     */
    public BorderCollection getBorders() {
        // Created on first use and cached; later calls return the same instance.
        if (mBorders == null)
            mBorders = new BorderCollection(this);

        return mBorders;
    }

    /**
     * 获取透明色。
     */
    public Color getChromaKey() {
        return fetchChromaKey().toColor();
    }

    /**
     * 设置要删除图片以使其透明的自定义颜色。
     */
    public void setChromaKey(Color value) {
        storeChromaKey(Color2.fromColor(value));
    }

    final Color2 fetchChromaKey() {
        // Shape attribute 263 holds the chroma key; hasChromaKey tests the same key.
        return (Color2) getShapeAttr(263);
    }

    private void storeChromaKey(Color2 value) {
        putShapeAttr(263, value);
    }

    public double getBrightness() {
        // Brightness and contrast are stored on the layout delegate; setters accept only 0 to 1
        // inclusive.
        return mShapeParent.getLayoutDelegate().getBrightness();
    }

    /**
     * value double [0..1] value
     */
    public void setBrightness(double value) {
        if (value < 0 || value > 1)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

        mShapeParent.getLayoutDelegate().setBrightness(value);
    }

    public double getContrast() {
        return mShapeParent.getLayoutDelegate().getContrast();
    }

    /**
     * value: double [0..1] value
     */
    public void setContrast(double value) {
        if (value < 0 || value > 1)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

        mShapeParent.getLayoutDelegate().setContrast(value);
    }

    public boolean getBiLevel() {
        return mShapeParent.getLayoutDelegate().getBiLevel();
    }

    public void setBiLevel(boolean value) {
        mShapeParent.getLayoutDelegate().setBiLevel(value);
    }

    public boolean getGrayScale() {
        return mShapeParent.getLayoutDelegate().getGrayScale();
    }

    public void setGrayScale(boolean value) {
        mShapeParent.getLayoutDelegate().setGrayScale(value);
    }

    /**
     * Maps the range -0.5..0.5 onto 0..1, for example -0.2 becomes 0.3; values outside throw.
     */
    static double fromEscherBrightness(double value) {
        if (value < -0.5 || value > 0.5) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" +
                    "Parameter name: escherBrightness");
        }
        return value + 0.5;
    }

    /**
     * Inverse of fromEscherBrightness: 0.3 becomes -0.2; only 0 to 1 is accepted.
     */
    static double percentToCentered(double percent) {
        if (percent < 0 || percent > 1) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" +
                    "Parameter name: percent");
        }
        return percent - 0.5;
    }

    /**
     * Up to 1 the value is halved (0.8 gives 0.4); above 1, (p - 0.5) / p is used (2 gives 0.75).
     * Both branches give 0.5 at 1.
     */
    static double percentToHalfScale(double percent) {
        if (percent <= 1)
            return percent * 0.5;

        return (percent - 0.5) / percent;
    }

    /**
     * Roughly the inverse of percentToHalfScale: up to 0.5 the value doubles (0.4 gives 0.8);
     * above, 0.5 / (1 - p) (0.75 gives 2).
     */
    static double percentToDoubleScale(double percent) {
        if (percent < 0 || percent > 1) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" +
                    "Parameter name: percent");
        }
        if (percent <= 0.5)
            return percent * 2;
        if (percent < 1)
            return 0.5 / (1 - percent);
        // At exactly 1 the formula would divide by zero, so the largest double is returned
        // instead.
        return Double.MAX_VALUE;
    }

    /**
     * The image as stored: the embedded bytes, or else the linked image or the no-image picture.
     */
    final byte[] getRawImageBytes() throws Exception {
        return mImageStore.toByteArray();
    }

    /**
     * Converts image bytes of a format that must be converted before use, for a page of the given
     * size, into the given content type.
     */
    final byte[] encodeImageBytes(byte[] rawData, SizeF pageSize, int contentType) throws Exception {
        return mImageStore.convert(rawData, pageSize, contentType);
    }

    /**
     * Loads the image from the linked source, or gives null when there is none.
     */
    final byte[] loadImageFromSource() throws Exception {
        return mImageStore.loadImageFromSource();
    }

    /**
     * True when the embedded image has transparent or translucent pixels.
     */
    final boolean hasTransparency() throws Exception {
        return com.drarorel.tika.asp.words.internal.ImageUtils.hasTransparency(getImageBytes());
    }

    final boolean hasChromaKey() {
        // Looks only at the direct attribute, not an inherited one, so an inherited chroma key
        // reads as absent.
        return mShapeParent.getDirectShapeAttr(263) != null;
    }

    final boolean hasValidImage() throws Exception {
        return mImageStore.hasImageBytes();
    }

    final int getRawImageFormat() throws Exception {
        return mImageStore.getImageType();
    }

    private Object getShapeAttr(int key) {
        return mShapeParent.fetchShapeAttr(key);
    }

    private void putShapeAttr(int key, Object value) {
        mShapeParent.setShapeAttr(key, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectBorderAttr(int key) {
        // Border attributes are stored as shape attributes; this reads only the shape's own value.
        return mShapeParent.getDirectShapeAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedBorderAttr(int key) {
        return mShapeParent.fetchInheritedShapeAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setBorderAttr(int key, Object value) {
        // Border writes go to the shape attribute store under the given key.
        putShapeAttr(key, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public com.drarorel.tika.asp.words.internal.ChangeMap<Integer, Integer> getPossibleBorderKeys() {
        return possibleBorderKeys;
    }

    /**
     * One map shared by every ImageData and returned as is, so changes through
     * getPossibleBorderKeys affect all instances.
     */
    private static com.drarorel.tika.asp.words.internal.ChangeMap<Integer, Integer> possibleBorderKeys =
            new com.drarorel.tika.asp.words.internal.ChangeMap<Integer, Integer>();

    static {
        // Each border index maps to the shape attribute key that stores that border.
        possibleBorderKeys.put(3, 4106);
        possibleBorderKeys.put(1, 4107);
        possibleBorderKeys.put(0, 4108);
        possibleBorderKeys.put(2, 4109);
    }

    private ShapeBase mShapeParent;
    private BorderCollection mBorders;
    private ShapeImage mImageStore;
}
