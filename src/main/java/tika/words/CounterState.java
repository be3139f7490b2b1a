/*
 * Holds six counts and three flags; reset zeroes the counts, clears dirty and sets visible and
 * enabled, which are false until then.
 */
package tika.words;

final class CounterState {
	final void reset() {
		this.pageCount = 0;
		this.lineCount = 0;
		this.tableCount = 0;
		this.wordCount = 0;
		this.charCount = 0;
		this.sectionCount = 0;
		this.visible = true;
		this.enabled = true;
		this.dirty = false;
	}

	int pageCount;
	int lineCount;
	int tableCount;
	int wordCount;
	int charCount;
	int sectionCount;
	boolean visible;
	boolean enabled;
	boolean dirty;
}
