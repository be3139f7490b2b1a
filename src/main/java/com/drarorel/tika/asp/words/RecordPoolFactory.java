/*
 * A writer that builds every page as a new RecordPool.
 */
package com.drarorel.tika.asp.words;

final class RecordPoolFactory extends FkpWriter {
	
	@Override
	protected final FkpPageBuilder createPage()
	{
		return new RecordPool();
	}
}
