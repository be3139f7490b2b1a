/*
 * One saved entry of a StateStack. It records the id and kind it was pushed with, plus the
 * render-state snapshot and clip captured at that moment.
 */
package com.drarorel.tika.asp.words.internal;

final class StateEntry
{
	private int type;
	private int id;
	private StateSnapshot snapshot;
	private ClipState clip;

	/**
	 * These two values mark the push kinds; only transform entries feed the transform and clip
	 * that StateStack rebuilds.
	 */
	public static final int STATE_SAVE = 0;
	public static final int STATE_TRANSFORM = 1;

	public StateEntry(int id, int type, StateSnapshot snapshot, ClipState clip)
	{
		this.clip = clip;
		this.snapshot = snapshot;
		this.id = id;
		this.type = type;
	}

	public final int getId()
		{ return id; }
	public final int getType()
		{ return type; }
	public final StateSnapshot getSnapshot()
		{ return snapshot; }
	public final ClipState getClip()
		{ return clip; }
}
