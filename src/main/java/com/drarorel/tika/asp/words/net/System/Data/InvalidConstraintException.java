/*
 * Unchecked IllegalStateException subtype that carries only a message.
 */
package com.drarorel.tika.asp.words.net.System.Data;

public class InvalidConstraintException extends IllegalStateException 
{	
	public InvalidConstraintException(String message)
	{
		super(message);
	}
}
