/*
 * Holds the settings for writing a document's CSS: the target stream, whether to keep that stream
 * open, and whether to export at all, which defaults to true. toInternalOptions hands only the
 * stream and the keep-open flag on.
 */
package tika.words;

import java.io.OutputStream;

public class CssSavingArgs
{
	CssSavingArgs(Document doc)
	{
		mDocument = doc;
	}

	public Document getDocument()
	{
		return mDocument;
	}

	public boolean getKeepCssStreamOpen()
	{
		return mKeepCssStreamOpen;
	}

	public void setKeepCssStreamOpen(boolean value)
	{
		mKeepCssStreamOpen = value;
	}

	public OutputStream getCssStream()
	{
		return mCssStream;
	}

	public void setCssStream(OutputStream value)
	{
		mCssStream = value;
	}

	public boolean isExportNeeded()
	{
		return mIsExportNeeded;
	}

	public void isExportNeeded(boolean value)
	{
		mIsExportNeeded = value;
	}

	/**
	 * False until setCssStream has been given a non-null stream.
	 */
	final boolean hasCssStream() 
	{
		return mCssStream != null;
	}

	/**
	 * Takes the current stream and keep-open flag at call time, so changes made afterwards do not
	 * reach the returned target.
	 */
	final StreamTarget toInternalOptions()
	{
		return new StreamTarget(mCssStream, mKeepCssStreamOpen);
	}

	private Document mDocument;
	private OutputStream mCssStream;
	private boolean mKeepCssStreamOpen;
	private boolean mIsExportNeeded = true;

}
