/*
 * Declares a single constructor taking an ExceptionHolder and no other members.
 */
package com.drarorel.tika.asp.words.internal;

final class ExceptionReporter {
	public ExceptionReporter(ExceptionHolder holder) {
	}

}
