/*
 * Delimiter marker built with the bullet character U+2022.
 */
package tika.words;

final class BulletSymbol extends DelimiterMarker
{
	BulletSymbol()
	{
		super('\u2022');
	}
}
