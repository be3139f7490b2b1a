/*
 * Tests a NodeRange2 against a ChainNode; the test may throw.
 */
package tika.words;

interface NodeMatcher
{
	public abstract boolean matches(NodeRange2 start, ChainNode end) throws Exception;
}
