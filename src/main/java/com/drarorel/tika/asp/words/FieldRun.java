/*
 * Walks the inline nodes of a line and passes each one to the visitor as a layout run, between
 * visitShape and leaveShape. Each node is offered to four claim checks in a fixed order: nested
 * form field values, preserved form fields, queued en-space runs and single form fields. A node
 * that none of them claims is wrapped by the type that createHandler picks. Nodes that belong to a
 * field already emitted are flagged through widow control by skipUntil, and the loop clears that
 * flag and drops them when it reaches them. The en-space queue (inPending, pendingItems) is
 * instance state, so it carries from node to node within a pass.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class FieldRun extends LayoutEntity {
	
	FieldRun(DocumentPart node, long start)
	{
		super( node);
		startPosition = start;
	}
	
	@Override
	final void accept(LayoutTreeVisitor visitor) throws Exception
	{
		{
			visitor.visitShape( this);
			
			// The visitor's skipped flag selects which list of inline nodes the line returns.
			boolean skipped = visitor.isSkipped();
			java.util.ArrayList<DocumentNode> list = ((LineNode)source).getInlineNodes( skipped);
			
			int count = list.size();
			for (int i = 0; i < count; i++) 
			{
				boolean handled = false;
				DocumentNode node = list.get( i);
				// Only a node of kind 11799 that is last in the list has its cached width set to
				// Integer.MIN_VALUE before dispatch; the same kind elsewhere in the list is left
				// as is.
				if (node.getNodeKind() == 11799
					&& i == (count - 1))
				{
					node.setCachedWidth( Integer.MIN_VALUE);
				}
				// A flagged node belongs to a field that skipUntil already covered. The flag is
				// cleared here so it does not persist into a later pass, and the node is not
				// visited.
				if (node.isWidowControl())
				{
					node.setWidowControl( false);
					continue;
				}
				
				// Order matters. handleNested returns true only for a preserved form field, so a
				// nested tag without that setting, already visited as a SimpleNode, still falls
				// through to the later checks. handleRun runs before handleSingle, so a kind 0
				// FormFieldSpan that opens an en-space run never reaches handleSingle.
				if ( handleNested( visitor, node))
				{
					handled = true;
				}
				
				if (!handled && handleGroup( visitor, node))
				{
					handled = true;
				}
				
				if (!handled && handleRun( visitor, node))
				{
					handled = true;
				}
				
				if (!handled && handleSingle( visitor, node))
				{
					handled = true;
				}

				if (handled)
				{
					continue;
				}
				
				// Kinds that createHandler does not map yield null and produce no output, and so
				// do runs that are not splittable.
				LayoutTextRun handler = createHandler( node);
				if ( null != handler)
				{
					if ( handler.isSplittable())
					{
						clearWrap( node);
						handler.accept( visitor);
					}
				}
			}
			
			visitor.leaveShape( this);
		}

		return ;
	}

	/**
	 * The instanceof checks come first, so a BreakMarker, BookmarkMarker or DirectionMarkSpan is
	 * wrapped by its class whatever its node kind. Only the remaining nodes are chosen by kind,
	 * with kind 9754 sharing SpecialCharRun with DirectionMarkSpan.
	 */
	private static LayoutTextRun createHandler(DocumentNode node) throws Exception
	{
		LayoutTextRun handler = (null);
		if (node instanceof BreakMarker) 
		{
			handler = new ObjectTypeRun( node);
		} 
		else if (node instanceof BookmarkMarker) 
		{
			handler = new BookmarkRun( node);
		} 
		else if (node instanceof DirectionMarkSpan) 
		{
			handler = new SpecialCharRun( node);
		} 
		else
		{
			int lexType = node.getNodeKind();
			
			switch (lexType)
			{
				case 9217:
				case 10754:
				{
					handler = new TextRunNode( node);
				}
				break;

				case 9244:
				case 9245:
				{
					handler = new PlainRun( node);
				}
				break;

				case 9754:
				{
					handler = new SpecialCharRun( node);
				}
				break;

				case 12803:
				{
					handler = new TabNode( node);
				}
				break;

				case 25604:
				{
					handler = new ShapeRunConverter( node);
				}
				break;

				default:
				break;
			}
			
		}

		return (handler);
	}

	/**
	 * Acts only on kind 25604 nodes whose frame wrap type is not 0: it sets their drawable to null
	 * through the ShapeEntity view. Every other node is left untouched.
	 */
	private static void clearWrap(DocumentNode node) throws Exception
	{
		if (node.getNodeKind() != 25604)
		{
			return ;
		}
		if (node.getExtensionSpan().getFrame().getWrapType() == 0)
		{
			return ;
		}

		ShapeEntity shapeRun = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast( node, ShapeEntity.class);
		shapeRun.setAps( (com.drarorel.tika.asp.words.internal.Drawable) null);
		return ;
	}

	// The low 32 bits of startPosition hold the horizontal origin, the high 32 bits the vertical one.
	@Override
	final float getStartOffset()
	{
		// The int cast keeps the low word. Example: left 72000 with a low word of 2000 gives
		// 70000, returned as 70.0.
		int offsetX = source.getLeft() - (int) startPosition;
		return (offsetX / 1000.0F);
	}

	@Override
	final float getEndOffset() throws Exception
	{
		// Shifting by 32 and then casting keeps the high word. Example: top 50000, high word 10000
		// and story offset 4000 give 44000, returned as 44.0.
		int offsetY = source.getTop() - (int) (startPosition >> 32);
		offsetY += ((LineNode)source).getStoryOffset();
		return (offsetY / 1000.0F);
	}

	/**
	 * Claims a FormFieldSpan only when its style sheet does not preserve form fields and
	 * computeValue returns 1, and then emits a PlaceholderRun. With any other value the node goes
	 * on to the fallback in accept.
	 */
	private static boolean handleSingle(LayoutTreeVisitor visitor, 
				DocumentNode node) throws Exception
	{
		FormFieldSpan ffield = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast( node, FormFieldSpan.class);
		if (ffield == (null))
		{
			return (false);
		}

		boolean isField = ffield.getStyleSheetRef().getPreserveFormFields();
		if (isField)
		{
			return (false);
		}

		if (ffield.computeValue() != 1)
		{
			return (false);
		}
		
		PlaceholderRun ph = new PlaceholderRun( node);
		ph.accept( visitor);
		return (true);
	}
	
	/**
	 * Counterpart of handleSingle for preserved form fields. It emits one FormFieldRun, then flags
	 * the following siblings up to and including the enclosing field's neighbor so that accept
	 * drops them. If no FieldEntity encloses the node, findEnclosingField throws and the exception
	 * leaves accept.
	 */
	private static boolean handleGroup(LayoutTreeVisitor visitor, 
				DocumentNode node) throws Exception
	{
		FormFieldSpan ffield = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast( node, FormFieldSpan.class);
		if (ffield == (null))
		{
			return (false);
		}

		boolean isField = ffield.getStyleSheetRef().getPreserveFormFields();
		if (!isField)
		{
			return (false);
		}

		FormFieldRun flex = new FormFieldRun( node);
		flex.accept( visitor);

		skipUntil( node, findEnclosingField( node));
		return (true);
	}
	
	private static DocumentNode findEnclosingField(DocumentNode node)
	{
		// The test is on each node's enclosing node, not the node itself. The method throws if no
		// FieldEntity encloses it.
		for (; node != null; node = node.getStart())
		{
			FieldEntity field = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast( node.getStart(), FieldEntity.class);

			if (field != (null))
			{
				return (field.getNeighbor());
			}
		}
		
		throw new IllegalStateException( "Enclosing field not found.");
	}

	/**
	 * Works on a copy of the parent's range cursor. The start node itself is not flagged. Flagging
	 * stops right after boundary is flagged; if boundary is never met, every later sibling is
	 * flagged.
	 */
	private static void skipUntil(DocumentNode node, DocumentNode boundary)
	{
		ListCursor list = node.getParentNode().getRangeCursor().copy();
		list.moveToNode( node);
		while (list.moveNext())
		{
			DocumentNode cur = (DocumentNode)list.getCurrentSkipped();
			cur.setWidowControl( true);

			if (cur == boundary)
			{
				break;
			}
		}

		return ;
	}

	/**
	 * unwrapNested may switch to the paired node before the marker type and settings are read.
	 * Every tag this method sees is visited as a SimpleNode. Marker type 2 with preserved form
	 * fields also adds a ContentControlNode and, unless the tag is empty, flags the nodes after
	 * the tag up to the node that follows its paired node.
	 */
	private static boolean handleNested(LayoutTreeVisitor visitor, 
				DocumentNode node) throws Exception
	{
		FormFieldValueEntity tag = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast( node, FormFieldValueEntity.class);
		if (tag == (null))
		{
			return (false);
		}

		switch (tag.getMarkerType())
		{
			case 2:
			break;

			default:
			{
				tag.getMarkerType();
			}
			break;
		}
		
		tag = unwrapNested( tag);
		
		boolean isField = false;
		if (tag.hasKnownType() && (tag.getStyleSheetRef().getPreserveFormFields())) {
			isField = true;
		}

		switch (tag.getMarkerType()) {
			case 2:
				{
						SimpleNode simple = new SimpleNode( tag);
						simple.accept( visitor);
						if (isField) {
							ContentControlNode ctrl = new ContentControlNode( tag);
							ctrl.accept( visitor);
							if (!tag.isEmpty())
							{
								DocumentNode cursor = tag.getPairedNode();
								DocumentNode end = (DocumentNode)cursor.getNext();
								skipUntil( tag, end);
							}
						}
				}
				break;
	
			default:
				tag.getMarkerType();
				SimpleNode simple = new SimpleNode( tag);
				simple.accept( visitor);
				break;
		}

		return (isField);
	}

	/**
	 * When advanceCounter returns true, the paired node replaces the tag; the cast requires it to
	 * be a FormFieldValueEntity too.
	 */
	private static FormFieldValueEntity unwrapNested(FormFieldValueEntity tag)
	{
		if (tag.advanceCounter()) {
			DocumentNode next = tag.getPairedNode();
			tag = (FormFieldValueEntity)next;
		}

		return (tag);
	}

	/**
	 * A FormFieldSpan of lex type 0 starts collecting. En spaces are then queued. Any other space,
	 * a type 3 FieldEntity, or a 9217/10754 text run ends the collection. Text runs still return
	 * false, so they are also visited normally.
	 */
	private boolean handleRun(LayoutTreeVisitor visitor, 
				DocumentNode node) throws Exception
	{
		boolean isSuccess = true;

		switch (node.getNodeKind()) {
		// Tabs and shapes, the kinds createHandler maps to TabNode and ShapeRunConverter, neither
		// end a pending run nor join it.
		case 12803:
		case 25604:
			isSuccess = false;
			break;

		case 9217:
		case 10754:
			{
				if (inPending) {
					flushPending( visitor);
				}
			}
			isSuccess = false;
			break;

		case 0:
			if  (node instanceof FormFieldSpan) {
				inPending=(true);
			} else if (inPending && node instanceof FieldEntity
						&& 3 == ((FieldEntity) node).getMarkerType()) {
				flushPending( visitor);
			} else {
				isSuccess = false;
			}
			break;

		default:
			
			// Returning true means the space itself is not visited. An en space waits in the
			// queue, while any other space ends the run and is consumed after the flush.
			if (inPending && NodeKinds.isSpaceKind( node.getNodeKind())) {

				node.getText().length();
			
				char value = node.getText().charAt( 0);
				
				// En spaces are collected and emitted together when the run ends.
				if (value == '\u2002') {
					com.drarorel.tika.asp.words.internal.NodeUtils.add( pendingItems, node);
				} else {
					flushPending( visitor);
				}
				break;
			}
			isSuccess = false;
			break;
		}

		return (isSuccess);
	}
	
	/**
	 * Exactly five queued en spaces become five TextRunNodes that each hold a plain space. Any
	 * other count, say three, is emitted as that many SpecialCharRuns. The state is reset even
	 * when the queue is empty.
	 */
	private void flushPending(LayoutTreeVisitor visitor) throws Exception
	{
		int count = pendingItems.size();
		if (count > 0) {
			if (5 == count) {
				for (int i = 0; i < count; i++) {
					TextRunNode replacement = new TextRunNode( pendingItems.get( i), " ");
					replacement.accept( visitor);
				}
			} else {
				for (int i = 0; i < count; i++) {
					SpecialCharRun run = new SpecialCharRun( pendingItems.get( i));
					run.accept( visitor);
				}
			}

			pendingItems.clear();
		}
		inPending=(false);
		return ;
	}
	
	private long startPosition = 0;
	private boolean inPending;
	/**
	 * The initial capacity of 5 matches the run length that flushPending treats specially.
	 */
	private java.util.ArrayList<DocumentNode> pendingItems = new java.util.ArrayList<DocumentNode>( 5);
}
