package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.OutputSink;

/**
 * Serves as the base class for destination-specific options for rendering.
 */
public abstract class FixedPageSaveOptions extends SaveOptions
{
    protected FixedPageSaveOptions()
    {
        // Fixed-page outputs start with the last-printed property update turned on.
        setUpdateLastPrintedProperty(true);
    }

    final IPageSavingCallback pageSavingCallbackInternal()
    {
        return pageSavingCallback;
    }
    final int numeralFormatInternal()
    {
        return numeralFormat;
    }
    /**
     * Always false for fixed-page formats.
     */
    boolean getCreateOutlinesForHeadingsInTables()
    {
    	return false;
	}

    /**
     * Gets the PageSet object that specifies which pages to render.
     */
    public PageSet getPageSet()
    {
        return pageSet;
    }

    /**
     * Sets the PageSet object that specifies which pages to render.
     */
    public void setPageSet(PageSet value)
    {
        pageSet = value;
    }
    /**
    
    Allows to monitor the page-by-page saving progress or to provide
    a custom stream for saving each page's data.
    For more info see IPageSavingCallback.
    
    @return 
    */
    
    public IPageSavingCallback getPageSavingCallback()
    {
        return pageSavingCallback;
    }

    public void setPageSavingCallback(IPageSavingCallback value)
    {
        pageSavingCallback = value;
    }
    public int getNumeralFormat()
    {
        return numeralFormat;
    }
    public void setNumeralFormat(int value)
    {
        numeralFormat = value;
    }
    public MetafileRenderingOptions getMetafileRenderingOptions()
    {
        return metafileRenderingOptions;
    }
    public void setMetafileRenderingOptions(MetafileRenderingOptions value)
    {
        if (value == null)
        {
            // Rejected so getMetafileRenderingOptions never returns null; the field also starts
            // non-null.
            throw new NullPointerException("value");
        }
        metafileRenderingOptions = value;
    }

    /**

     Gets how much JPEG compression to apply when rendering pages to JPEG.

     The lower the quality value, the greater the compression. Values range from 0 to 100.

     @return How much JPEG compression to apply when rendering pages to JPEG. The default value is 95.
     */
    public int getJpegQuality()
    {
        return jpegQuality;
    }
    /**
     * Sets how much JPEG compression to apply when rendering pages to JPEG.
     *
     * The lower the quality value, the greater the compression. Values range from 0 to 100.
     */
    public void setJpegQuality(int value)
    {
        // Inclusive range: 0 and 100 pass, while -1 or 101 throws and leaves the old value in
        // place.
        if (value < 0 || value > 100)
            throw new IllegalArgumentException("value");
        jpegQuality = value;
    }
    public int getColorMode()
    {
        return colorMode;
    }
    public void setColorMode(int value)
    {
        colorMode = value;
    }
    public boolean getOptimizeOutput()
    {
        return optimizeOutput;
    }
    public void setOptimizeOutput(boolean value)
    {
        optimizeOutput = value;
    }
    @Override final boolean supportsTextFlow()
    {
    	// Fixed-page formats never flow text.
    	return false;
    }
    final OutputSink outputSinkInternal()
    {
        // Null unless assigned through the equals hook.
        return outputSink;
    }

    private static final KeywordTable KEYWORDS = new KeywordTable("set_LayoutExportStream");

    private IPageSavingCallback pageSavingCallback;
    /**
     * Defaults: numeral format 0, JPEG quality 95, color mode 0, output optimization off and all
     * pages.
     */
    private int numeralFormat = 0;
    private MetafileRenderingOptions metafileRenderingOptions = new MetafileRenderingOptions();
    private int jpegQuality = 95;
    private int colorMode = 0;
    private boolean optimizeOutput;
    private OutputSink outputSink;
    private PageSet pageSet = PageSet.getAll();

	// An Object[] argument whose first item is "set_LayoutExportStream" sets the output sink from the second item.
	@Override
	public boolean equals(Object obj)
	{
        Object[] os;
        if ((os = CollectionUtil.castTo(obj, Object[].class)) != null && os.length > 0)
        {
            switch(KEYWORDS.getId(CollectionUtil.castTo(os[0], String.class)))
            {
                case 0:
                    if (os.length > 1)
                    {
                        outputSink = CollectionUtil.castTo(os[1], OutputSink.class);
                    }
                    break;
            }
        }
		return super.equals(obj);
	}
}
