/*
 * Supplies a result value, whose fetch may throw, and a NodeRange2.
 */
package tika.words;

interface ContentProvider
{
	public abstract ResultValue getResult() throws Exception;
	public abstract NodeRange2 getRange();
}
