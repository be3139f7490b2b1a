/*
 * Supplies text in two forms, getText and getRawText; both may throw.
 */
package tika.words;

interface TextSource
{
	public abstract String getText() throws Exception;
	public abstract String getRawText() throws Exception;
}
