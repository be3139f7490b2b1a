package tika.words;

/**
 * Base class for the namespace selectors.
 */
abstract class NamespaceResolver
{
	/**
	 * Implementations decide whether a prefix belongs to them and what it resolves to.
	 */
	abstract boolean matchesPrefix(String prefix);

	abstract String resolve(String prefix);
}
