/*
 * A stateless singleton region that always reports itself empty and, when visited, sends the
 * handler to onEmpty.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The region that contains nothing; one instance serves all.
 */
public final class EmptyShape extends Shape3
{
	private EmptyShape()
	{
	}

	public static EmptyShape getInstance()
	{
		// Created once when the class loads, so every caller gets the same instance.
		return INSTANCE;
	}

	@Override
	public final void accept(ActionHandler handler) throws Exception
	{
		handler.onEmpty();
	}

	@Override
	public final boolean isEmpty()
	{
		return true;
	}

	private static final EmptyShape INSTANCE = new EmptyShape();
}
