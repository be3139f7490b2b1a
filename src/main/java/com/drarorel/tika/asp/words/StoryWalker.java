/*
 * Both constructors gather every span of the walk into a list up front, and moveNext only steps
 * through that list. The whole-story constructor recurses over the container and adds a
 * paragraph's mark right after its contents. The range constructor gets nodes one by one, with
 * each paragraph before its contents, so it keeps a stack of open paragraphs and adds their marks
 * once the walk leaves them. The NodeRange cursor is shared with LayoutIndexer, and moveNext is
 * the only place that moves it. Every span is given run properties by applyFont, built from
 * baseFormat or from tracker and fontResolver.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Turns the document nodes of a story into layout spans, one span per step of moveNext, in the
 * order they stand in the story:
 * <ul>
 * <li>a run gives a TextEntity with its text (empty runs give nothing),</li>
 * <li>a field start, separator or end gives a FieldEntity,</li>
 * <li>a shape or group shape (not one inside a group) gives a ShapeEntity; its text is a story
 * of its own and is not walked here,</li>
 * <li>a paragraph gives a BreakMarker of the paragraph kind after its contents (the paragraph
 * mark). Tables are walked cell by cell, so each cell paragraph gives its own marker.</li>
 * </ul>
 * Footnotes and comments are stories of their own and are skipped.
 *
 * Each span is handed to LayoutIndexer.layoutStory together with the walker's cursor (getStory /
 * getCursorNode): a NodeRange whose start node is the span produced before (the span the new one
 * is laid out after; null before the first span of a story walk), whose story type is the story
 * being walked and whose end node is the anchor span of a walk started in a story (null for a
 * whole story). The story the cursor resolved to stays cached on it for the whole walk, as every
 * span of a walk goes into the same story.
 *
 * Each span gets the run properties of its run (font name and size), made from the walker's
 * document context (a whole-story walk) or from the anchor's properties (a walk in a story).
 */
final class StoryWalker
{
	/**
	 * Walks a whole story container (a note separator story of the document, a header or footer)
	 * for the story type storyType.
	 */
	StoryWalker(CompositeNode container, DocumentLayoutSettings settings, LayoutPropertyPools tracker,
			EndMarkerMap<DocumentNode> fieldStack, int storyType) throws Exception
	{
		this.settings = settings;
		this.tracker = tracker;
		this.fieldStack = fieldStack;
		// Null when the container is not in a document; applyFont then builds run properties from
		// the tracker alone.
		this.fontResolver = container.getDocument() != null ? container.getDocument().getCustomProperties() : null;
		// With no base format, applyFont builds fresh properties from tracker; if tracker is also
		// null, spans keep no context.
		this.baseFormat = null;
		// Start node null, because no span has been given yet; end node null, because the walk
		// covers the whole story.
		this.cursor = new NodeRange(null, storyType, null);
		collectChildren(container);
		flushParagraphs(null);
	}

	/**
	 * Walks the nodes of a document range (a new field result) that are laid out after the span
	 * anchor, in the anchor's story.
	 */
	StoryWalker(CursorRange range, SpanEntity anchor) throws Exception
	{
		this.settings = null;
		this.tracker = anchor.getContext() != null ? anchor.getContext().getOwner() : null;
		this.fieldStack = null;
		this.fontResolver = null;
		// When the anchor has no context, tracker and baseFormat are both null, so applyFont
		// returns early and the spans get no run properties.
		this.baseFormat = anchor.getContext();
		// Falls back to story type 1 when the anchor has no parent node.
		int storyType = anchor.getParentNode() != null ? anchor.getParentNode().getStoryType() : 1;
		// The anchor is both the start node, since the first span is laid out after it, and the
		// end node of the walk.
		this.cursor = new NodeRange(anchor, storyType, anchor);
		// The range yields each node once, a paragraph before its contents: the paragraph mark is
		// kept back until a node outside the paragraph (or the end of the range) is reached.
		for (Iterator<Node> it = range.iterator(); it.hasNext();)
		{
			Node node = it.next();
			if (node == null)
				continue;
			// The flush runs before the skip check, so a skipped node outside an open paragraph
			// still closes it. For the nodes P1, R1, P2, reaching P2 adds P1's mark after R1's
			// span and before anything from P2.
			flushParagraphs(node);
			if (isSkipped(node))
				continue;
			// Pushed and not emitted yet; its mark comes after its contents, when a later node
			// lies outside it.
			if (node instanceof Paragraph)
				openParagraphs.add((Paragraph) node);
			else
				addLeaf(node);
		}
		// Marks of paragraphs still open when the range ends are added innermost first.
		flushParagraphs(null);
	}

	/**
	 * Steps to the next span. False when all spans have been given. After the first step the
	 * cursor's start node is the span given before.
	 */
	final boolean moveNext()
	{
		// On the first call current is null, so the cursor keeps the start node set by the
		// constructor: null, or the anchor.
		if (current != null)
		{
			// set() drops the cached story; the walk stays in the same story, so it is kept.
			StoryRangeBase story = cursor.pending;
			// The start node becomes the span just given; story type and end node stay as they
			// are.
			cursor.set(current, cursor.getStoryType(), cursor.getEndNode());
			cursor.pending = story;
		}
		if (position >= spans.size())
		{
			// Clearing current means getSpan returns null after the end, and later calls keep
			// returning false without moving the cursor again.
			current = null;
			return false;
		}
		current = spans.get(position++);
		return true;
	}

	/** The cursor (story range) the current span is laid out in. */
	final NodeRange getStory()
	{
		return cursor;
	}

	/**
	 * Lays the walk's spans out in story (instead of the story the cursor resolves to from its
	 * story type).
	 */
	final void setStory(StoryRangeBase story)
	{
		// The story set here survives later moveNext calls, because moveNext puts pending back
		// after set().
		cursor.pending = story;
	}

	/** The current span. */
	final SpanEntity getSpan()
	{
		return current;
	}

	/** The cursor of the current span (as getStory). */
	final NodeRange getCursorNode()
	{
		return cursor;
	}

	/** The current span (as getSpan). */
	final SpanEntity getCurrentNode()
	{
		return current;
	}

	/** The layout settings of a whole-story walk (null for a walk in a story). */
	final DocumentLayoutSettings getSettings()
	{
		return settings;
	}

	/** The field/bookmark marker map of the layout a whole-story walk belongs to. */
	final EndMarkerMap<DocumentNode> getFieldStack()
	{
		return fieldStack;
	}

	private void collectChildren(CompositeNode parent) throws Exception
	{
		// Depth first and in document order. Shapes are treated as leaves, so their text is not
		// walked. Other composites such as tables, rows, cells and bodies are entered. Leaves of
		// kinds addLeaf does not handle give no span.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (isSkipped(node))
				continue;
			if (node instanceof Paragraph)
			{
				collectChildren((Paragraph) node);
				addParagraphMark((Paragraph) node);
			}
			else if (node instanceof ShapeBase)
				addLeaf(node);
			else if (node instanceof CompositeNode)
				collectChildren((CompositeNode) node);
			else
				addLeaf(node);
		}
	}

	/**
	 * Stories of their own (notes, comments, the headers and footers of a section walked as part
	 * of the main text) and the parts of a group shape are not walked.
	 */
	private static boolean isSkipped(Node node)
	{
		if (node instanceof Footnote || node instanceof Comment || node instanceof HeaderFooter)
			return true;
		// Checks every ancestor, so a node at any depth inside a shape, note or comment is
		// skipped.
		for (CompositeNode parent = node.getParentNode(); parent != null; parent = parent.getParentNode())
		{
			if (parent instanceof ShapeBase || parent instanceof Footnote || parent instanceof Comment)
				return true;
		}
		return false;
	}

	private void flushParagraphs(Node next)
	{
		// Pops open paragraphs innermost first and adds each one's mark. With next null, every
		// open paragraph is closed.
		while (!openParagraphs.isEmpty())
		{
			Paragraph last = openParagraphs.get(openParagraphs.size() - 1);
			// Stops at the first open paragraph that contains next, which leaves that paragraph
			// and any outer ones open.
			if (next != null && isInside(next, last))
				return;
			openParagraphs.remove(openParagraphs.size() - 1);
			addParagraphMark(last);
		}
	}

	private static boolean isInside(Node node, CompositeNode ancestor)
	{
		// Only true ancestors count; a node is not inside itself.
		for (CompositeNode parent = node.getParentNode(); parent != null; parent = parent.getParentNode())
		{
			if (parent == ancestor)
				return true;
		}
		return false;
	}

	private void addLeaf(Node node)
	{
		SpanEntity span = null;
		try
		{
			if (node instanceof Run)
			{
				String text = ((Run) node).getText();
				// A null or empty run text gives no span.
				if (text != null && text.length() > 0)
				{
					span = new TextEntity(text);
					applyFont(span, ((Run) node).getFont());
				}
			}
			else if (node instanceof FieldChar)
			{
				span = new FieldEntity((FieldChar) node);
				applyFont(span, ((FieldChar) node).getFont());
			}
			else if (node instanceof ShapeBase)
			{
				span = new ShapeEntity(node);
				// A shape gets the paragraph mark's font only when its parent is a paragraph;
				// otherwise it gets no run properties.
				if (node.getParentNode() instanceof Paragraph)
					applyFont(span, ((Paragraph) node.getParentNode()).getParagraphBreakFont());
			}
		}
		catch (Exception e)
		{
			// Checked exceptions from the font getters are wrapped, so addLeaf declares none.
			throw new IllegalStateException(e);
		}
		// Null means an empty run or a node kind with no span.
		if (span != null)
			spans.add(span);
	}

	private void addParagraphMark(Paragraph paragraph)
	{
		try
		{
			// The kind is the one for '\r', the paragraph break character.
			BreakMarker mark = new BreakMarker(NodeKinds.charToKind('\r'), paragraph);
			applyFont(mark, paragraph.getParagraphBreakFont());
			spans.add(mark);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gives the span the run properties of font: name and size (in thousandths of a point, as
	 * LayoutRunFormat keeps them), plain and complex script. Without a font or a context the
	 * span keeps the properties it has.
	 */
	private void applyFont(SpanEntity span, Font font) throws Exception
	{
		LayoutRunFormat props;
		// A copy of the anchor's properties comes first, so spans of a range walk inherit
		// everything from the anchor except name and sizes, which are overwritten below.
		if (baseFormat != null)
			props = LayoutRunFormat.copy(baseFormat);
		else if (tracker != null)
			props = new LayoutRunFormat(tracker, fontResolver);
		else
			return;
		if (font != null)
		{
			props.setName(font.getName());
			// The font size in points is scaled by 1000 and rounded, for example 10.5 gives 10500.
			props.setSize((int) Math.round(font.getSize() * 1000));
			props.setComplexSize((int) Math.round(font.getSizeBi() * 1000));
		}
		// What is stored is the result of canonicalize, not props itself.
		span.setContext(LayoutRunFormat.canonicalize(props));
	}

	private final DocumentLayoutSettings settings;
	private final LayoutPropertyPools tracker;
	private final EndMarkerMap<DocumentNode> fieldStack;
	private final FontResolver fontResolver;
	private final LayoutRunFormat baseFormat;
	private final NodeRange cursor;
	/**
	 * Filled only by the constructors; moveNext reads it in order.
	 */
	private final ArrayList<SpanEntity> spans = new ArrayList<SpanEntity>();
	private final ArrayList<Paragraph> openParagraphs = new ArrayList<Paragraph>();
	/**
	 * The index of the next span moveNext will give; it only increases.
	 */
	private int position;
	private SpanEntity current;
}
