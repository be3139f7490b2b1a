/*
 * Decides, from indices, a total and a StreamReader, whether to accept.
 */
package tika.words;

import tika.words.internal.StreamReader;

interface RangeFilter
{
	public abstract boolean accept(int index, int total, int sourceIndex, StreamReader source) throws Exception;
}
