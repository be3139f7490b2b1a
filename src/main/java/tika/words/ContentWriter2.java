/*
 * Declares four tag-writing calls: open, close, a tag with a value, and an empty tag.
 */
package tika.words;

interface ContentWriter2
{
	public abstract void writeOpen(String source);
	public abstract void writeClose(String tagName);
	public abstract void writeValue(String tagName, String value);
	public abstract void writeEmpty(String tagName);
}
