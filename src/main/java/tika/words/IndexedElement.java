/*
 * Extends FamilyStyle with a settable integer index that starts at zero.
 */
package tika.words;

class IndexedElement extends FamilyStyle
{
	final int getIndex()
	{
		return this.index;
	}

	final void setIndex(int index)
	{
		this.index = index;
	}

	private int index = 0;
}
