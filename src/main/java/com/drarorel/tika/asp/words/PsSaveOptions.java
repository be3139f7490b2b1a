/*
 * Save options for PostScript output. The save format is fixed, and createRenderer builds an
 * internal renderer from the document's custom properties plus the inherited metafile,
 * output-optimization and JPEG settings.
 */
package com.drarorel.tika.asp.words;

/**
 * {@link FixedPageSaveOptions}提供用于指定保存为PS格式时转换文档的方式的选项.
 *  
 */
public class PsSaveOptions extends FixedPageSaveOptions
{
	// Whether book fold printing settings are applied.
	private boolean useBookFoldPrintingSettings;

	/**
	 * 指定要生成的保存文件的格式.
	 * 
	 * @return ：Words.SaveFormat.PS.
	 */
	@Override
	public int getSaveFormat()
	{
		return SaveFormat.PS;
	}

	@Override
	public void setSaveFormat(int value)
	{
		// Only the literal 47 passes. Passing it stores nothing, because getSaveFormat always
		// returns SaveFormat.PS, and any other value throws.
		if (value != 47)
			throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
	}

	final com.drarorel.tika.asp.words.internal.SaveOptions createRenderer(Document document)
	{
		// The renderer is created with the document's custom properties, then gets its render
		// options and JPEG quality.
		com.drarorel.tika.asp.words.internal.SaveOptions renderer = 
				new com.drarorel.tika.asp.words.internal.SaveOptions(document.getCustomProperties());
		renderer.setRenderOptions(getMetafileRenderingOptions().createRenderingOptions(document, getOptimizeOutput()));
		renderer.setJpegQuality(getJpegQuality());
		return renderer;
	}

	/**
	 * 指定是否适用图书折叠模式.
	 * 
	 * @return 
	 * 为true时保存到PS格式时适用图书折叠模式.
	 * 默认为false.
	 *  
	 */
	public boolean getUseBookFoldPrintingSettings()
	{
		return useBookFoldPrintingSettings;
	}

	/**
	 * 指定是否适用图书折叠模式.
	 * 
	 * @param value
	 * 为true时保存到PS格式时适用图书折叠模式.
	 * 默认为false.
	 *  
	 */
	public void setUseBookFoldPrintingSettings(boolean value)
	{
		useBookFoldPrintingSettings = value;
	}
}
