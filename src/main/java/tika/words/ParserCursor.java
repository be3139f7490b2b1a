/*
 * Read-only view of a parse position: end and done flags, boundary and body tests, the next char,
 * current node, offset, line, column and depth.
 */
package tika.words;

interface ParserCursor
{
	public abstract boolean isAtEnd();
	public abstract NodeCursor getCursor();
	public abstract int getOffset();
	public abstract boolean atBoundary();
	public abstract char peekChar();
	public abstract Node getCurrentNode();
	public abstract boolean isDone();
	public abstract int getColumn();
	public abstract int getLine();
	public abstract int getDepth();
	public abstract boolean isInBody();
}
