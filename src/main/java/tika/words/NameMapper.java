/*
 * Maps one string tag to another; the mapping may throw.
 */
package tika.words;

interface NameMapper
{
	public abstract String map(String tag) throws Exception;
}
