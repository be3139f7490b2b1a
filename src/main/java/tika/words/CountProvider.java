/*
 * Reports an enabled flag and an integer count.
 */
package tika.words;

interface CountProvider
{
	public abstract boolean isEnabled();
	public abstract int getCount();
}
