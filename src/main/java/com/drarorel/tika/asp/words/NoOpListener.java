/*
 * A shared Finalizable whose finish does nothing, for use where a listener is required.
 */
package com.drarorel.tika.asp.words;

final class NoOpListener implements Finalizable {
	private NoOpListener() {
	}

	@Override
	public final void finish() {
	}
	
	static NoOpListener INSTANCE = new NoOpListener();
}
