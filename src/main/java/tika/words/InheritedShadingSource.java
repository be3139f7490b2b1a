/*
 * Fetches an inherited shading attribute by int key, as a plain Object.
 */
package tika.words;

interface InheritedShadingSource
{
	public abstract Object fetchInheritedShadingAttr(int g);
}
