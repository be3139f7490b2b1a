/*
 * Transforms an Element4 with no return value; may throw.
 */
package tika.words;

interface Transformer
{
	public abstract void transform(Element4 element) throws Exception;
}
