package com.drarorel.tika.asp.words.net.System.Data;

/**
 * What a {@link ForeignKeyConstraint} does to the child rows when the changes of a parent row are
 * accepted or rejected.
 */
public enum AcceptRejectRule {
	/** The child rows are left as they are. */
	NONE,
	/** The child rows have their changes accepted or rejected with the parent row. */
	CASCADE
}
