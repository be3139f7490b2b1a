package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
	Allows to specify additional options when saving a document into the Markdown file format.
*/
public class MarkdownSaveOptions extends TxtSaveOptionsBase
{
	/**
	Initializes a new instance of type `MarkdownSaveOptions`.
	*/
	public MarkdownSaveOptions()
	{
		// The image settings are created here so the callback and image getters never see null.
		// The quality and scale values are the defaults for images written by this save.
		mImageOptions = new ImageSaveSettings();
		mImageOptions.quality = 96;
		mImageOptions.scale = 1.0f;
	}

	/**
	Specifies the output file format that will be written after saving a document.
	
	This property is always set to Markdown.
	*/
	@Override
	public int getSaveFormat()
	{
		// Fixed format code; it must match the value checked in setSaveFormat.
		return SaveFormat.MARKDOWN;
	}
	/**
	Specifies the output file format that will be written after saving a document.
	
	This property is always set to Markdown.
	@throws IllegalArgumentException The assigned value is not equal to Markdown.
	*/
	@Override
	public void setSaveFormat(int value)
	{
		// Accepts only 73 and stores nothing, so the format cannot change.
		if (value != 73)
			throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
	}
	/**
	Returns or sets the table content alignment.
	
	Specifies how a content inside table cells is aligned.
	*/
	public int getTableContentAlignment()
	{
		return mTableContentAlignment;
	}
	/**
	Returns or sets the table content alignment.
	
	Specifies how a content inside table cells is aligned.
	*/
	public void setTableContentAlignment(int value)
	{
		mTableContentAlignment = value;
	}
	/**
	Sets the folder, where images will be saved when the document is converted to Markdown.
	*/
	public String getImagesFolder()
	{
		return mImagesFolder;
	}
	/**
	Sets the folder, where images will be saved when the document is converted to Markdown.
	*/
	public void setImagesFolder(String value)
	{
		// Null is rejected, so the folder is never null; the default is "".
		NodeUtils.checkNotNull(value, "ImagesFolder");
		
		mImagesFolder = value;
	}
	
	/**
	A callback object.
	
	The object must implement <see cref="IImageSavingCallback"/> interface.
	*/
	public IImageSavingCallback getImageSavingCallback()
	{
		// The callback lives on the image settings object, not on this instance.
		return mImageOptions.imageSavingCallback;
	}
	/**
	A callback object.
	
	The object must implement <see cref="IImageSavingCallback"/> interface.
	*/
	public void setImageSavingCallback(IImageSavingCallback value)
	{
		mImageOptions.imageSavingCallback = value;
	}
	
	/**
	 * @return The image save settings, updated with the current anti-aliasing setting.
	 */
	final ImageSaveSettings getImageOptions()
	{
		// resampled is refreshed from getUseAntiAliasing on every call, so a later change to that
		// setting reaches the image settings only through this getter.
		mImageOptions.isResampled = getUseAntiAliasing();

		return mImageOptions;
	}
	
	private int mTableContentAlignment;
	
	private ImageSaveSettings mImageOptions;
	
	private String mImagesFolder = "";
}
