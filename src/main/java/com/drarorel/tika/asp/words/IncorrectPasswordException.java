package com.drarorel.tika.asp.words;

/**
 * A checked exception; its only constructor is package-private, so only this package can create
 * it.
 */
public class IncorrectPasswordException extends Exception
{
	/**
	 * Initializes a new instance of the IncorrectPasswordException class.
	 * 
	 * @param errorMessage the error message
	 */
	IncorrectPasswordException(String errorMessage)
	{
		super(errorMessage);
	}
}
