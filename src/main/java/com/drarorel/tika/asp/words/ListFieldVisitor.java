/*
 * Walks a document once or twice to apply list labels to paragraphs, keeping two stacks as it
 * goes: the open field characters and the counter registries of the scopes it is in. apply runs
 * pass 0 and, when revisions were seen, runs a second visitor for pass 1 over the same document.
 * Scope changes from the base visitor push or pop a registry from mContexts and point the shared
 * ListNumberTracker at it, so each paragraph is numbered against the registry on top of the stack.
 * Field starts, separators and ends keep the field stack in step, and each of these events is also
 * passed on to the tracker.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

final class ListFieldVisitor extends ScopeVisitor
{
	static void apply(Document doc) throws Exception
	{
		// Each pass gets a fresh visitor, so the stacks, registries and revision flag start empty;
		// only the Document is shared between passes.
		ListFieldVisitor instance = new ListFieldVisitor(doc, 0);

		doc.accept(instance);

		// The second pass runs only if the first pass met a paragraph with revisions. Pass 0 also
		// fills the pass-1 labels, so without revisions both passes would give the same result.
		if (!instance.hasRevisions) { return; }

		doc.accept(new ListFieldVisitor(doc, 1));
	}

	private ListFieldVisitor(Document document, int pass)
	{
		// mPass is handed to applyListFormatting for every paragraph this visitor formats.
		mPass = pass;

		this.document = document;

		mListNumberState = new ListNumberTracker(document);

		// There is one counter registry per section index, and index 0 is the root.
		for (int idx = 0; idx < ScopeVisitor.levelCount; ++idx)
		{
			mContexts[idx] = new ListStateCache();
		}

		rootContext = mContexts[0];
	}

	@Override
	public final int visitSectionStart(Section section)
	{
		// Reset per section so that only the first list item of each section triggers the restart
		// below.
		listSeen = false;

		return 0;
	}

	@Override
	public final int visitParagraphStart(Paragraph paragraph)
	{
		if (paragraph.isListItem() && !listSeen)
		{
			for (ListStateCache layer : mContexts)
			{
				// Counters for this list key restart in every registry, not just the current one.
				layer.restartAllSections(paragraph.getListFormat().getListLevelNumber());
			}

			listSeen = true;
		}

		if (paragraph.hasRevisions()) { hasRevisions = true; }

		// currentContext peeks the scope stack, so a scope must have been pushed before the first
		// paragraph is visited.
		ListStateCache context = currentContext();

		boolean shape = false;

		// Labels are applied outside fields, or when the stack holds exactly one field start plus
		// its separator.
		if (!hasFields() || isInNestedField())
		{
			shape = ListNumberingProcessor.applyListFormatting(paragraph, context, mPass);
		}

		// This is an identity comparison: it is true only while the registry at index 0 of
		// mContexts is on top, which is what pushScope(0) selects.
		boolean isRoot = context == rootContext;

		mListNumberState.startParagraph(paragraph, shape, isRoot);

		return 0;
	}

	@Override
	public final int visitFieldStart(FieldStart fieldStart) throws Exception
	{
		// Every field start is pushed, nested ones included, so the stack depth shows how deep the
		// walk is in fields.
		mFieldStack.push(fieldStart);

		mListNumberState.onFieldStart(fieldStart);

		return 0;
	}

	@Override
	public final int visitFieldSeparator(FieldSeparator fieldSep)
	{
		// A separator with no open field start is ignored, so stray separators never reach the
		// stack.
		if (currentField() != null)
		{
			mFieldStack.push(fieldSep);

			mListNumberState.onFieldSeparator(fieldSep);
		}

		return 0;
	}

	@Override
	public final int visitFieldEnd(FieldEnd node)
	{
		// Pops the separator first, then its start, which returns the stack to its depth before
		// the field.
		if (currentField() != null
			&& currentField().getNodeType() == NodeType.FIELD_SEPARATOR)
		{
			mFieldStack.pop();
		}

		// Example: a field with no separator leaves [start], so only this pop runs; [start,
		// separator] goes through both pops. On an empty stack nothing is popped, but the tracker
		// is still told about the end.
		if (currentField() != null)
		{
			mFieldStack.pop();
		}

		mListNumberState.onFieldEnd(node);

		return 0;
	}

	@Override
	protected final void pushScope(int section)
	{
		pushContext(section);
	}

	@Override
	protected final void popScope()
	{
		popContext();
	}

	private void pushContext(int section)
	{
		// The section index picks a registry from mContexts, and the same registry is reused each
		// time that index is entered, so its counters carry over between entries.
		mContextStack.push(mContexts[section]);

		mListNumberState.selectList(currentContext());
	}

	private void popContext()
	{
		mContextStack.pop();

		// Once the last context is popped, the template is left as it was, because peek needs a
		// non-empty stack.
		if (hasContexts())
		{
			mListNumberState.selectList(currentContext());
		}
	}

	private boolean hasContexts()
	{
		return mContextStack.size() > 0;
	}

	private ListStateCache currentContext()
	{
		return mContextStack.peek();
	}

	private boolean hasFields()
	{
		return mFieldStack.size() > 0;
	}

	/**
	 * The stack [start, separator] gives true. [start, separator, start, separator], from a field
	 * inside a field's result, gives false, and so does a lone [start] in field code.
	 */
	private boolean isInNestedField()
	{
		return mFieldStack.size() == 2
			&& this.currentField().getNodeType() == NodeType.FIELD_SEPARATOR;
	}

	private FieldChar currentField()
	{
		return hasFields() ? mFieldStack.peek() : null;
	}

	private Document document;

	private int mPass;

	private ObjectStack<FieldChar> mFieldStack = new ObjectStack<FieldChar>();

	private ObjectStack<ListStateCache> mContextStack = new ObjectStack<ListStateCache>();

	private ListStateCache[] mContexts = new ListStateCache[ScopeVisitor.levelCount];

	private ListStateCache rootContext;

	private ListNumberTracker mListNumberState;

	/**
	 * Set by any paragraph with revisions during pass 0; apply reads it to decide whether pass 1
	 * runs.
	 */
	private boolean hasRevisions;
	private boolean listSeen;
}
