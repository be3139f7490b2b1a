package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.SvgWriter;

/**
 * Allows to set additional options when saving a document into SVG format.
 */
public class SvgSaveOptions extends FixedPageSaveOptions
{
	/**
	 * Gets the SaveFormat for this options instance.
	 */
	@Override
	public int getSaveFormat()
	{
		return SaveFormat.SVG;
	}

	/**
	 * Only the SVG save format is accepted.
	 */
	@Override
	public void setSaveFormat(int value)
	{
		// Only 44 is accepted, and nothing is stored, because the format is fixed. Any other value
		// throws.
		if (value != 44)
			throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
	}

	/**
	 * Specifies whether to enable or disable the generation of the page border in the output SVG document.
	 * Default is true.
	 */
	public boolean getShowPageBorder()
	{ 
		return showPageBorder; 
	}

	/**
	 * Specifies whether to enable or disable the generation of the page border in the output SVG document.
	 * Default is true.
	 */
	public void setShowPageBorder(boolean value)
	{ 
		showPageBorder = value; 
	}

	/**
	 * Specifies how to export document text to the SVG document.
	 * Default is 1.
	 */
	public int getTextOutputMode()
	{ 
		return textOutputMode; 
	}

	/**
	 * Specifies how to export document text to the SVG document.
	 * Default is 1.
	 */
	public void setTextOutputMode(int value)
	{
		textOutputMode = value;
	}

	/**
	 * Gets the target folder where SVG resource files (such as images) are saved when document is exported to SVG.
	 * Default is null.
	 */
	public String getResourcesFolder()
	{ 
		return resourcesFolder; 
	}

	/**
	 * Sets the target folder where SVG resource files (such as images) will be saved when document is exported to SVG.
	 *
	 * Default is null.
	 */
	public void setResourcesFolder(String value)
	{ 
		resourcesFolder = value; 
	}

	/**
	 * Alias for the target folder where SVG resource files (such as images) reside when document is exported to SVG.
	 * Default is null.
	 */
	public String getResourcesFolderAlias()
	{ 
		return resourcesFolderAlias; 
	}

	/**
	 * Alias for the target folder where SVG resource files (such as images) reside when document is exported to SVG.
	 *
	 * Default is null.
	 */
	public void setResourcesFolderAlias(String value)
	{ 
		resourcesFolderAlias = value; 
	}

	/**
	 * Whether embedded images are exported.
	 *
	 * Default is false.
	 */
	public boolean getExportEmbeddedImages()
	{
		return exportEmbeddedImages;
	}

	/**
	 * Whether embedded images are exported.
	 *
	 * Default is false.
	 */
	public void setExportEmbeddedImages(boolean value)
	{
		exportEmbeddedImages = value;
	}

	/**
	 * True if SVG is rendered fit to viewport. Default is false.
	 */
	public boolean getFitToViewPort()
	{
		return fitToViewPort;
	}

	/**
	 * True if SVG is rendered fit to viewport. Default is false.
	 */
	public void setFitToViewPort(boolean value)
	{
		fitToViewPort = value;
	}

	/**
	 * A callback that allows to control how linked resources are saved to external storage such as folder.
	 *
	 * @return A callback that allows to control how linked resources are saved. Default value is null. 
	 */
	public IResourceSavingCallback getResourceSavingCallback()
	{
		return resourceSavingCallback;
	}

	/**
	 * A callback that allows to control how linked resources are saved to external storage such as folder.
	 *
	 * @param value A callback that allows to control how linked resources are saved. Default value is null. 
	 */
	public void setResourceSavingCallback(IResourceSavingCallback value)
	{
		resourceSavingCallback = value;
	}
	
	/**
	 * Builds a new writer on each call from the option values at that moment. Option changes made
	 * afterwards do not reach a writer already created.
	 */
	final SvgWriter createSvgWriter(Document document)
	{
		SvgWriter writer = new SvgWriter(document.getCustomProperties());
		
		writer.setPrettyFormat(super.getPrettyFormat());
		writer.setExportEmbeddedImages(exportEmbeddedImages);
		writer.setJpegQuality(getJpegQuality());

		writer.setShowPageBorder(showPageBorder);
		// Metafile rendering options are resolved against the document and the optimize-output
		// flag at save time.
		writer.setRenderingOptions(getMetafileRenderingOptions().createRenderingOptions(document, getOptimizeOutput()));
		writer.setResourcesFolder(resourcesFolder);
		writer.setResourcesFolderAlias(resourcesFolderAlias);
		writer.setWarningCallback(new WarningCallbackAdapter(document.getWarningCallback()));
		// The adapter is passed the document even when the callback is null.
		writer.setResourceSavingCallback(new ResourceSavingAdapter(document, getResourceSavingCallback()));
		// The setter stores any value. Only here is an unsupported mode replaced, so
		// getTextOutputMode can still return the raw value, for example 7 while 1 is used.
		writer.setTextOutputMode(normalizeTextOutputMode(textOutputMode));
		writer.setFitToViewPort(fitToViewPort);

		return writer;
	}

	// Unknown modes fall back to 1.
	private static int normalizeTextOutputMode(int mode)
	{
		// Modes 0, 1 and 2 pass through unchanged. Anything else, including negative values,
		// becomes 1.
		switch (mode)
		{
			case 0:
			case 1:
			case 2:
				return mode;
			default:
				return 1;
		}
	}

	private String resourcesFolder;
	private String resourcesFolderAlias;
	/**
	 * These defaults must match the documented defaults: a page border is drawn and text mode is
	 * 1.
	 */
	private boolean showPageBorder = true;
	private int textOutputMode = 1;
	private boolean exportEmbeddedImages;
	private boolean fitToViewPort;
	private IResourceSavingCallback resourceSavingCallback;
}
