/*
 * Looks up a TableReader3 by a string argument; may throw.
 */
package tika.words;

interface TableProvider
{
	public abstract TableReader3 getTable(String generation) throws Exception;
}
