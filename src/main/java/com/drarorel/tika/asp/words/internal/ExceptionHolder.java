/*
 * Holds an exception for later retrieval; the string argument is not kept.
 */
package com.drarorel.tika.asp.words.internal;

final class ExceptionHolder {
	ExceptionHolder(String str, Exception ex) {
		this.cause = ex;
	}

	public final Exception getCause() {
		return this.cause;
	}

	private Exception cause;
}
