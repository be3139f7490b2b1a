/*
 * Supplies a ShapeBase on demand; supplying may throw.
 */
package tika.words;

interface ShapeSupplier
{
	public abstract ShapeBase supply() throws Exception;
}
