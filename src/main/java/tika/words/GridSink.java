/*
 * indexOf takes column then row, but write takes row then column.
 */
package tika.words;

interface GridSink
{
	public abstract int indexOf(int column, int row);
	public abstract void write(int row, int column, int arg1, int arg2, Object value) throws Exception;
}
