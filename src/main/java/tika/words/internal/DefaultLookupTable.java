/*
 * Builds a LookupTable from two fixed rows, {7} and {3, 5, 1}.
 */
package tika.words.internal;

final class DefaultLookupTable extends LookupTable
{
	public DefaultLookupTable()
	{
		super(new int[][]
		{
			new int[]
			{
				7
			},
			new int[]
			{
				3, 5, 1
			}
		});
	}
}
