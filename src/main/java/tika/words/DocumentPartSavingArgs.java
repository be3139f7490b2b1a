package tika.words;

import java.io.OutputStream;

/**
 * Contains information about a document part being saved in a document collection.
 * 
 */
public class  DocumentPartSavingArgs
{
	/**
	 * Creates a new instance with the specified values.
	 */
	DocumentPartSavingArgs(Document document, String documentPartFileName)
	{
		mDocument = document;
		mDocumentPartFileName = documentPartFileName;
	}
	
	/**
	 * Gets the document which will be saved to a document part.
	 */
	public Document getDocument()
	{
		return mDocument;
	}
	
	/**
	 * Gets a file name of a currently saved document part.
	 */
	public String getDocumentPartFileName()
	{
		return mDocumentPartFileName;
	}
	
	/**
	 * Sets a file name of a currently saved document part.
	 */
	public void setDocumentPartFileName(String value) throws Exception
	{
		tika.words.internal.CollectionUtil.validateArgument(value, "DocumentPartFileName");
		// The whole value must equal its file-name part. A value such as "parts/a.html" has the
		// name part "a.html", so it differs and is rejected.
		if (!tika.words.internal.MessageFormatter.areEqual(tika.words.internal.PathUtils.getFileName(value), value))
			throw new IllegalArgumentException("DocumentPartFileName must be a file name without path.");
		mDocumentPartFileName = value;
	}
	
	/**
	 * True if the stream passed to the event handler through the DocumentPartStream property must be kept open after the event handler returns.
	 * Gets a value indicating whether the <see cref="DocumentPartStream"/> must be kept open after the event handler returns.
	 */
	public boolean getKeepDocumentPartStreamOpen()
	{
		return mKeepDocumentPartStreamOpen;
	}
	
	/**
	 * True if the stream passed to the event handler through the DocumentPartStream property must be kept open after the event handler returns. The default value is False.
	 * Sets a value indicating whether the <see cref="DocumentPartStream"/> must be kept open after the event handler returns.
	 */
	public void setKeepDocumentPartStreamOpen(boolean value)
	{
		mKeepDocumentPartStreamOpen = value;
	}
	
	/**
	 * Allows specifying a new stream to which the currently saved document part should be written.
	 */
	public OutputStream getDocumentPartStream()
	{
		return tika.words.internal.OutputSink.toOutputStream(mPartStream);
	}
	
	/**
	 * Allows specifying a new stream to which the currently saved document part should be written.
	 */
	public void setDocumentPartStream(OutputStream value)
	{
		// The stream is kept wrapped in an OutputSink. The getter converts it back.
		mPartStream = tika.words.internal.OutputSink.fromOutputStream(value);
	}
	
	final boolean hasPartStream()
	{
		// True only after a stream has been set to a non-null sink.
		return mPartStream != null ? true : false;
	}
	
	final StreamTarget createSnapshot()
	{
		// The snapshot captures the stream and keep-open flag as they are now. Later changes to
		// these args do not reach it.
		return new StreamTarget(mPartStream, mKeepDocumentPartStreamOpen);
	}
	
	/**
	 * The stream to which the document part should be saved by the event handler.
	 */
	private tika.words.internal.OutputSink mPartStream;
	private Document mDocument;
	private String mDocumentPartFileName;
	/**
	 * Defaults to false.
	 */
	private boolean mKeepDocumentPartStreamOpen;
}
