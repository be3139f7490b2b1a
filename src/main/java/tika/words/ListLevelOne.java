/*
 * A Token4 subtype whose constructor always passes the fixed value 1 to the superclass.
 */
package tika.words;

final class ListLevelOne extends Token4
{
	ListLevelOne(String listIndent)
	{
		super(1);
	}
}
