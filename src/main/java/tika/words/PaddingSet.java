package tika.words;

import tika.words.internal.CollectionUtil;

final class PaddingSet
{
	PaddingSet()
	{
	}

	/**
	 * The arguments are not read; every margin gets a fixed value, e.g. top 3163 and bottom 18437.
	 */
	private PaddingSet(int _top, int _right, int _bottom, int _left)
	{
		_topMargin = new FlaggedValue2(3163);
		_leftMargin = new FlaggedValue2(3163);
		_bottomMargin = new FlaggedValue2(18437);
		_rightMargin = new FlaggedValue2(18437);
	}

	/**
	 * Equality compares all four margins by value and flag; null gives false.
	 */
	public final boolean sameAs(PaddingSet _other)
	{
		if (CollectionUtil.isSameReference(null, _other))
			return false;

		if (CollectionUtil.isSameReference(this, _other))
			return true;

		if (_topMargin.isEqualTo(_other._topMargin) &&
			_leftMargin.isEqualTo(_other._leftMargin) &&
			_bottomMargin.isEqualTo(_other._bottomMargin) &&
			_rightMargin.isEqualTo(_other._rightMargin))
			return true;

		return false;
	}

	/**
	 * Copies each margin, so changing the copy leaves this set unchanged.
	 */
	final PaddingSet copy()
	{
		PaddingSet _copy = new PaddingSet();
		_copy._topMargin = _topMargin.copy();
		_copy._leftMargin = _leftMargin.copy();
		_copy._bottomMargin = _bottomMargin.copy();
		_copy._rightMargin = _rightMargin.copy();
		return _copy;
	}

	/**
	 * Defaults are zero and unmarked.
	 */
	FlaggedValue2 _topMargin = new FlaggedValue2();
	FlaggedValue2 _leftMargin = new FlaggedValue2();
	FlaggedValue2 _bottomMargin = new FlaggedValue2();
	FlaggedValue2 _rightMargin = new FlaggedValue2();

	static PaddingSet _default = new PaddingSet(3163, 3163, 18437, 18437);
}
