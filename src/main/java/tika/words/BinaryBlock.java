/*
 * Pairs a byte array with the text span it covers, given as start and end positions.
 */
package tika.words;

final class BinaryBlock
{
	BinaryBlock(int startPosition, int endPosition, byte[] data)
	{
		range = new TextSpan(startPosition, endPosition);
		this.data = data;
	}

	final TextSpan getRange()
	{
		return range;
	}

	final byte[] getData()
	{
		return data;
	}

	private TextSpan range;
	private byte[] data;
}
