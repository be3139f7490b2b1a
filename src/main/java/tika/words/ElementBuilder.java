/*
 * Builds a ResultValue from a Document and a NameResolver; may throw.
 */
package tika.words;

interface ElementBuilder
{
	public abstract ResultValue build(Document node, NameResolver writer) throws Exception;
}
