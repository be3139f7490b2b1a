/*
 * A keyframe whose target is a KeyedVariable: the base class keeps the time and target, apply
 * writes the time into the node's top margin, and matches compares target identity and compares
 * the times with DoubleUtil.areEqual.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

/**
 * Syncs a keyed list item with its parent: applying it sets the item's top margin to the time
 * (the value) of the keyframe.
 */
final class ValueKeyframe extends Keyframe
{
	ValueKeyframe(float time, KeyedVariable node)
	{
		// The node doubles as the target; the typed field is kept for setTopMargin.
		super(time, node);
		this.node = node;
	}

	@Override
	public final void apply()
	{
		node.setTopMargin(getTime());
	}

	/**
	 * Same target (by identity) and the same value.
	 */
	public final boolean matches(ValueKeyframe other)
	{
		return getTarget() == other.getTarget() && DoubleUtil.areEqual(getTime(), other.getTime());
	}

	private final KeyedVariable node;
}
