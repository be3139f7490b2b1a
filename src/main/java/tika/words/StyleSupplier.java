/*
 * Supplies run properties only; the lookup may throw.
 */
package tika.words;

interface StyleSupplier
{
	public abstract RunProperties2 getRunProperties() throws Exception;
}
