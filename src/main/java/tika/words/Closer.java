/*
 * Declares a single close operation that may throw any exception.
 */
package tika.words;

interface Closer
{
	public abstract void close() throws Exception;
}
