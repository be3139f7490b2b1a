/*
 * Walks the nodes of one field's range and reports them one at a time as a cursor, setting a state
 * code on each reported node that callers such as ExtractText read after every successful Advance.
 * Field start, separator and end markers are tracked with a depth counter, a lock counter and a
 * stack of open starts, so only the outermost field's markers are reported and code between a
 * start and its separator is never emitted. Inlines flagged by the filter cache are skipped. A
 * pluggable handler is notified when the outer field ends and can hide a result.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.DisposableNode;
import tika.words.internal.ObjectStack;

final class FieldTextWalker implements DisposableNode, ParserCursor
{
	private FieldTextWalker(Field field)
	{
		this(field, false);
	}

	/**
	 * The filter comes from the field's update options when it has an update context; otherwise
	 * Init creates an empty cache.
	 */
	FieldTextWalker(Field field, boolean ignoreChildren)
	{
		FieldHandler = new FieldResultHandler(field);
		Init(field.getStart(), field.getFieldRange(0), ignoreChildren,
			field.hasUpdateContext() ? field.getUpdateOptions().getInlineFilter() : null);
	}

	FieldTextWalker(FieldResult2 fieldResult, boolean ignoreChildren)
	{
		fieldResult.getField();
		FieldHandler = new ExternalFieldHandler(fieldResult);
		// For a nested result the depth starts at one before Init runs, so the depth checks in
		// HandleFieldMarker see every marker one level deeper.
		if (fieldResult.isNested())
			this.fieldDepth++;
		Init(fieldResult.getField().getStart(), fieldResult.getFieldRange(), true,
			fieldResult.getField().hasUpdateContext() ? fieldResult.getField().getUpdateOptions().getInlineFilter() : null);
	}

	FieldTextWalker(FieldStart fieldStart, FieldChar fieldEnd, boolean ignoreFieldChildren)
	{
		FieldHandler = null;
		// No handler is set here, so reaching the outer end notifies nobody and IsHiddenByField is
		// always false.
		Init(fieldStart, new FieldRange(fieldStart, false, fieldEnd, false), true,
			null);
	}

	@Override
	public final void dispose()
	{
	}

	private void Init(final FieldStart fieldStart, final FieldRange textRange, final boolean ignoreFieldChildren, final InlineFlagCache inlineFilter)
	{
		this.inlineFilter = inlineFilter != null ? inlineFilter : new InlineFlagCache();

		// When the field start itself is filtered, AdvanceNode returns every node without testing
		// inlines against the filter.
		this.inResult = IsFilteredInline(fieldStart);
		this.nodeCursor = new NodeIterator(textRange);

		// Moves past the first reported node before the caller's first Advance.
		if (ignoreFieldChildren)
			Advance();
	}

	static String ExtractText(Field field)
	{
		StringBuilder text = new StringBuilder();
		FieldTextWalker walker = new FieldTextWalker(field);
		try
		{
			// Only state 0 nodes, which ClassifyNode sets for non-empty runs, add a character, and
			// only while the cursor is not at its end. States 1 to 6 are passed over, and any
			// other value is rejected.
			while (walker.Advance())
			{
				switch (walker.getState())
				{
					case 0:
						if (!walker.isSkipped())
							text.append(walker.getChar());
						continue;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
						continue;
					default:
						throw new java.lang.IllegalArgumentException();
				}
			}
		}
		finally
		{
			walker.dispose();
		}

		return text.toString();
	}

	@Override
	public final boolean Advance()
	{

		try
		{
			// Descendants of this node are not reported.
			Node nodeToSkip = null;
			// After the outer field's end was reported as state 5, the next call reports the same
			// end node again as state 6 without moving the cursor.
			if (IsDepthZero() && this.getState() == 5 && this.nodeCursor.getCurrentNode().getNodeType() == 24)
			{
				this.state = 6;

				return true;
			}

			// A type 5 node that is current when this call starts is remembered, so ShouldEmit
			// suppresses its descendants, unless the handler says the result is hidden.
			if (this.nodeCursor.getCurrentNode() != null &&
				this.nodeCursor
					.getCurrentNode().getNodeType() == 5 &&
				!IsHiddenByField())
				nodeToSkip = this.nodeCursor.getCurrentNode();

			while (AdvanceNode())
			{
				if (ShouldEmit(nodeToSkip))
					return true;
			}

			// Once the range is exhausted, finished stays true and state keeps its last value.
			this.finished = true;
			return false;
		}
		catch (Exception exc)
		{
			// Checked exceptions from the handler are rethrown unchecked, since Advance declares
			// none.
			throw new RuntimeException(exc);
		}
	}

	private boolean AdvanceNode()
	{
		do
		{
			Inline inline;
			// The second argument tells the iterator whether the node being left is one of the
			// field-related types listed in IsFieldNode.
			if (!this.nodeCursor.advance(true, IsFieldNode()))
				return false;

			if (this.inResult)
				return true;

			if (this.nodeCursor.getCurrentNode() instanceof FieldChar)
				return true;

			if ((inline = CollectionUtil.asType(this.nodeCursor.getCurrentNode(), Inline.class)) == null)
				return true;
		}
		while (IsFilteredInline(inline));

		return true;
	}

	private boolean ShouldEmit(Node nodeToSkip) throws Exception
	{
		boolean skipChildren = nodeToSkip != null && this.nodeCursor.getCurrentNode().hasAncestor(nodeToSkip);

		if (this.nodeCursor.getCurrentNode() instanceof FieldChar)
		{
			// Markers still update the counters inside a suppressed node, but are then not
			// reported.
			if (!HandleFieldMarker() || skipChildren)
				return false;

			return true;
		}

		if (skipChildren)
			return false;

		// Nodes after a start and before its separator, or its end, keep lockDepth above zero and
		// are never reported.
		if (IsLocked())
			return false;

		return ClassifyNode();
	}

	private boolean HandleFieldMarker() throws Exception
	{
		switch (this.nodeCursor.getCurrentNode().getNodeType())
		{
			// Every start raises both counters and is pushed, so the matching separator and end
			// can test it.
			case 22:
				this.lockDepth++;
				this.fieldDepth++;
				this.fieldStack.push((FieldStart)this.nodeCursor.getCurrentNode());
				if (IsDepthOne())
				{
					this.startNode = this.nodeCursor.getCurrentNode();
					this.state = 4;

					// States 4, 5 and 6 are set only at the outermost level; a deferred field's
					// marker changes the state but is not reported.
					return !IsDeferredField(this.nodeCursor.getCurrentNode());
				}

				break;
			case 23:
				if (IsDepthOne())
					this.separatorNode = this.nodeCursor.getCurrentNode();
				FieldSeparator separator;
				// An ignored or hidden separator leaves lockDepth raised, so the result that
				// follows stays locked until the end marker lowers the count.
				if (FieldTypes.isIgnored((separator = (FieldSeparator)this.nodeCursor.getCurrentNode())))
					return false;

				FieldStart fieldStart = this.fieldStack.size() > 0 ? this.fieldStack.peek() : null;
				if (IsFieldHidden(fieldStart, separator, null))
					return false;

				this.lockDepth--;
				if (IsDepthOne())
				{
					this.state = 5;
					return !IsDeferredField(this.nodeCursor.getCurrentNode());
				}

				break;
			case 24:
				if (IsDepthOne())
				{
					// The handler reads startNode and separatorNode, so it must run before they
					// are cleared.
					notifyHandler();
					this.startNode = null;
					this.separatorNode = null;
				}
				this.fieldDepth--;

				fieldStart = this.fieldStack.size() > 0 ? this.fieldStack.pop() : null;

				FieldEnd fieldEnd;
				// With start, separator and end, lockDepth goes 1, then 0, and stays 0 here. With
				// no separator it goes 1, and back to 0 here, so the count balances whenever the
				// separator unlocked or none exists.
				boolean endsLocked = (fieldEnd = (FieldEnd)this.nodeCursor.getCurrentNode()).hasSeparator() &&
					!FieldTypes.isIgnored(fieldEnd) &&
					!IsFieldHidden(fieldStart, null, fieldEnd);
				if (!endsLocked)
					this.lockDepth--;

				if (IsDepthZero())
				{
					// A field without a separator, or with an ignored or hidden end, finishes as
					// state 5, which Advance then repeats as 6.
					this.state = endsLocked ? 6 : 5;
					return !IsDeferredField(this.nodeCursor.getCurrentNode());
				}
				break;
			default:
				throw new java.lang.IllegalArgumentException();
		}
		return false;
	}

	private boolean IsFieldHidden(FieldStart fieldStart, FieldSeparator currentSep, FieldEnd removedEnd)
	{
		// Hidden means the start or the field's end is filtered. When only a separator is known,
		// FieldParts locates the end from it.
		if (fieldStart == null)
			return false;

		if (IsFilteredInline(fieldStart))
			return true;

		if (removedEnd == null)
			removedEnd = FieldParts.populate(new FieldParts(), currentSep, true).getEnd();

		if (IsFilteredInline(removedEnd))
			return true;

		return false;
	}

	private static boolean IsDeferredField(Node node)
	{
		return FieldTypes.isDeferred(((FieldChar)node).getFieldType());
	}

	private void notifyHandler() throws Exception
	{
		if (this.FieldHandler != null)
			this.FieldHandler.handle(this);
	}

	private boolean ClassifyNode()
	{
		// Listed types are passed over without a state. Non-empty runs give 0, type 8 gives 2,
		// type 2 gives 3, and any other type gives 1.
		switch (this.nodeCursor.getCurrentNode().getNodeType())
		{
			case 9:
			case 10:
			case 13:
			case 14:
			case 15:
			case 16:
			case 25:
			case 27:
			case 28:
			case 33:
			case 34:
				return false;
			case 21:
			{
				Run run;
				if ((run = (Run)this.nodeCursor.getCurrentNode()).getText().length() == 0)
					return false;

				this.state = 0;
				break;
			}
			case 8:
				this.state = 2;
				break;

			case 2:
				this.state = 3;
				break;
			default:
				this.state = 1;
				break;
		}

		return true;
	}

	private boolean IsFieldNode()
	{
		if (this.nodeCursor.getCurrentNode() == null)
			return false;

		switch (this.nodeCursor.getCurrentNode().getNodeType())
		{
			case 9:
			case 10:
			case 22:
			case 23:
			case 24:
			case 27:
			case 28:
			case 33:
			case 34:
				return true;
		}

		return false;
	}

	@Override
	public final NodeCursor getLocation()
	{
		// Outer markers map to a position at the node (states 4 and 6) or after it (state 5).
		switch (this.getState())
		{
			case 4:
			case 6:
				return NodeCursor.create(this.nodeCursor.getCurrentNode());
			case 5:
				return NodeCursor.createAtEnd(this.nodeCursor.getCurrentNode());
		}

		// Other composite nodes, except type 18, map to their start or end position depending on
		// where the cursor sits.
		if (this.nodeCursor.getCurrentNode().isComposite() &&
			this.nodeCursor.getCurrentNode().getNodeType() != 18)
			return (this.nodeCursor.getCursor().isAtStart() ? this.nodeCursor
				.getCurrentNode().getStartPosition() : this.nodeCursor.getCurrentNode()
				.getEndPosition());
		return this.nodeCursor.getCursor().copy();
	}

	@Override
	public final Node getCurrentNode()
	{
		return this.nodeCursor.getCurrentNode();
	}

	private boolean IsLocked()
	{
		if (this.lockDepth > 0)
			return true;
		return false;
	}

	private boolean IsDepthOne()
	{
		if (this.fieldDepth == 1)
			return true;
		return false;
	}

	private boolean IsDepthZero()
	{
		return this.fieldDepth == 0;
	}

	@Override
	public final int getState()
	{
		return this.state;
	}

	@Override
	public final boolean isSkipped()
	{
		return this.nodeCursor.getCursor().isAtEnd();
	}

	@Override
	public final char getChar()
	{
		// Valid only when the current node is a Run; ExtractText calls it only in state 0.
		return ((Run)this.nodeCursor.getCurrentNode()).getText().charAt(
			this.nodeCursor.getCursor().getOffset());
	}

	@Override
	public final boolean isFinished()
	{
		return this.finished;
	}

	@Override
	public final int getLocaleId2()
	{
		Inline inline2;
		// Non-inline nodes report 1024 here and in the two locale methods below.
		if ((inline2 = CollectionUtil.asType(this.nodeCursor.getCurrentNode(), Inline.class)) != null)
			return inline2.getFont().getLocaleId();
		return 1024;
	}

	@Override
	public final int getLocaleIdFarEast2()
	{
		Inline inline2;
		if ((inline2 = CollectionUtil.asType(this.nodeCursor.getCurrentNode(), Inline.class)) != null)
			return inline2.getFont().getLocaleIdFarEast();
		return 1024;
	}

	@Override
	public final int getLocaleIdBi2()
	{
		Inline inline2;
		if ((inline2 = CollectionUtil.asType(this.nodeCursor.getCurrentNode(), Inline.class)) != null)
			return inline2.getFont().getLocaleIdBi();
		return 1024;
	}

	@Override
	public final boolean isBidi()
	{
		Inline inline2;
		if (
			(inline2 =
				CollectionUtil.asType(
					this.nodeCursor.getCurrentNode(),
					Inline.class)) != null &&
				inline2.getFont().getBidi())
			return true;
		return false;
	}

	private boolean IsHiddenByField()
	{
		if ((this.FieldHandler != null) && this.FieldHandler.isHiddenByField())
			return true;
		else
			return false;
	}

	private boolean IsFilteredInline(Inline inline)
	{
		return this.inlineFilter.getIsFlagged(inline);
	}

	private NodeIterator nodeCursor;

	private Node startNode;

	private Node separatorNode;

	private FieldHandler FieldHandler;

	private ObjectStack<FieldStart> fieldStack = new ObjectStack<FieldStart>();

	private int fieldDepth;

	private int lockDepth;

	private int state;

	private boolean finished;

	private boolean inResult;

	private InlineFlagCache inlineFilter;

	/**
	 * handle is called by notifyHandler when the outer field end is reached; isHiddenByField is
	 * read by Advance.
	 */
	interface FieldHandler
	{
		public void handle(FieldTextWalker fe) throws Exception;

		public boolean isHiddenByField();
	}

	static final class ExternalFieldHandler implements FieldHandler
	{
		ExternalFieldHandler(FieldResult2 fieldResult)
		{
			this.result = fieldResult;
		}

		@Override
		public final void handle(FieldTextWalker fe)
		{
		}

		@Override
		public final boolean isHiddenByField()
		{
			return this.result.isPlaceholder();
		}

		private FieldResult2 result;
	}

	static final class FieldResultHandler implements FieldHandler
	{
		FieldResultHandler(Field field)
		{
			this.field = field;
		}

		@Override
		public final void handle(FieldTextWalker fe) throws Exception
		{
			// Passes the recorded outer start and separator with the current end node; the
			// separator is null for a field that has none.
			if (this.field.hasUpdateContext())
				this.field.getUpdateContext().processField((FieldStart)fe.startNode, (FieldSeparator)fe.separatorNode, (FieldEnd)fe.getCurrentNode());
		}

		@Override
		public final boolean isHiddenByField()
		{
			if (this.field.hasUpdateContext() && this.field.getUpdateContext().isResultHidden())
				return true;
			else
				return false;
		}

		private Field field;
	}
}
