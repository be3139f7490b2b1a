package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.nio.charset.Charset;

/**
 Contains common advanced options that allow you to define the behavior of some features when saving a document to the TXT format.
*/
public abstract class TxtSaveOptionsBase extends SaveOptions
{
	/**
	 * Kept as an Encodings holder; the public Charset view is converted on each get.
	 */
	private Encodings encodingHolder = Encodings.getDefault();

    final Encodings getEncodingHolder()
    {
        return this.encodingHolder;
    }
    
    /** 
	 Gets or sets encoding used to generate documents.
	*/
    public Charset getEncoding()
    {
    	return Encodings.toCharset(this.encodingHolder);
    }

    private void setEncodingHolder(Encodings value)
    {
        // A null holder, e.g. when fromCharset yields null, throws and leaves the previous
        // encoding in place.
        if (value == null)
            throw new NullPointerException("value"); 

        this.encodingHolder = value;
    }

    public void setEncoding(Charset value)
    {
        setEncodingHolder(Encodings.fromCharset(value));
    }

    /** 
	 Paragraph break separator.

	 <p>Default is Windows style carriage return line feed.</p>
	*/

	private String paragraphBreak = ControlChar.CR_LF;

	public String getParagraphBreak()
	{
		return this.paragraphBreak;
	}

	public void setParagraphBreak(String value)
	{
		// Null is rejected before assignment, so the old separator stays on failure.
		NodeUtils.checkNotNull(value, "ParagraphBreak");

        this.paragraphBreak = value;
	}

	/** 
	 Indicates whether page breaks are forced.
	 
	 <p>Default is <c>false</c>.</p>
	*/

	private boolean forcePageBreaks;

	public boolean getForcePageBreaks()
	{
		return this.forcePageBreaks;
	}

	public void setForcePageBreaks(boolean value)
	{
		this.forcePageBreaks = value;
	}

	/**
	 * Default is PRIMARY_ONLY. The setter does not check values against
	 * TxtExportHeadersFootersMode.
	 */
	private int exportHeadersFootersMode = TxtExportHeadersFootersMode.PRIMARY_ONLY;

	public int getExportHeadersFootersMode()
	{
		return this.exportHeadersFootersMode;
	}

	public void setExportHeadersFootersMode(int value)
	{
		this.exportHeadersFootersMode = value;
	}
}
