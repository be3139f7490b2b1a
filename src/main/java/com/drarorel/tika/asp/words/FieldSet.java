/*
 * Turns a set field into a bookmark command. The command pairs the bookmark name from argument 0
 * with the raw argument entry at position 1. The public text accessors resolve or overwrite those
 * same two arguments as strings.
 */
package com.drarorel.tika.asp.words;

public class FieldSet extends Field
{
	@Override
	final FieldCommand createResult() throws Exception
	{
		return new BookmarkCommand(this, this.getBookmarkName(), this.getBookmarkTextValue());
	}

	public String getBookmarkName() throws Exception {
		return this.getFieldCodeInfo().resolveName(0);
	}

	public void setBookmarkName(String value) throws Exception {
		this.getFieldCodeInfo().setArgumentAt(0, value);
	}

	public String getBookmarkText() throws Exception {
		return this.getFieldCodeInfo().resolveName(1);
	}

	public void setBookmarkText(String value) throws Exception {
		this.getFieldCodeInfo().setArgumentAt(1, value);
	}

	private ArgumentEntry getBookmarkTextValue() throws Exception {
		return this.getFieldCodeInfo().getArgumentAt(1);
	}
}
