/*
 * Base class for stylesheet targets: write passes the CSS to the subclass's writeCss and then
 * marks the resource as written.
 */
package com.drarorel.tika.asp.words;

abstract class CssResource {
	final void write(String css) throws Exception {
		writeCss(css);
		// Reached only when writeCss returns without throwing, so a failed write leaves isWritten
		// false.
		written = true;
		return;
	}

	abstract String getUri() throws Exception;

	final boolean isWritten() {
		return written;
	}

	protected abstract void writeCss(String css) throws Exception;

	private boolean written;
}
