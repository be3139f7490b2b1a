package tika.words;

/**
 * Defines object that can be used for searching as an element matcher.
 */
abstract class ElementMatcher
{
	/**
	 * Called by engine to check that element of given type can be accepted.
	 * @param child Child node to analyze
	 * @return True if node is accepted
	 * @throws Exception Any error occured during analysis
	 */
	abstract boolean matches(Element2 child) throws Exception;
}
