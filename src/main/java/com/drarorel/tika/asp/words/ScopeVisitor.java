/*
 * Maps a document walk onto a stack of story scopes. Each start callback pushes one scope index
 * through pushScope, and its matching end callback calls popScope. Every callback returns
 * VisitorAction.CONTINUE, and the stack itself lives in the subclass.
 */
package com.drarorel.tika.asp.words;

/**
 * A document visitor that tells its subclass which story it is in, because list numbering runs
 * separately in each kind of story. Entering a story pushes its scope index, leaving it pops it:
 * 0 the main text (the document itself), 1 headers and footers, 2 footnotes, 3 endnotes,
 * 4 comments, 5 the text of shapes (text boxes). Scopes nest, so a text box in a footnote is in
 * scope 5 until it ends and then back in scope 2. Subclasses keep one state per index, so their
 * arrays have levelCount entries.
 */
abstract class ScopeVisitor extends DocumentVisitor
{
	/** The number of scope indexes. */
	static final int levelCount = 6;

	/**
	 * Each constant is an index below levelCount into the subclasses' per-scope arrays, so adding
	 * a scope means raising levelCount with it.
	 */
	static final int SCOPE_MAIN = 0;
	static final int SCOPE_HEADER_FOOTER = 1;
	static final int SCOPE_FOOTNOTE = 2;
	static final int SCOPE_ENDNOTE = 3;
	static final int SCOPE_COMMENT = 4;
	static final int SCOPE_TEXT_BOX = 5;

	/** Called on entering a story of the given scope index. */
	protected abstract void pushScope(int scope);

	/** Called on leaving the story entered last. */
	protected abstract void popScope();

	@Override
	public int visitDocumentStart(Document doc) throws Exception
	{
		// The document is pushed first and popped last, so it is the bottom entry beneath every
		// other scope.
		pushScope(SCOPE_MAIN);
		return VisitorAction.CONTINUE;
	}

	@Override
	public int visitDocumentEnd(Document doc) throws Exception
	{
		// End callbacks pop without checking which scope they close. The pairing holds only while
		// start and end calls arrive in nested order.
		popScope();
		return VisitorAction.CONTINUE;
	}

	@Override
	public int visitHeaderFooterStart(HeaderFooter headerFooter) throws Exception
	{
		pushScope(SCOPE_HEADER_FOOTER);
		return VisitorAction.CONTINUE;
	}

	@Override
	public int visitHeaderFooterEnd(HeaderFooter headerFooter) throws Exception
	{
		popScope();
		return VisitorAction.CONTINUE;
	}

	/**
	 * Footnotes and endnotes share these callbacks. Each start pushes exactly one scope, so the
	 * single pop in visitFootnoteEnd fits either choice.
	 */
	@Override
	public int visitFootnoteStart(Footnote footnote) throws Exception
	{
		// Footnote type 1 is an endnote.
		pushScope(footnote.getFootnoteType() == FootnoteType.ENDNOTE ? SCOPE_ENDNOTE : SCOPE_FOOTNOTE);
		return VisitorAction.CONTINUE;
	}

	@Override
	public int visitFootnoteEnd(Footnote footnote) throws Exception
	{
		popScope();
		return VisitorAction.CONTINUE;
	}

	@Override
	public int visitCommentStart(Comment comment) throws Exception
	{
		pushScope(SCOPE_COMMENT);
		return VisitorAction.CONTINUE;
	}

	@Override
	public int visitCommentEnd(Comment comment) throws Exception
	{
		popScope();
		return VisitorAction.CONTINUE;
	}

	@Override
	public int visitShapeStart(Shape shape) throws Exception
	{
		// Every shape pushes scope 5, whatever it holds, so shapes nested inside a shape stack one
		// entry each.
		pushScope(SCOPE_TEXT_BOX);
		return VisitorAction.CONTINUE;
	}

	@Override
	public int visitShapeEnd(Shape shape) throws Exception
	{
		popScope();
		return VisitorAction.CONTINUE;
	}
}
