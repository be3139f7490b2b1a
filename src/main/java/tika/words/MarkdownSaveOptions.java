package tika.words;

import tika.words.internal.CollectionUtil;

/**
Specifies the options for saving or converting a document to the Markdown format.
*/
public class MarkdownSaveOptions extends TxtSaveOptionsBase
{
	/**
	Initializes a new instance of this class.
	*/
	public MarkdownSaveOptions()
	{
		// The render state is created once and kept for the life of these options. The image
		// callback is stored in it rather than in a field of this class.
		mRenderOptions = new ImageSaveState();

		mRenderOptions.pageHeight = 96;
		mRenderOptions.scale = 1.0f;
	}

	/**
	Returns the exact format type to save the document.
	*/
	@Override
	public int getSaveFormat()
	{
		// Fixed for this options type. setSaveFormat accepts only this same value and throws for
		// any other.
		return 73;
	}
	@Override
	public void setSaveFormat(int value)
	{
		// Setting the current format changes nothing.
		if (value == 73)
		{
			return;
		}

		throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
	}

	/**
	Specifies the alignment of the content within a table column.
	*/
	public int getTableContentAlignment()
	{
		return mTableContentAlignment;
	}
	/**
	Specifies the alignment of the content within a table column.
	*/
	public void setTableContentAlignment(int value)
	{
		mTableContentAlignment = value;
	}

	/**
	Folder where images will be placed when document does saving.
	*/
	public String getImagesFolder()
	{
		return mImagesFolder;
	}
	/**
	Folder where images will be placed when document does saving.
	*/
	public void setImagesFolder(String value)
	{
		CollectionUtil.checkNotNull(value, "ImagesFolder");
		mImagesFolder = value;
	}

	/**
	Callback for handling image saving process.
	*/
	public IImageSavingCallback getImageSavingCallback()
	{
		return mRenderOptions.imageCallback;
	}
	/**
	Callback for handling image saving process.
	*/
	public void setImageSavingCallback(IImageSavingCallback value)
	{
		mRenderOptions.imageCallback = value;
	}

	/**
	Gets options for rendering shapes.
	*/
	final ImageSaveState getRenderOptions()
	{
		// Copies the inherited anti-aliasing setting on every call, so the state reflects the
		// value at call time. The same instance is returned each time, so callers share it.
		mRenderOptions.useAntiAliasing = getUseAntiAliasing();
		return mRenderOptions;
	}

	private int mTableContentAlignment;
	private ImageSaveState mRenderOptions;
	private String mImagesFolder = "";
}
