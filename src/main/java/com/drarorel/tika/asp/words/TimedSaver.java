/*
 * Wraps another save writer: save delegates to it and, whether that writer returns or throws, logs
 * the save format and the elapsed milliseconds.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Saves through the writer of the save format and writes to the trace log how long the save took
 * and in which format.
 */
final class TimedSaver implements SaveOptionsWriter {

	TimedSaver(SaveOptionsWriter saver) {
		this.saver = saver;
	}

	@Override
	public SaveOutputParameters save(DocumentShapeState state) throws Exception {
		long start = System.nanoTime();
		try {
			return saver.save(state);
		} finally {
			// Integer division truncates, so 2,500,000 ns is logged as 2 ms.
			long elapsed = (System.nanoTime() - start) / 1000000L;
			MessageFormatter.trace("Saved in format {0} in {1} ms.",
					state.saveOptions.getSaveFormat(), elapsed);
		}
	}

	private final SaveOptionsWriter saver;
}
