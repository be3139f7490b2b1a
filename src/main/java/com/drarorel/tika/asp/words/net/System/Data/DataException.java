/*
 * Unchecked IllegalStateException subtype built from either a message or a wrapped exception.
 */
package com.drarorel.tika.asp.words.net.System.Data;

public class DataException extends IllegalStateException {
	public DataException(String s) {
		super(s);
	}
	public DataException(Exception e){
		super(e);
	}
}
