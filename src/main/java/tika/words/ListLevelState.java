/*
 * Per-level list numbering state: the list format, its level, a current number and a label text.
 * The label starts as an empty string, so isLabelEmpty is true until setLabelText gives it text.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

final class ListLevelState {
	ListLevelState(ListFormat format, int level) {
		this.listFormat = format;
		this.level = level;
		this.labelText = "";
	}

	final ListFormat getListFormat() {
		return this.listFormat;
	}

	final void setLabelText(String str) {
		this.labelText = str;
	}

	final boolean isLabelEmpty() {
		return MessageFormatter.equal(this.labelText, "");
	}

	final int getLevel() {
		return this.level;
	}

	final int getNumber() {
		return this.number;
	}

	final void setNumber(int value) {
		this.number = value;
	}

	private ListFormat listFormat;
	private String labelText;
	private int level;
	private int number;

}
