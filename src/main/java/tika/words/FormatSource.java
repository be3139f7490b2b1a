/*
 * Pairs an Inline source node with a FormatApplier, whose lookup may throw.
 */
package tika.words;

interface FormatSource
{
	public abstract Inline getSourceNode();
	public abstract FormatApplier getFormatApplier() throws Exception;
}
