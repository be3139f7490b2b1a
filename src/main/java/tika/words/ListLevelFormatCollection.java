/*
 * Keeps an ordered list of level formats. Two collections match only if they have the same count
 * and each level matches the one at the same index, with one UniqueSet shared across all those
 * comparisons. The hash folds each level's hash in order, so order matters.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Pair;
import tika.words.internal.UniqueSet;

import java.util.ArrayList;
import java.util.Iterator;

final class ListLevelFormatCollection implements Iterable<ListLevelFormat>
{
	final void addLevel(ListLevelFormat level)
	{
		CollectionUtil.add(mLevels, level);
	}

	@Override
	public final Iterator<ListLevelFormat> iterator()
	{
		return mLevels.iterator();
	}

	public final boolean matches(ListLevelFormatCollection src)
	{
		return matchesWith(src, new UniqueSet<Pair>());
	}

	final boolean matchesWith(ListLevelFormatCollection other, UniqueSet<Pair> ob)
	{
		ListLevelFormatCollection otherCopy = other;

		// Different counts fail at once, before any level is compared.
		if (this.mLevels.size() != other.mLevels.size())
		{
			return false;
		}

		for (int ndx = 0; ndx < this.mLevels.size(); ++ndx)
		{
			if (!this.mLevels.get(ndx).matches(otherCopy.getLevel(ndx), ob))
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public final int hashCode()
	{
		int code = 0;

		Iterator<ListLevelFormat> lvlIt = mLevels.iterator();
		while (lvlIt.hasNext())
		{
			ListLevelFormat lvl = lvlIt.next();

			// Example: levels hashing to a then b give (0*397^a)*397^b, that is (a*397)^b; an
			// empty collection hashes to 0.
			code = (code * 397) ^ lvl.hashCode();
		}

		return code;
	}

	final ListLevelFormat getLevel(int level)
	{
		// An index outside 0 to getCount()-1 throws IndexOutOfBoundsException from ArrayList.get.
		return mLevels.get(level);
	}

	final int getCount()
	{
		return mLevels.size();
	}

	private ArrayList<ListLevelFormat> mLevels = new ArrayList<ListLevelFormat>();
}
