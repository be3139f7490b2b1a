/*
 * Singleton marker for a database null, checked by reference against Value; its text form is
 * MessageFormatter.EMPTY.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

public final class DBNull {
	
	public static final DBNull Value = new DBNull();
	
	private DBNull() {
	}
	
	@Override
	public final String toString(){
		return MessageFormatter.EMPTY;
	}
}
