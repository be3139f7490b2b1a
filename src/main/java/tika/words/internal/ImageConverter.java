/*
 * Turns image bytes into a format that isSupportedType accepts, which is false here unless a
 * subclass overrides it. convertBytes returns input already in a supported type, otherwise decodes
 * and re-encodes it, swapping in fallback bytes whenever decoding or conversion throws.
 * convertImage keeps supported types, saves type 9 as type 6 when that is allowed, and otherwise
 * writes JPEG at the configured quality, logging each substitution.
 */
package tika.words.internal;

public abstract class ImageConverter
{
	protected ImageConverter(int quality, TextPrinter logger, int logSource)
	{
		this.quality = quality;
		this.logger = logger;
		this.logSource = logSource;
	}

	/** 
	 如果生成的格式不是转换后的格式，则将给定的原始字节数组转换成新的字节数组。
	 
	 @param value 要转换的原始字节数组。
	 @return 转换字节数组。
	*/
	final byte[] convertBytes(byte[] value) throws Exception
	{
		while (! isAlreadyTarget(value))
		{
			Bitmap image;
			try
			{
				image = new Bitmap(value);
				try
				{
					return convertImage(image);
				}
				finally
				{
					image.dispose();
				}
			}
			catch (Exception ex)
			{
			}

			// Any failure above is swallowed and the loop retries with the fallback image bytes,
			// which are checked for the target type just like the input.
			value = EndRecordLocator.getFallbackImageBytes();
		}
		return value;
	}

	/** 
	 将图像转换为可使用的格式。
	 
	 @param image 要转换的图像。
	 @return 转换后的图像。
	*/
	final byte[] convertImage(Bitmap image) throws Exception
	{
		ByteBuffer2 buffer = new ByteBuffer2();

		if (isSupportedType(image.getImageType()))
		{
			image.save(buffer, image.getImageType());
		}
		// GIF 不受支持时转换为 PNG
		else if (image.getImageType() == 9 && isSupportedType(6))
		{
			image.save(buffer, 6);
			logger.printText(2, logSource, "GIF images are not supported, image converted to PNG");
		}
		else
		{
			image.saveAsJpeg(buffer, quality);
			String imageFormat = image.getImageType() == 0 ? "Unknown" : FormatConverter.getImageTypeName(image.getImageType());
			logger.printFormatted(2, logSource, "{0} images are not supported, image converted to JPEG", imageFormat);
		}

		return CollectionUtil.toByteArray(buffer);
	}

	final byte[] cropImage(byte[] rawValue, CropBox crop) throws Exception
	{
		byte[] value = rawValue;
		try
		{
			// Crops only when some edge fraction is positive; on any error the message is logged
			// and the uncropped input bytes are returned.
			if (crop != null && crop.hasCrop())
			{
				Bitmap image = crop.cropImage(value);
				try
				{
					value = convertImage(image);
				}
				finally
				{
					if (image != null)
					{
						image.dispose();
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.printText(2, logSource, MessageFormatter.format("Image cannot be cropped because: {0}", e.getMessage()));
		}

		return value;
	}

	boolean isAlreadyTarget(byte[] value) throws Exception
	{
		return isSupportedType(EndRecordLocator.detectImageType(value));
	}

	boolean isSupportedType(int type)
	{
		return false;
	}

	private int quality = 95;
	private TextPrinter logger;
	private int logSource;
}
