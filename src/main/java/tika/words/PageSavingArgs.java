package tika.words;

import java.io.OutputStream;
import tika.words.internal.OutputSink;

/**
 * Contains information about a single page being saved.
 */
public class PageSavingArgs
{
	private OutputSink pageStreamHolder;

	private String pageFileName;

	private int pageIndex;

	private boolean keepPageStreamOpen;

	final void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}

	/**
	 * keepPageStreamOpen is read when this is called, so it must be set first.
	 */
	final StreamTarget createSaveContext()
	{
		return new StreamTarget(pageStreamHolder, keepPageStreamOpen);
	}

	/**
	 * Gets output stream to render a page to.
	 */
	public OutputStream getPageStream()
	{
		return OutputSink.getStream(pageStreamHolder);
	}

	/**
	 * Sets output stream to render a page to.
	 */
	public void setPageStream(OutputStream value)
	{
		pageStreamHolder = OutputSink.wrapStream(value);
	}

	/**
	 * Indicates whether the page stream is to be kept open.
	 */
	public boolean getKeepPageStreamOpen()
	{
		return keepPageStreamOpen;
	}

	public void setKeepPageStreamOpen(boolean value)
	{
		keepPageStreamOpen = value;
	}

	/**
	 * Returns the file name of the page being saved.
	 */
	public String getPageFileName()
	{
		return pageFileName;
	}

	public void setPageFileName(String value)
	{
		pageFileName = value;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	/**
	 * Stays false until setPageStream has been called.
	 */
	final boolean hasPageStream()
	{
		if (pageStreamHolder != null)
			return true;
		return false;
	}
}
