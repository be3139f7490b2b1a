/*
 * Keeps saved render states and clips keyed by id and kind, so that a pop restores its matching
 * push. The pop also discards every entry taken off before the match. It then restores the saved
 * snapshot, with a transform and clip rebuilt from the transform entries still left.
 */
package com.drarorel.tika.asp.words.internal;

final class StateStack
{
					/* 内部变量 */
	private ObjectStack<StateEntry> stack = new ObjectStack<StateEntry>();
	private RenderTarget target;
	private RenderState state;

					/* 构造函数 */
	public StateStack(RenderTarget target, RenderState state)
	{
		this.target = target;
		this.state = state;
	}

					/* 方法 */
	public final void pushState(int id)
	{
		StateEntry entry = new StateEntry(id, StateEntry.STATE_SAVE,
			state.getSnapshot(), target.getClip());
		stack.push(entry);
	}

	public final void popState(int id)
		{ restore(id, StateEntry.STATE_SAVE); }

	public final void pushTransform(int id, Transform transform)
	{
		StateEntry entry = new StateEntry(id, StateEntry.STATE_TRANSFORM,
			state.snapshotWith(transform),
			target.getClipWithTransform());
		stack.push(entry);
	}

	public final void popTransform(int id)
		{ restore(id, StateEntry.STATE_TRANSFORM); }

					/* 内部接口 */
	private void restore(int id, int type) {
		// An id with no entry of this kind leaves both the stack and the state untouched.
		StateEntry entry = findAndPop(id, type);
		if(entry == null)
			return;

		state.restoreState(entry.getSnapshot(), buildTransform());
		target.restoreClip(entry.getClip(), buildClip());
	}

	private StateEntry findAndPop(int id, int type)
	{
		StateEntry found = null;
		// The whole stack is scanned, and when ids repeat, the last match in iteration order wins.
		for(StateEntry entry : stack) {
			if(entry.getId() == id && entry.getType() == type)
				{ found = entry; }
		}

		if(found == null)
			return null;
		// Entries popped before the match are dropped along with it, so later pushes are undone
		// too.
		while(stack.size() > 0)
		{
			StateEntry entry = stack.pop();
			if(entry == found)
				return entry;
		}
		return null;
	}

	private Transform buildTransform()
	{
		Transform transform = new Transform();
		// When no transform entries remain, the result is a fresh Transform, and the clip below is
		// the empty shape.
		for(StateEntry entry : stack)
		{
			if(entry.getType() == StateEntry.STATE_TRANSFORM)
				transform.multiply(entry.getSnapshot().getTransform(), Transform.APPEND);
		}
		return transform;
	}

	private Shape3 buildClip()
	{
		Shape3 shape = EmptyShape.getInstance();
		for(StateEntry entry : stack)
		{
			if(entry.getType() == StateEntry.STATE_TRANSFORM)
				shape = shape.union(entry.getClip().getShape());
		}
		return shape;
	}
}
