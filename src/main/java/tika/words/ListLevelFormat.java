/*
 * Holds one list level together with its start-at settings. getStart chooses between the level's
 * own start value and the stored mStartAt. matches and hashCode compare or hash the level, plus
 * the custom-start flag and start value when no override is set. cloneFor copies the fields, then
 * gives the clone its own level copied for the target document.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.Pair;
import tika.words.internal.UniqueSet;

final class ListLevelFormat implements Cloneable
{
	ListLevelFormat() { }

	ListLevelFormat(DocumentBase document, int levelIndex)
	{
		mListLevel = new ListLevel(document, levelIndex);
	}

	final ListLevelFormat cloneFor(DocumentBase document)
	{
		ListLevelFormat clone = (ListLevelFormat)memberwiseClone();

		clone.mListLevel = mListLevel.copyForDocument(document);

		return clone;
	}

	final int getStart()
	{
		// Only when mStartAtOverridden and mCustomStart are both true is the level's own start
		// returned; any other combination returns mStartAt, which defaults to 1.
		return (mStartAtOverridden && mCustomStart)
			? mListLevel.getStartAt()
			: mStartAt;
	}

	int mStartAt = 1;

	boolean mStartAtOverridden;
	boolean mCustomStart;

	int mOverrideLevel;
	int mOverrideIndex;

	final ListLevel getListLevel()
	{
		return mListLevel;
	}

	final void setListLevel(ListLevel value)
	{
		// The level can be assigned only once: the no-argument constructor leaves it null so this
		// setter can fill it later.
		if (mListLevel != null)
		{
			throw new IllegalStateException("ListLevel object already assigned.");
		}

		mListLevel = value;
	}

	private ListLevel mListLevel;

	final boolean matches(ListLevelFormat other, UniqueSet<Pair> ob)
	{
		if (!mListLevel.isEquivalent(other.mListLevel, ob))
		{
			return false;
		}

		// If either side has mStartAtOverridden set, start values are skipped and only the level
		// comparison above decides the result.
		if (!mStartAtOverridden && !other.mStartAtOverridden)
		{
			return mCustomStart == other.mCustomStart
				&& (!mCustomStart || mStartAt == other.mStartAt);
		}

		return true;
	}

	@Override
	public final int hashCode()
	{
		int code = mListLevel.hashCode();

		// Here only this object's override flag is checked, so an overridden format hashes to its
		// level's hash alone.
		if (mStartAtOverridden)
		{
			return code;
		}

		code = (code * 397) ^ BoolHash.hash(mCustomStart);

		if (mCustomStart)
		{
			code = (code * 397) ^ mStartAt;
		}

		return code;
	}

	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
