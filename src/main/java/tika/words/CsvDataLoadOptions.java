/*
 * Holds the CSV parsing options: header flag, delimiter, quote and comment characters.
 * toInternalOptions copies them into a PointUtil, and a shared default copy is built once when the
 * class loads.
 */
package tika.words;

import tika.words.internal.PointUtil;

public class CsvDataLoadOptions
{
	public CsvDataLoadOptions()
	{
	}

	public CsvDataLoadOptions(boolean hasHeaders)
	{
		hasHeaders(hasHeaders);
	}

	/**
	 * Copies the current values, so later setter calls do not change a PointUtil already made.
	 */
	final PointUtil toInternalOptions()
	{
		return new PointUtil(mHasHeaders, mDelimiter, mQuoteChar, mCommentChar);
	}

	public boolean hasHeaders()
	{
		return mHasHeaders;
	}

	public void hasHeaders(boolean value)
	{
		mHasHeaders = value;
	}

	public char getDelimiter()
	{
		return mDelimiter;
	}

	public void setDelimiter(char value)
	{
		mDelimiter = value;
	}

	public char getQuoteChar()
	{
		return mQuoteChar;
	}

	public void setQuoteChar(char value)
	{
		mQuoteChar = value;
	}

	public char getCommentChar()
	{
		return mCommentChar;
	}

	public void setCommentChar(char value)
	{
		mCommentChar = value;
	}


	/**
	 * Defaults: no header row, comma delimiter, double-quote quoting and '#' comments.
	 */
	private boolean	mHasHeaders;
	private char mDelimiter = ',';
	private char mQuoteChar = '"';
	private char mCommentChar = '#';

	/**
	 * Made from a fresh instance, so it always holds the defaults above, whatever is set on other
	 * instances.
	 */
	static PointUtil defaultInternalOptions = new CsvDataLoadOptions().toInternalOptions();
}
