/*
 * Saves an image's bytes and returns a URI for it, sending the bytes to one of three places: an
 * entry added to the owner collection, a stream supplied by the callback, or a file written at the
 * resolved path. Each save first builds a numbered name, then lets the callback rename the image
 * or supply a stream. notifyImageSaving runs the same naming and callback but writes no bytes.
 * Both methods advance the one image counter, so names are numbered across every call on an
 * instance.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FileStream;
import tika.words.internal.FormatConverter;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.OutputSink;
import tika.words.internal.PathUtils;

// Image saving strategy that provides an event to custom save each image to an arbitrary storage.
final class CallbackImageSaver extends ResourcePath
{
	CallbackImageSaver(String fileName, ChildEntryList owner, String imageFolder, String resourceFolder, String resourceFolderAlias,
		boolean normalizeNameEnabled, IImageSavingCallback callback) throws Exception
	{
		super(fileName, owner, imageFolder, resourceFolder, resourceFolderAlias, false, normalizeNameEnabled);
		this.savingCallback = callback;
	}

	/**
	 * Writes length bytes of imageBytes starting at offset. blockSize chooses the extension and,
	 * for owner entries, the content type. The owner check comes before the callback stream, so
	 * when an owner exists the bytes go only to the owner collection.
	 */
	final String saveImage(ShapeBase node, byte[] imageBytes, int offset, int length, int blockSize, boolean isImageAvailable) throws Exception
	{
		String baseExtension = FormatConverter.getExtension(blockSize);

		String imgFileName = nextImageName(baseExtension);
		String imgAbsPath = resolvePath(imgFileName);

		StreamTarget steamTarget = null;
		if (savingCallback != null)
		{
			ImageSavingArgs args = new ImageSavingArgs(node, isImageAvailable, imgFileName);
			savingCallback.imageSaving(args);

			// Use final FileName path. It may have been changed by user.
			imgFileName = args.getImageFileName();
			imgAbsPath = resolvePath(imgFileName);
			if (args.hasImageStream())
				steamTarget = args.createStreamHolder();
		}

		if (getOwner() != null)
		{
			// Save image entry to the ownership collection.
			MessageFormatter.validateName(PathUtils.getDirectory(imgFileName), imgFileName);
			String contentType = FormatConverter.getContentType(blockSize);
			getOwner().add(new ByteArraySource(contentType, imgFileName, imageBytes, offset, length));
		}
		else if (steamTarget != null)
		{
			OutputSink stream = steamTarget.getTarget();
			stream.write(imageBytes, offset, length);
		}
		else
		{
			// Direct file storage.
			validate();

			FileStream stream = CollectionUtil.createFile(imgAbsPath);
			try
			{
				stream.write(imageBytes, offset, length);
			}
			finally
			{
				stream.close();
			}
		}

		// This finish runs for any callback stream, including when the owner branch took the
		// bytes.
		if (steamTarget != null)
			steamTarget.finish();

		return resolveUri(imgAbsPath);
	}

	
	// Notify that an image is about to be saved.
	final void notifyImageSaving(ShapeBase node, int blockSize, boolean isImageAvailable) throws Exception
	{
		// Nothing to do without a callback.
		if (savingCallback == null)
			return;

		String baseExtension = FormatConverter.getExtension(blockSize);
		String imgFileName = nextImageName(baseExtension);

		ImageSavingArgs args = new ImageSavingArgs(node, isImageAvailable, imgFileName);
		savingCallback.imageSaving(args);

		if (args.hasImageStream())
		{
			StreamTarget target = args.createStreamHolder();
			target.finish();
		}
	}

	private String nextImageName(String baseExtension)
	{
		// The counter is raised before formatting, so the first name carries 1.
		imageCounter++;
		// For example, the third image saved with an owner is named image.3 followed by a dot and
		// the extension; without an owner the display name replaces image.
		String prefix = getOwner() != null ? "image" : getDisplayName();

		Object[] args = { prefix, NumberParser.formatInt(imageCounter), baseExtension};
		return MessageFormatter.format("{0}.{1}.{2}", args);
	}

	private IImageSavingCallback savingCallback;
	private int imageCounter;
}
