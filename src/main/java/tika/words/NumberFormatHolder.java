/*
 * Gets and sets a CellFormat2, and reports an inherited flag.
 */
package tika.words;

/**
* Holds a number format.
**/
interface NumberFormatHolder
{
	public abstract CellFormat2 getNumFmt_INumberFormatProvider();
	public abstract void setNumFmt_INumberFormatProvider(CellFormat2 value);
	public abstract boolean isInherited();
}
