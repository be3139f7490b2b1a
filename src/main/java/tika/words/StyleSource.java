/*
 * Supplies run and paragraph properties; both lookups may throw.
 */
package tika.words;

interface StyleSource
{
	public abstract RunProperties2 getRunProperties() throws Exception;
	public abstract ParagraphProperties2 getParagraphProperties() throws Exception;
}
