package tika.words;

import tika.words.internal.StreamReader;

/**
* Writes a cell into a target at the given position.
**/
interface CellWriter2
{
	/**
	 * Note the argument order: y comes before x.
	 */
	public abstract void writeCell(StreamReader target, int y, int x) throws Exception;
}
