package tika.words;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import tika.words.internal.AttributeKeyMap;
import tika.words.internal.Bitmap;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.CropBox;
import tika.words.internal.OutputSink;

/**
 Encapsulates image data and image properties of the shape.
*/

public class ImageData implements BorderAttributes
{
	private ShapeBase shape;

	private BorderCollection borders;
	private ShapeImage imageHolder;
	/**
	 * Shared by all instances and filled once in the static block below.
	 */
	private static AttributeKeyMap<Integer, Integer> possibleBorderKeys = new AttributeKeyMap<Integer, Integer>();

	// Border type -> shape attribute key
	static
	{
		possibleBorderKeys.put(3, 4106);
		possibleBorderKeys.put(1, 4107);
		possibleBorderKeys.put(0, 4108);
		possibleBorderKeys.put(2, 4109);
	}

	ImageData(ShapeBase parent, Document doc)
	{
		shape = parent;

		// Markup language 1 selects a different image accessor; every other value uses
		// ShapeImageAccessor.
		if (parent.getMarkupLanguage() == 1)
			imageHolder = new ShapeImage(doc, new ShapeImageData(shape), new SvgConverter());
		else
			imageHolder = new ShapeImage(doc, new ShapeImageAccessor(shape), new SvgConverter());
	}

	/** 
	 Sets the image that should be shown in the shape.
	*/
	public void setImage(BufferedImage image) throws Exception
	{
		imageHolder.setImage(image);
	}

	/** 
	 Sets the image that should be shown in the shape.
	*/
	public void setImage(InputStream stream) throws Exception
	{
		// Reads the whole stream into memory before storing it.
		setImageData(CharUtils.readStream(stream));
	}
	/** 
	 Sets the image that should be shown in the shape.
	*/
	final void setImageData(OutputSink data) throws Exception
	{
		imageHolder.setImageStream(data);
	}

	/** 
	 Sets the name of the image file or URI used to display the image in the shape.
	*/
	public void setImage(String fileName) throws Exception
	{
		imageHolder.setImage(fileName);
	}

	/**
	 Returns BufferedImage object representing the image.
	 */
	public BufferedImage toImage() throws Exception 
	{
		return Bitmap.toImage(imageHolder.openImageStream());
	}

	/**
	 Returns a stream containing the raw image data.
	 */
	public InputStream toStream() throws Exception 
	{
		return OutputSink.toInputStream(imageHolder.openImageStream());
	}
	/**
	 Returns the image file content bytes.
	 */
	public byte[] toByteArray() throws Exception
	{
		return imageHolder.toByteArray();
	}
	/**
	Saves the image to a stream.
	*/
	public void save(OutputStream stream) throws Exception
	{
		ByteBuffer2 buffer = new ByteBuffer2();
		// Writes into an in-memory buffer first.
		writeTo(buffer);
		// Rewinds to the start, otherwise the copy would begin at the end and write nothing.
		buffer.seek(0L);  
		CharUtils.copyStream(buffer, stream);
	}
	private void writeTo(OutputSink output) throws Exception 
	{
		imageHolder.saveToStream(output);
	}
	/**
	 Saves the image to a file.
	 */
	public void save(String fileName) throws Exception
	{
		imageHolder.save(fileName);
	}

	/**
	 Returns array of bytes in the format it is stored in document.
	 */
	public byte[] getImageBytes() throws Exception
	{
		return imageHolder.getImageBytes();
	}

	/**
	 Sets the image data in the format it is stored in document.
	 */
	public void setImageBytes(byte[] value) throws Exception
	{
		imageHolder.setImageBytes(value);
	}

	/**
	 Returns true if the shape has actual image.
	 */
	public boolean hasImage() throws Exception
	{
		return imageHolder.hasImage();
	}

	/**
	 Returns the image dimensions.
	 */
	public ImageSize getImageSize() throws Exception
	{
		return imageHolder.getImageSize();
	}

	/**
	 Returns a value that specifies the format of the image.
	 */
	public int getImageType() throws Exception
	{
		return FileFormatUtil.toImageType(imageHolder.getImageType());
	}

	final boolean checkImageBytes(byte[] value) throws Exception
	{
		return imageHolder.trySetImageBytes(value);
	}

	public boolean isLink() throws Exception
	{
		return imageHolder.isLink();
	}

	public boolean isLinkOnly() throws Exception
	{
		return imageHolder.isLinkOnly();
	}

	/**
	 Specifies the image URI of a linked image shape in a document.
	 */
	public String getSourceFullName() throws Exception
	{
		return imageHolder.getSourceFullName();
	}
	public void setSourceFullName(String value) throws Exception
	{
		imageHolder.setSourceFullName(value);
	}

	/// <summary>
	/// Title of the image.
	/// </summary>
	public String getTitle()
	{
		return (String)getShapeAttr(4103);
	}
	public void setTitle(String value)
	{
		// A null title is rejected; an empty string is allowed.
		CollectionUtil.checkNotNull(value, "value");
		setShapeAttr(4103, value);
	}

	/** 
	 Gets the amount by which this shape's image should be cropped at the top.
	*/
	public double getCropTop()
	{
		return shape.getShapeProps().getCropTop();
	}
	public void setCropTop(double value)
	{
		shape.getShapeProps().setCropTop(value);
	}

	public double getCropBottom()
	{
		return shape.getShapeProps().getCropBottom();
	}
	public void setCropBottom(double value)
	{
		shape.getShapeProps().setCropBottom(value);
	}

	public double getCropLeft()
	{
		return shape.getShapeProps().getCropLeft();
	}
	public void setCropLeft(double value)
	{
		shape.getShapeProps().setCropLeft(value);
	}

	public double getCropRight()
	{
		return shape.getShapeProps().getCropRight();
	}
	public void setCropRight(double value)
	{
		shape.getShapeProps().setCropRight(value);
	}

	/**
	 * The CropBox arguments go left, right, top, bottom, not the order of the getters above.
	 */
	final CropBox toCropRect()
	{
		return new CropBox(getCropLeft(), getCropRight(), getCropTop(), getCropBottom());
	}

	/** 
	 Gets the collection of border properties of the shape.
	*/
	public BorderCollection getBorders()
	{
		// Created on first use and then cached, so repeated calls return the same collection.
		if (borders == null)
			borders = new BorderCollection(this);

		return borders;
	}

	/** 
	 Gets or sets the color that should become transparent when rendering the shape image.
	*/
	public Color getChromaKey()
	{
		return getChromaKeyValue().toColor();
	}
	public void setChromaKey(Color value)
	{
		setChromaKeyValue(ColorValue.fromColor(value));
	}

	final ColorValue getChromaKeyValue()
	{
		return (ColorValue)getShapeAttr(263);
	}
	private void setChromaKeyValue(ColorValue colorValue)
	{
		setShapeAttr(263, colorValue);
	}

	/** 
	 Gets the brightness of this shape's image. The value must be from 0.0 to 1.0.
	*/
	public double getBrightness()
	{
		return shape.getShapeProps().getBrightness();
	}
	public void setBrightness(double value)
	{
		// Both ends are inclusive; the check runs before anything is stored.
		if (value < 0.0 || value > 1.0)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: value");

		shape.getShapeProps().setBrightness(value);
	}

	/** 
	 Gets the contrast of this shape's image. The value must be from 0.0 to 1.0.
	*/
	public double getContrast()
	{
		return shape.getShapeProps().getContrast();
	}
	public void setContrast(double value)
	{
		if (value < 0.0 || value > 1.0)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: value");

		shape.getShapeProps().setContrast(value);
	}

	/** 
	 Returns/sets whether the shape's image is rendered as bi-level.
	*/
	public boolean getBiLevel()
	{
		return shape.getShapeProps().getBiLevel();
	}
	public void setBiLevel(boolean value)
	{
		shape.getShapeProps().setBiLevel(value);
	}

	public boolean getGrayScale()
	{
		return shape.getShapeProps().getGrayScale();
	}
	public void setGrayScale(boolean value)
	{
		shape.getShapeProps().setGrayScale(value);
	}

	/**
	 * Maps [-0.5, 0.5] onto [0, 1]: -0.5 gives 0, 0 gives 0.5, 0.2 gives 0.7.
	 */
	static double fromEscherBrightness(double escherBrightness)
	{
		if (escherBrightness < -0.5 || escherBrightness > 0.5)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: escherBrightness");

		return escherBrightness + 0.5;
	}

	/**
	 * Inverse of fromEscherBrightness: 0.75 gives 0.25, 0 gives -0.5.
	 */
	static double toEscherBrightness(double percent)
	{
		if (percent < 0.0 || percent > 1.0)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: percent");

		return percent - 0.5;
	}

	/**
	 * No range check. Values up to 1 are halved (0.4 gives 0.2); above 1 the result nears 1 as the
	 * value grows (2 gives 0.75, 4 gives 0.875).
	 */
	static double fromEscherContrast(double escherContrast)
	{
		return escherContrast <= 1.0 ? (escherContrast / 2.0) : (escherContrast - 0.5) / escherContrast;
	}

	static double toEscherContrast(double percent)
	{
		if (percent < 0.0 || percent > 1.0)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: percent");

		// Inverse of fromEscherContrast: 0.25 gives 0.5 and 0.75 gives 2. Exactly 1.0 would divide
		// by zero, so it maps to Double.MAX_VALUE.
		return percent <= 0.5 ? (percent * 2.0) : percent < 1.0 ? (0.5 / (1.0 - percent)) : Double.MAX_VALUE;
	}

	final byte[] getRawImageBytes() throws Exception
	{
		return imageHolder.loadLinkedImage();
	}

	final byte[] convertImage(byte[] originalImageData, Dimensions imageSize, int saveFormat) throws Exception
	{
		return imageHolder.applyFilter(originalImageData, imageSize, saveFormat);
	}

	final boolean hasChromaKey()
	{
		// Checks only the direct attribute, while getChromaKeyValue also reads through
		// fetchShapeAttr.
		return shape.getDirectShapeAttr(263) != null;
	}

	final boolean isLinkedSource() throws Exception
	{
		return imageHolder.hasImageData();
	}

	final int getRawImageType() throws Exception
	{
		return imageHolder.getImageType();
	}

	private Object getShapeAttr(int key)
	{
		return shape.fetchShapeAttr(key);
	}
	private void setShapeAttr(int key, Object value)
	{
		shape.setShapeAttr(key, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectBorderAttr(int key)
	{
		// Border attributes are stored as shape attributes, so the border collection reads and
		// writes this shape.
		return shape.getDirectShapeAttr(key);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedBorderAttr(int key)
	{
		return shape.fetchInheritedShapeAttr(key);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setBorderAttr(int key, Object value)
	{
		setShapeAttr(key, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public AttributeKeyMap<Integer, Integer> getPossibleBorderKeys()
	{
		return possibleBorderKeys;
	}
}
