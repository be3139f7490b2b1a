/*
 * Wraps an int array with its length and count-plus-two flags.
 */
package tika.words;

final class ValueBuffer
{
	ValueBuffer(int[] values)
	{
		this.values = values;
		count = values.length;
		flags = new boolean[count + 2];
	}

	int count;
	int[] values;
	boolean[] flags;
}
