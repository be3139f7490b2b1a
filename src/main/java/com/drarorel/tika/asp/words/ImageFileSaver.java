package com.drarorel.tika.asp.words;

/**
 * An object that saves images to files and generates href links to them for
 * the generated HTML.
 */
final class ImageFileSaver extends ResourceLocator
{
	/**
	 * Creates a saver that optionally reports saved images to a callback.
	 */
	ImageFileSaver(String fileName, PartList source, String agentName,
			String directory, String hrefRoot, boolean useTargetMachineFont,
			IImageSavingCallback callback) throws Exception
	{
		super(fileName, source, agentName, directory, hrefRoot, false,
				useTargetMachineFont);

		callback_ = callback;
	}

	/**
	 * Saves the specified image to a file based on the specified parameters.
	 */
	final String saveImage(ShapeBase shape, byte[] imageBytes, int offset,
			int count, int formatVersion, boolean isImageAvailable)
			throws Exception
	{
		// The default name is built before the callback runs. Each call advances the counter even
		// when the callback renames the file.
		String fileName = buildImageName(com.drarorel.tika.asp.words.internal.ImageTypes
				.toExtension(formatVersion));
		String filePath = combinePath(fileName);
		OutputHolder streamInfo = null;

		// If the user uses the event and wants to save the file himself.
		if (callback_ != null)
		{
			ImageSavingArgs saveArgs = new ImageSavingArgs(shape,
					isImageAvailable, fileName);
			callback_.imageSaving(saveArgs);
			// The callback's name replaces the default, and the path is rebuilt from it.
			fileName = saveArgs.getImageFileName();
			filePath = combinePath(fileName);

			if (saveArgs.hasImageStream())
				streamInfo = saveArgs.createStreamSavingInfo();
		}

		// Exactly one target receives the bytes: the part list if there is one, even when the
		// callback supplied a stream; otherwise the callback's stream; otherwise a file in the
		// folder.
		if (getSource() != null)
		{
			String extension = com.drarorel.tika.asp.words.internal.PathUtil
					.getExtension(fileName);
			com.drarorel.tika.asp.words.internal.MessageFormatter.verify(extension,
					fileName);
			getSource().addPart(
					new ByteArrayPart(com.drarorel.tika.asp.words.internal.ImageTypes
							.getContentType(formatVersion), fileName, imageBytes,
							offset, count));
		}
		else if (streamInfo != null)
		{
			com.drarorel.tika.asp.words.internal.InputSource stream = streamInfo
					.getOrCreateStore();
			stream.write(imageBytes, offset, count);
		}
		else
		{
			ensureFolderExists();

			com.drarorel.tika.asp.words.internal.FileDictionarySource fileStream = com.drarorel.tika.asp.words.internal.NodeUtils
					.createFile(filePath);
			try
			{
				fileStream.write(imageBytes, offset, count);
			}
			finally
			{
				fileStream.close();
			}
		}

		// The stream is flushed whenever the callback supplied one, including when the bytes went
		// to the part list.
		if (streamInfo != null)
			streamInfo.flushToStream();

		// The reference is resolved from the path even when the bytes went to a part or a stream.
		return resolvePath(filePath);
	}

	/*
	 * Raises the image saving callback for the specified shape.
	 */
	final void notifySaving(ShapeBase shape, int formatVersion,
			boolean isImageAvailable) throws Exception
	{
		// This lets the callback see an image without any bytes being written here, and it uses up
		// an image number.
		if (callback_ == null)
			return;

		String fileName = buildImageName(com.drarorel.tika.asp.words.internal.ImageTypes
				.toExtension(formatVersion));
		ImageSavingArgs saveArgs = new ImageSavingArgs(shape, isImageAvailable,
				fileName);
		callback_.imageSaving(saveArgs);
		if (saveArgs.hasImageStream())
		{
			OutputHolder info = saveArgs.createStreamSavingInfo();
			info.flushToStream();
		}
	}

	private String buildImageName(String extension)
	{
		// The counter is incremented first, so numbering starts at 1. With a part list, the third
		// name is image.3 followed by the extension.
		imageCount_++;
		return com.drarorel.tika.asp.words.internal.MessageFormatter.format(
				"{0}.{1}.{2}",
				new Object[]
				{ getSource() != null ? "image" : getAgentName(),
						com.drarorel.tika.asp.words.internal.IntParser
								.toText(imageCount_), extension });
	}

	private IImageSavingCallback callback_;
	private int imageCount_;
}
