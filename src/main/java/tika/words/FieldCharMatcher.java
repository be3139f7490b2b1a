/*
 * Predicate over FieldChar values, returning true when one matches.
 */
package tika.words;

interface FieldCharMatcher
{
	public abstract boolean matches(FieldChar fieldChar);
}
