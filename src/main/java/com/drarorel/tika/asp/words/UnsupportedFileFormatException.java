package com.drarorel.tika.asp.words;

/**
 Exception thrown when a file cannot be opened or converted because its format is not supported.
*/
public class UnsupportedFileFormatException extends Exception
{
	/**
	 * Package-private, so only this package raises it. It is a checked exception and must be
	 * declared or caught.
	 */
	UnsupportedFileFormatException(String message)
	{
		super(message);
	}

}
