package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A collection of the list level definitions that will represent the formatting for a List as
 * it appears in a Document.
 */
public class ListLevelCollection implements Cloneable, Iterable<ListLevel>
{

	private ArrayList<ListLevel> levels;

	ListLevelCollection()
	{
		levels = new ArrayList<>();
	}

	/**
	 * Creates a new list level collection according to the specified list type.
	 *
	 * @param document The document that the list level collection will be associated with. Not null.
	 * @param listType The list type. One or nine list levels will be
	 * added to the collection depending on the type specified.
	 */
	ListLevelCollection(DocumentBase document, int listType)
	{
		int count = levelCountFor(listType);
		this.levels = new ArrayList<>(count);
		for (int i = 0; i < count; i++)
		{
			tika.words.internal.CollectionUtil.addItem(this.levels, new ListLevel(document, i));
		}
	}

	final void addLevel(ListLevel level)
	{
		tika.words.internal.CollectionUtil.addItem(this.levels, level);
	}

	final void resetForType(int listType, DocumentBase document)
	{
		int count = levelCountFor(listType);

		while (this.levels.size() > count)
		{
			this.levels.remove(this.levels.size() - 1);
		}

		while (this.levels.size() < count)
		{
			this.addLevel(new ListLevel(document, this.levels.size()));
		}
	}

	private static int levelCountFor(int listType)
	{
		switch (listType)
		{
			case 0:
				return 1;

			case 1:
			case 2:
				return 9;

			default:
				throw new IllegalStateException("Unknown list type.");
		}
	}

	@Override
	public Iterator<ListLevel> iterator()
	{
		return levels.iterator();
	}

	final ListLevel getLevelClamped(int levelIndex)
	{
		return this.get(this.clampLevelIndex(levelIndex));
	}

	final int clampLevelIndex(int levelIndex)
	{
		return Math.min(levelIndex, this.getCount() - 1);
	}

	final ListLevelCollection copyForDocument(DocumentBase document)
	{
		ListLevelCollection copy = (ListLevelCollection)this.memberwiseClone();
		copy.levels = new ArrayList<>(this.levels.size());

		for (ListLevel level : this.levels)
		{
			tika.words.internal.CollectionUtil.addItem(copy.levels, level.copyForDocument(document));
		}

		return copy;
	}

	/**
	 * Gets the list level at the specified index.
	 *
	 * @param index The index of the list level collection item to get.
	 *
	 * @return A {@link ListLevel} object.
	 */
	public ListLevel get(int index)
	{
		return levels.get(index);
	}

	public void set(int index, ListLevel value)
	{
		levels.set(index, value);
	}

	/**
	 * Returns the number of level definitions in the collection.
	 *
	 * @return An integer with the number of level definitions in the collection.
	 */
	public int getCount()
	{
		return levels.size();
	}

	/**
	 * Removes all the list levels from the collection.
	 */
	final void clear()
	{
		levels.clear();
	}

	protected Object memberwiseClone()
	{
		try
		{
			return this.clone();
		} catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
