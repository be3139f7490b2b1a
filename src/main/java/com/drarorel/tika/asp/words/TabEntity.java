/*
 * Models a tab character node that carries a leader code. fromInline builds an AbsoluteTabEntity
 * when the inline is an AbsolutePositionTab and a plain tab otherwise, and isAbsolutePosition
 * tells the two apart. Its text is a private-use character that differs for complex script. Its
 * extra spacing is the doc-grid spacing, doubled when unbalanced, plus the context's character
 * spacing.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;

class TabEntity extends SpanEntity
{

	///////////////////////////////////////////////////////////////////////
	// Static Creators
	///////////////////////////////////////////////////////////////////////

	static TabEntity fromInline(Inline inline){
		AbsolutePositionTab tab;
		return (tab = NodeUtils.safeCast(inline, AbsolutePositionTab.class)) == null
				? new TabEntity()
				: AbsoluteTabEntity.create(tab);
	}

	
	/**
	 * Returns the type code for this node.
	 */
	@Override
	final int getNodeKind()
	{
		return 12803;
	}

	///////////////////////////////////////////////////////////////////////
	// Properties
	///////////////////////////////////////////////////////////////////////

	/**
	 * The length of this node, in code units.
	 */
	@Override
	final int getTextLength()
	{
		return 1;
	}

	@Override
	final int getLength()
	{
		return 1;
	}

	/**
	 * If this node represents a printable character, this property returns that
	 * character.
	 */
	@Override
	final String getText() throws Exception
	{
		return (isComplexScript()) ? "\uF021" : "\uF022";
	}

	@Override
	final int getLeader()
	{
		return leader;
	}

	@Override
	final void setLeader(int i)
	{
		leader = i;
	}

	@Override
	final int getExtraSpacing() throws Exception
	{
		// E.g. a doc-grid spacing of 3 and a char spacing of 1 give 7 when unbalanced and 4
		// otherwise.
		return getDocGridSpacing() * (isUnbalancedDoubleWidth() ? 2 : 1) + getContext().getCharSpacing();
	}

	@Override
	final boolean isUnbalancedDoubleWidth()
	{
		// Attached tabs count as unbalanced only when single-byte/double-byte width balancing is
		// off.
		if (getParentNode() == null) {
			return false;
		}
		if (getSettings().getBalanceSingleByteDoubleByteWidth()) {
			return false;
		}
		return true;
	}

	boolean isAbsolutePosition()
	{
		return false;
	}

	/**
	 * Creates a copy of this node.
	 */
	@Override
	SpanEntity copy() throws Exception
	{
		// Builds a plain TabEntity carrying only the leader; AbsoluteTabEntity overrides copy to
		// keep its alignment and position.
		TabEntity copy;
		(copy = new TabEntity()).setLeader(leader);
		copyBaseTo(copy);
		return copy;
	}

	@Override
	final boolean isHiddenFont() throws Exception
	{
		// Hidden only when the kind mask equals 5121 exactly, not when it merely contains those
		// bits.
		return (getKindMask() == 5121);
	}

	private int leader = 0;
}
