/*
 * Holds a Path as a Shape3 and, when visited, passes itself to the handler's onPath, so handlers
 * tell shape kinds apart by method.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A region bounded by a path.
 */
public final class PathShape extends Shape3
{
	public PathShape(Path path)
	{
		this.path = path;
	}

	@Override
	public final void accept(ActionHandler handler) throws Exception
	{
		handler.onPath(this);
	}

	public final Path getPath()
	{
		return this.path;
	}

	private final Path path;
}
