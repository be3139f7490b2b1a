/*
 * Adds parent paragraph and document access, plus run properties both stored (settable) and
 * expanded under an int flag.
 */
package tika.words;

/**
* An inline node with run formatting.
**/
interface InlineContext extends ContentNode2
{
	public abstract Paragraph getParentParagraph_IInline();
	public abstract DocumentBase getDocument_IInline();
	public abstract RunProperties2 getExpandedRunPr_IInline(int flag);
	public abstract RunProperties2 getRunPr_IInline();
	public abstract void setRunPr_IInline(RunProperties2 value);
}
