/*
 * Declares the four callbacks of a walk over a path: each subpath is bracketed by its start and
 * end calls, with its segments in between, and every callback may throw.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Visits the parts of a path: Subpath.accept calls visitSubpath, then accept on each segment
 * (visitLine for a line segment, visitCurve for a curve), then visitSubpathEnd.
 */
public interface ResultVisitor
{
	void visitSubpath(Subpath subpath) throws Exception;

	void visitSubpathEnd(Subpath subpath) throws Exception;

	void visitLine(LinePath line) throws Exception;

	void visitCurve(CurveSegment curve) throws Exception;
}
