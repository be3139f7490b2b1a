/*
 * Encodes one string value into another string.
 */
package tika.words;

interface ValueEncoder
{
	public abstract String encode(String field);
}
