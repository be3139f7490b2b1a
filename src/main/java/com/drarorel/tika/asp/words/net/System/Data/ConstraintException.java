/*
 * Unchecked exception, an IllegalStateException subtype, that carries only a message.
 */
package com.drarorel.tika.asp.words.net.System.Data;

public class ConstraintException extends IllegalStateException {
	public ConstraintException(String s) {
		super(s);
	}
}
