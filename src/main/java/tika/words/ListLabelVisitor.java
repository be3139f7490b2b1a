package tika.words;

import tika.words.internal.ObjectStack;

final class ListLabelVisitor extends RegionVisitor
{
	static void applyToDocument(Document doc) throws Exception
	{
		ListLabelVisitor instance = new ListLabelVisitor(doc, 0);

		doc.accept(instance);

		// The second pass runs only if the first pass met a paragraph with revisions. Pass 0 also
		// fills the pass-1 labels, so without revisions both passes would give the same result.
		if (!instance.hasRevisions) { return; }

		doc.accept(new ListLabelVisitor(doc, 1));
	}

	private ListLabelVisitor(Document document, int pass)
	{
		mPass = pass;

		mDocument = document;

		mListNumberState = new ListNumberState(mDocument);

		// There is one counter registry per section index, and index 0 is the root.
		for (int idx = 0; idx < defaultLevel; ++idx)
		{
			mContexts[idx] = new ListCounterRegistry();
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
	public final int visitParagraphStart(Paragraph para)
	{
		if (para.isListItem() && !listSeen)
		{
			for (ListCounterRegistry layer : mContexts)
			{
				// Counters for this list key restart in every registry, not just the current one.
				layer.restartSections(para.getListFormat().getListKey());
			}

			listSeen = true;
		}

		if (para.hasRevisions()) { hasRevisions = true; }

		ListCounterRegistry context = currentContext();

		boolean rendered = false;

		// Labels are applied outside fields, or when the stack holds exactly one field start plus
		// its separator.
		if (!hasFields() || isInNestedField())
		{
			rendered = ListLabelBuilder.applyListFormat(para, context, mPass);
		}

		boolean isRoot = context == rootContext;

		mListNumberState.startParagraph(para, rendered, isRoot);

		return 0;
	}

	@Override
	public final int visitFieldStart(FieldStart fieldStart) throws Exception
	{
		mFieldStack.push(fieldStart);

		mListNumberState.onFieldStart(fieldStart);

		return 0;
	}

	@Override
	public final int visitFieldSeparator(FieldSeparator fieldSeparator)
	{
		// A separator with no open field start is ignored, so stray separators never reach the
		// stack.
		if (currentField() != null)
		{
			mFieldStack.push(fieldSeparator);

			mListNumberState.onFieldSeparator(fieldSeparator);
		}

		return 0;
	}

	@Override
	public final int visitFieldEnd(FieldEnd fieldEnd)
	{
		// Pops the separator first, then its start, which returns the stack to its depth before
		// the field.
		if (currentField() != null
			&& currentField().getNodeType() == NodeType.FIELD_SEPARATOR)
		{
			mFieldStack.pop();
		}

		if (currentField() != null)
		{
			mFieldStack.pop();
		}

		mListNumberState.onFieldEnd(fieldEnd);

		return 0;
	}

	@Override
	protected final void beginSection(int section)
	{
		pushContext(section);
	}

	@Override
	protected final void endSection()
	{
		popContext();
	}

	private void pushContext(int section)
	{
		mContextStack.push(mContexts[section]);

		mListNumberState.setListTemplate(currentContext());
	}

	private void popContext()
	{
		mContextStack.pop();

		// Once the last context is popped, the template is left as it was, because peek needs a
		// non-empty stack.
		if (hasContexts())
		{
			mListNumberState.setListTemplate(currentContext());
		}
	}

	private boolean hasContexts()
	{
		return mContextStack.size() > 0;
	}

	private ListCounterRegistry currentContext()
	{
		return mContextStack.peek();
	}

	private boolean hasFields()
	{
		return mFieldStack.size() > 0;
	}

	private boolean isInNestedField()
	{
		return mFieldStack.size() == 2
			&& this.currentField().getNodeType() == NodeType.FIELD_SEPARATOR;
	}

	private FieldChar currentField()
	{
		return hasFields() ? mFieldStack.peek() : null;
	}

	private Document mDocument;

	private int mPass;

	private ObjectStack<FieldChar> mFieldStack = new ObjectStack<FieldChar>();

	private ObjectStack<ListCounterRegistry> mContextStack = new ObjectStack<ListCounterRegistry>();

	private ListCounterRegistry[] mContexts = new ListCounterRegistry[defaultLevel];

	private ListCounterRegistry rootContext;

	private ListNumberState mListNumberState;

	private boolean hasRevisions;
	private boolean listSeen;
}
