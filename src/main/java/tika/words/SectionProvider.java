/*
 * Supplies a CssDeclarations style through its only method.
 */
package tika.words;

interface SectionProvider
{
	public abstract CssDeclarations getStyle();
}
