package com.drarorel.tika.asp.words.net.System.Data;

/**
 * What a {@link ForeignKeyConstraint} does to the child rows when a parent row is deleted or its
 * key is changed.
 */
public enum Rule {
	/** The child rows are left as they are. */
	NONE,
	/** The child rows are deleted or updated with the parent row. */
	CASCADE,
	/** The key values in the child rows are set to null. */
	SET_NULL,
	/** The key values in the child rows are set to their column defaults. */
	SET_DEFAULT
}
