package com.drarorel.tika.asp.words;

import java.io.OutputStream;

/**
 * Contains properties that can be changed to customize saving to CSS.
 */
public class CssSavingArgs
{
    /**
     * (Optional) Contains an output stream to which CSS data will be saved.
     * 
     * <p>Default value is null.</p>
     */
    public OutputStream getCssStream()
    {
        return cssStream;
    }
    
    /**
     * (Optional) Contains an output stream to which CSS data will be saved.
     * 
     * <p>Default value is null.</p>
     */
    public void setCssStream(OutputStream value)
    {
        cssStream = value;
    }

    /**
     * Whether the CSS needs to be exported. Default value is true.
     */
    public boolean isExportNeeded()
    {
        return exportNeeded;
    }
    
    /**
     * Setter for the flag, sharing the getter's name. The flag defaults to true.
     */
    public void isExportNeeded(boolean value)
    {
        exportNeeded = value;
    }

    /**
     * Package-private, so only this package creates these, bound to the document being saved.
     */
    CssSavingArgs(Document doc)
    {
        document = doc;
    }
    
    /**
     * Returns a {@link Document} instance which is being saved.
     */
    public Document getDocument()
    {
        return document;
    }

    /**
     * Whether the CSS stream is kept open.
     */
    public boolean getKeepCssStreamOpen()
    {
        return keepCssStreamOpen;
    }

    /**
     * Whether the CSS stream is kept open.
     */
    public void setKeepCssStreamOpen(boolean value)
    {
        keepCssStreamOpen = value;
    }

    /**
     * True if {@link #getCssStream()} was set.
     */
    final boolean hasCssStream()
    {
        // A null stream means no CSS stream was supplied.
        return cssStream != null;
    }


    /**
     * Carries only the stream and the keep-open flag. The document and exportNeeded stay here.
     */
    final OutputHolder toCoreOptions()
    {
        return new OutputHolder(cssStream, keepCssStreamOpen);
    }

    private Document document;
    
    private boolean keepCssStreamOpen;

    
    private OutputStream cssStream;
    
    private boolean exportNeeded = true;
}
