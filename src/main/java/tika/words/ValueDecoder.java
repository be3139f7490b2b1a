/*
 * Decodes one string value into another string.
 */
package tika.words;

interface ValueDecoder
{
	public abstract String decode(String field);
}
