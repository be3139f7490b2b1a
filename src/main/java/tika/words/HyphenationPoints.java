/*
 * Wraps the per-character break weights computed by Hyphenator2; the word itself is not stored.
 */
package tika.words;

final class HyphenationPoints
{
	HyphenationPoints(String word, int[] points)
	{
		this.points = points;
	}
	
	final int[] getPoints()
	{
		return points;
	}

	private int[] points;
}
