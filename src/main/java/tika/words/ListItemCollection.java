package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 * A collection of paragraphs.
 */
final class ListItemCollection
{
	/**
	 * Adds an item to the collection.
	 */
	final void addParagraph(Paragraph item)
	{
        // The collection holds paragraphs.
        CollectionUtil.addItem(mParagraphs, (Object) item);
    }

	/**
	 * Removes all items from the collection.
	 */
	final void clear()
	{
		mParagraphs.clear();
	}

	/**
	* Gets the number of elements contained in the collection
	*/
	final int getCount()
	{
		return mParagraphs.size();
	}

	/**
	 * Returns the paragraph with the specified index.
	 */
	public final Paragraph get(int index)
	{
		// This is ArrayList.get, so an index outside 0..count-1 throws IndexOutOfBoundsException.
		return mParagraphs.get(index);
	}

	/**
	* List items
	*/
	private ArrayList<Paragraph> mParagraphs = new ArrayList<Paragraph>();
}
