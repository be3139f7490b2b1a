/*
 * Draws one laid-out line region of a page onto a RenderState canvas. render() sets the region,
 * its canvas offset and fresh queues, then queues the line number. Text runs queued with
 * queuePending are emitted in flushPendingRuns in three passes. The first pass draws frames:
 * anchors, underline shading and highlight. The second draws the text, grouped by style id. The
 * third draws strike lines, shading spans, borders and text color fills. Drawing objects,
 * bookmarks, form fields, check boxes and end-of-line marks have their own entry points, most of
 * which flush queued runs first so earlier text lands before them. finish() must follow render()
 * to flush, draw the pending shapes, add the line color fill and clear the per-region state.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MathUtil;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;
import java.util.Collections;

import com.drarorel.tika.asp.words.internal.Annotation;
import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.BookmarkName;
import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.CompositeNode2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.DrawingRun;
import com.drarorel.tika.asp.words.internal.FieldEnd;
import com.drarorel.tika.asp.words.internal.FieldStart;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.TextRun2;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.LabelNode;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.ValueNode;
import com.drarorel.tika.asp.words.internal.ValueNode3;

final class PageRenderer
{
	private static float[] doubleStrikeOffsets = new float[] { 0.18F, 0.28F };
	private RenderState canvas;
	private BorderBuilder borderPainter;
	/**
	 * Drawables added by finish() after the offset is reset to 0; created in render and set to
	 * null in finish.
	 */
	private ArrayList<Drawable> pendingShapes;
	/**
	 * Strike lines gathered by drawStrikeLine for a wrapping, anchored shape run;
	 * renderDrawingObject hands them to its DrawingShape as children and then resets this to null.
	 */
	private ArrayList<Drawable> inlineShapes;
	/**
	 * Runs waiting for flushPendingRuns; null outside a render/finish pair, which flushPendingRuns
	 * treats as nothing to do.
	 */
	private ArrayList<LayoutTextRun> pendingRuns;
	private FixedPageVisitor cursor;
	private SpanGrouper shadingPainter;
	/**
	 * Region being drawn; addLineNumber casts its source to LineNode, and renderBorder clips
	 * borders to its bottom.
	 */
	private FieldRun pageRegion;
	private boolean rightToLeft;
	private FontResolver fontFactory;
	/**
	 * False while a style-id group canvas is open in emitRunGroups; makeAnchor then returns null,
	 * so runs inside a group get no anchor of their own.
	 */
	private boolean lineOpen = true;

	PageRenderer(RenderState canvas, FixedPageVisitor cursor,
			FontResolver fontFactory, boolean rightToLeft)
	{
		this.canvas = canvas;
		this.cursor = cursor;
		// The border builder and span grouper are created once and reused for every region this
		// renderer draws.
		this.borderPainter = new BorderBuilder(1);
		this.shadingPainter = new SpanGrouper(canvas);
		this.rightToLeft = rightToLeft;
		this.fontFactory = fontFactory;
	}

	/**
	 * Starts a region: queues are created, the canvas offset is taken from the region's packed
	 * length and the line number is queued; the entry points and finish() rely on these queues
	 * being non-null.
	 */
	final void render(FieldRun pageRegion) throws Exception
	{
		this.pageRegion = pageRegion;
		this.pendingRuns = new ArrayList<LayoutTextRun>();
		// Later positions pass through canvas.addOffset, which applies this region offset until
		// finish() resets it to 0.
		this.canvas.setOffset(this.pageRegion.getLength());
		this.pendingShapes = new ArrayList<Drawable>();
		addLineNumber();
		ElementBase.notifyLayout(this.pageRegion.source, 1);
		LayoutHelper.finishLayout();
	}

	/**
	 * Pending runs are flushed before the shading painter so its spans are complete. The offset is
	 * reset to 0 before pending shapes and the line color fill are added, so they are placed
	 * without the region offset. Afterwards region and queues stay null until the next render call.
	 */
	final void finish() throws Exception
	{
		flushPendingRuns();
		this.canvas.pushContainer(this.cursor.getFinalResult().getCollection());
		this.shadingPainter.flush();
		this.canvas.pop();
		this.canvas.setOffset(0L);
		drawPendingShapes();
		if (!this.canvas.getOwner().getLineColor().isEmpty())
			this.canvas.addFill(new RectF(this.pageRegion.getStartOffset(),
					this.pageRegion.getEndOffset(), this.pageRegion.getRight(),
					this.pageRegion.getBottom()), this.canvas.getOwner()
					.getLineColor());
		this.pageRegion = null;
		this.pendingShapes = null;
		this.pendingRuns = null;
	}

	/**
	 * Adds the shapes in list order; pendingShapes is non-null only between render and finish.
	 */
	private void drawPendingShapes()
	{
		for (Drawable shape : this.pendingShapes)
			this.canvas.addElement(shape);
	}

	// Queues the line number of the page's line, placed left or right of the line.
	private void addLineNumber() throws Exception
	{
		LineNode line = (LineNode) this.pageRegion.source;
		// Nothing is drawn unless the owning range's parent needs finalizing and the line has a
		// number above 0.
		if (!((StoryRangeBase) line.getOwner()).getParentNode().needsFinalize())
			return;
		if (line.getLineNumber() <= 0)
			return;
		SectionStory paragraph = (SectionStory) ((StoryRangeBase) line.getOwner()).getSection();
		MainTextStory footnote = (MainTextStory) paragraph.getOwner();
		TextEntity textRun;
		(textRun = new TextEntity(Integer.toString(line.getLineNumber())))
				.setContext(LayoutRunFormat.canonicalize(footnote
						.getSettings().getDefaultRunProps()));
		textRun.setContainer(line);
		// With getSuppressBlankPages set, the number sits right of the container: left = container
		// width + distance. Otherwise it sits left of the line: left = -distance - number width -
		// line left, so distance 20, width 8 and line left 5 give -33.
		if (((LayoutSectionFormat) paragraph.getFrameProps()).getSuppressBlankPages())
		{
			int containerWidth = line.getContainer().getWidth();
			textRun.setLeft(containerWidth
					+ ((LayoutSectionFormat) paragraph.getFrameProps()).getLineNumberDistance());
		} else
			textRun.setLeft(-((LayoutSectionFormat) paragraph.getFrameProps())
					.getLineNumberDistance()
					- textRun.getWidth() - line.getLeft());
		// The run's extent above the baseline counts its leading, which the line already holds.
		textRun.setTop(line.getAscent() - textRun.getAscentExtent()
				+ textRun.getContext().getResolvedFont().getLeadingPixels());
		// Queued rather than drawn, so it is emitted with the line's other runs in
		// flushPendingRuns.
		queuePending(new TextRunNode(textRun));
	}

	final void queuePending(LayoutTextRun run)
	{
		NodeUtils.addItem(this.pendingRuns, run);
	}

	/**
	 * Frames go first and finishing last, so highlights and shading lie under the text and strike
	 * lines and borders over it. Each pass pushes the cursor's final collection and pops it again.
	 * The queue is cleared at the end, which makes a second call a no-op.
	 */
	final void flushPendingRuns() throws Exception
	{
		if ((this.pendingRuns == null)
				|| (this.pendingRuns.size() == 0))
			return;
		CollectionHolder holder = this.cursor.getFinalResult();
		this.canvas.pushContainer(holder.getCollection());
		for (LayoutTextRun local : this.pendingRuns)
			renderRunFrame(local, false);
		this.canvas.pop();
		emitRunGroups();
		this.canvas.pushContainer(holder.getCollection());
		for (LayoutTextRun local : this.pendingRuns)
			finishRun(local, true);
		this.canvas.pop();
		this.pendingRuns.clear();
	}

	// Groups consecutive runs sharing the same style id into one canvas.
	private void emitRunGroups() throws Exception
	{
		String prevStyle = null;
		DrawCanvas group = null;
		for (LayoutTextRun run : this.pendingRuns)
		{
			// A run with a style id opens a new group when its id differs from the previous run's,
			// else widens the current group. A run without an id closes any open group. Ids A, A,
			// null, A give groups {1,2} and {4}, since the null resets prevStyle.
			if (run.getStyleId() != null)
			{
				if (!MessageFormatter.areEqual(run.getStyleId(), prevStyle))
					group = startRunGroup(run, group);
				else
					appendToRunGroup(run, group);
			} else
			{
				endRunGroup(group);
				group = null;
			}
			renderRun(run);
			prevStyle = run.getStyleId();
		}
		// Closes the group left open by the last run, if any.
		endRunGroup(group);
	}

	/**
	 * Closes the previous group, then creates a canvas whose image anchor covers the run's
	 * transformed bounds. The cursor visits that anchor, opening a frame that endRunGroup ends.
	 * The canvas is pushed as the container, so the runs drawn next nest inside it. lineOpen is
	 * cleared for as long as the group stays open.
	 */
	private DrawCanvas startRunGroup(LayoutTextRun run, DrawCanvas group) throws Exception
	{
		endRunGroup(group);
		this.lineOpen = false;
		(group = new DrawCanvas()).setImage(new ImageUtil(this.canvas
				.transformRect(run.getRunBounds()), run.getStyleId(), run
				.getStyleName()));
		this.cursor.visitImage(group.getImage());
		this.canvas.pushContainer(group);
		return group;
	}

	/**
	 * Null-safe; each non-null group needs exactly this pop and endFrame to balance startRunGroup,
	 * and re-enables per-run anchors.
	 */
	private void endRunGroup(DrawCanvas group)
	{
		if (group == null)
			return;
		this.canvas.pop();
		this.cursor.endFrame();
		this.lineOpen = true;
	}

	/**
	 * Grows the group's anchor rectangle to the union with this run's transformed bounds.
	 */
	private void appendToRunGroup(LayoutTextRun run, DrawCanvas group) throws Exception
	{
		group.getImage().setType(RectF.union(group.getImage().getType(),
				this.canvas.transformRect(run.getRunBounds())));
	}

	/**
	 * The container pushed by selectRunStyle is flushed into and then popped here. Kind 12803
	 * takes the tab path, with a cast to TabNode. Space kinds take the symbol path only while
	 * paragraph marks are shown; everything else is plain text.
	 */
	private void renderRun(LayoutTextRun run) throws Exception
	{
		selectRunStyle(run);
		this.canvas.applyShading(run.getFont().getShading());
		if (run.getElement().getNodeKind() == 12803)
			renderTabRun((TabNode) run);
		else if ((NodeKinds.isSpaceKind(run.getElement()
				.getNodeKind()))
				&& (this.canvas.getOwner().getShowParagraphMarks()))
			renderSymbolRun(run);
		else
			renderText(run);
		this.canvas.flush();
		this.canvas.pop();
	}

	/**
	 * Every call must be matched by a canvas.pop() from the caller.
	 */
	private void selectRunStyle(LayoutTextRun run) throws Exception
	{
		CollectionHolder holder = this.cursor.visitTextRun(run);
		this.canvas.pushContainer(holder.getCollection());
	}

	/**
	 * Four kinds draw the degree symbol, and three others each map to their own symbol, all
	 * centered in the run. Any other kind is drawn as ordinary text.
	 */
	private void renderSymbolRun(LayoutTextRun run) throws Exception
	{
		switch (run.getElement().getNodeKind())
		{
		case 9747:
		case 10768:
		case 10769:
		case 10770:
			drawSymbolCentered(run, SymbolConstants.degree, run.getFontInfo());
			return;
		case 10754:
			drawSymbolCentered(run, SymbolConstants.bullet,
					run.getFontInfo());
			return;
		case 10782:
			drawSymbolCentered(run, SymbolConstants.enclosure,
					run.getFontInfo());
			return;
		case 10783:
			drawSymbolCentered(run, SymbolConstants.squareMarker,
					run.getFontInfo());
			return;
		default:
			renderText(run);
			return;
		}
	}

	/**
	 * Queued runs are flushed first so the line follows them. A white 0.72-wide line crosses the
	 * box at 58% of its height: y 100 and height 20 give midY 111.6, with both ends shifted by the
	 * canvas offset.
	 */
	final void drawBoxGlyph(PlainRun box) throws Exception
	{
		flushPendingRuns();
		RectF rect = box.getRect();
		float midY = rect.getY() + rect.getHeight() * 0.58F;
		ShapeNode sh;
		(sh = ShapeNode.ofRange(this.canvas.addOffset(FixedPoint.pack(
				rect.getLeft(), midY)), this.canvas.addOffset(FixedPoint
				.pack(rect.getRight(), midY))))
				.setStroke(new StrokeStyle(Color2.WHITE, 0.72F));
		this.canvas.addElement(sh);
	}

	/**
	 * A blank " " annotation is emitted when the cursor has content. With marks shown, one of two
	 * Wingdings 3 glyphs, picked by the line's right-to-left flag, is centered in the tab. The
	 * leader is tried in every case.
	 */
	private void renderTabRun(TabNode tab) throws Exception
	{
		if (!this.cursor.hasNoContent())
			renderBlankRun(tab);
		if (this.canvas.getOwner().getShowParagraphMarks())
		{
			ScaledFont fontInfo = this.fontFactory.createGlyphs("Wingdings 3",
					12.0F, 0);
			drawSymbolCentered(tab,
					((LineNode) tab.getElement().getContainer()).isRightToLeft()
							? "\uf021" : "\uf022",
					fontInfo);
		}
		renderLeaderGlyph(tab);
	}

	/**
	 * For non-selectable runs, kinds 0, 1, 3 and 4 first get a blank run in their own container
	 * when the cursor has content. Such runs stop there unless paragraph marks are shown, while
	 * selectable runs always draw their mark. Kinds outside 0 to 10 throw IllegalStateException.
	 */
	final void renderEndOfLine(ObjectTypeRun objectRun) throws Exception
	{
		if (!objectRun.isSelectable())
		{
			if (!this.cursor.hasNoContent())
			{
				switch (objectRun.getLayoutKind())
				{
				case 0:
				case 1:
				case 3:
				case 4:
					flushPendingRuns();
					selectRunStyle(objectRun);
					renderBlankRun(objectRun);
					this.canvas.pop();
					break;
				default:
					break;
				}
			}
			if (!this.canvas.getOwner().getShowParagraphMarks())
				return;
		}
		flushPendingRuns();
		this.canvas.applyShading(objectRun.getFont().getShading());
		switch (objectRun.getLayoutKind())
		{
		case 0:
			// A nonzero highlight on the break marker's format selects the alternate end-mark
			// glyph.
			boolean highlighted = ((BreakMarker) objectRun.getElement())
					.getContext().getHighlight() != 0;
			drawEndMark(objectRun.getLength(), highlighted);
			break;
		case 1:
			drawCaption(objectRun.getLength(), 
					".....Page Break.....");
			break;
		case 2:
			drawCaption(objectRun.getLength(), 
					".....Column Break.....");
			break;
		case 3:
		case 10:
			renderSymbolText(objectRun, "\u00b6");
			break;
		case 4:
			renderSymbolText(objectRun, "\u00a4");
			break;
		case 5:
			drawCaption(objectRun.getLength(), 
					":::::Section Break (Next Page):::::");
			break;
		case 6:
			drawCaption(objectRun.getLength(), 
					":::::Section Break (Continuous):::::");
			break;
		case 7:
			drawCaption(objectRun.getLength(), 
					":::::Section Break (Even Page):::::");
			break;
		case 8:
			drawCaption(objectRun.getLength(), 
					":::::Section Break (Odd Page):::::");
			break;
		case 9:
			drawCaption(objectRun.getLength(), 
					":::::End of Section:::::");
			break;
		default:
			throw new IllegalStateException("Unknown end of line type.");
		}
		this.canvas.flush();
	}

	// Returns the last annotation found by descending through the last children.
	private static Annotation findLastTextNode(CompositeNode2 l)
	{
		// At each level the last child is tried as an Annotation, then as the next composite to
		// descend into; an empty node or a last child that is neither yields null.
		while (l.getCount() != 0)
		{
			Annotation a;
			if ((a = NodeUtils.as(l.getChild(l.getCount() - 1),
					Annotation.class)) != null)
				return a;
			if ((l = NodeUtils.as(l.getChild(l.getCount() - 1),
					CompositeNode2.class)) == null)
				return null;
		}
		return null;
	}

	/**
	 * Queued runs are flushed first; when an anchor exists, the cursor frame opened by visitImage
	 * is ended at the end. Inline shapes get a frame with shading applied, then finishRun without
	 * shading. The drawable nests as page, then node-type wrapper, then cursor collection, then a
	 * group carrying the DrawingShape value.
	 */
	final void renderDrawingObject(ShapeRunConverter shape)
			throws Exception
	{
		flushPendingRuns();
		ImageUtil anchor;
		if ((anchor = makeAnchor(shape)) != null)
			this.cursor.visitImage(anchor);
		boolean inline;
		if ((inline = shape.isInline()))
			renderRunFrame(shape, true);
		long position = shape.getLength();
		DrawCanvas page = shape.createPage(this.canvas.getOwner());
		// The origin is the run's x with y moved up by the run height: position (50, 200) and
		// height 30 give (50, 170). Only inline shapes add the canvas offset.
		long origin = FixedPoint.pack(Float.intBitsToFloat((int) position),
				FixedPoint.getY(position) - shape.getRunHeight());
		if (page.getTransform() == null)
			page.setTransform(new Transform());
		if (inline)
			origin = this.canvas.addOffset(origin);
		Transform transform = page.getTransform();
		transform.translate(Float.intBitsToFloat((int) origin),
				FixedPoint.getY(origin), 1);
		page.setImage(anchor);
		// The anchor now lives inside the translated page, so its rectangle restarts at (0, 0) and
		// keeps its size.
		if (page.getImage() != null)
			page.getImage().setType(
					new RectF(FixedPoint.pack(0.0F, 0.0F),
							page.getImage().getType().getSize()));
		ValueNode group = wrapInGroup(wrapInContainer(shape,
				(Drawable) wrapByNodeType(shape, page)));
		DrawingShape drawing = new DrawingShape(shape, group, page);
		group.setValue(drawing);
		this.canvas.addElement(group);
		if (inline)
		{
			finishRun(shape, false);
			if (this.inlineShapes != null)
			{
				drawing.setChildren(this.inlineShapes);
				this.inlineShapes = null;
			}
		}
		if (anchor != null)
			this.cursor.endFrame();
	}

	private static CompositeNode2 wrapByNodeType(ShapeRunConverter shape,
			CompositeNode2 list)
	{
		CompositeNode2 l;
		// Group shapes and inline shapes get a ValueNode(64) wrapper, non-inline shapes a
		// ValueNode(262144) wrapper, and other node types are returned unwrapped.
		switch (shape.getNode().getNodeType())
		{
		case NodeType.GROUP_SHAPE:
			(l = new ValueNode(64)).append(list);
			break;
		case NodeType.SHAPE:
			l = !shape.getShapeLayout().getShapeBase().isInline() ? new ValueNode(
					262144)
					: new ValueNode(64);
			l.append(list);
			break;
		default:
			l = list;
			break;
		}
		return l;
	}

	/**
	 * Queued runs are flushed so the bookmark follows them; the name is placed at the offset run
	 * position only when needsBookmark allows it for the owner.
	 */
	final void renderAnchor(BookmarkRun bookmark) throws Exception
	{
		flushPendingRuns();
		if (bookmark.needsBookmark(this.canvas.getOwner()))
		{
			BookmarkName r = new BookmarkName(this.canvas
					.addOffset(bookmark.getLength()),
					bookmark.getName());
			this.canvas.addElement(r);
		}
	}

	/**
	 * The highlight is drawn before the control. getFieldWidth is a packed size whose unpacked Y
	 * is the height. Type 0 builds a FieldStart when a text format is set and a FieldEnd
	 * otherwise. Type 1 builds a square LabelNode carrying the marked state, and type 2 a
	 * DrawingRun with items and a selected index. Any other type throws.
	 */
	final void renderFormField(AbstractFormFieldRun aFormField) throws Exception
	{
		renderHighlight(aFormField);
		long position = aFormField.getLength();
		String runName = aFormField.getName();
		this.canvas.applyShading(aFormField.getFont().getShading());
		Color2 defaultColor = this.canvas.mapShading(((SpanEntity) aFormField.source)
				.getContext().getAsciiFont());
		this.canvas.flush();
		Color2 shading = aFormField.getFont().getHighlightColorValue();
		TextRun2 n;
		switch (aFormField.getFieldType())
		{
		case 0:
		{
			// The top edge is the position's y minus the field height, so the box sits above the
			// baseline point.
			RectF bounds = new RectF(FixedPoint.pack(
					Float.intBitsToFloat((int) position),
					FixedPoint.getY(position)
							- FloatUtil.unpackY(aFormField.getFieldWidth())),
					aFormField.getFieldWidth());
			if (StringUtil2.isNotEmpty(aFormField.getTextFormat()))
			{
				n = new FieldStart(runName, bounds, aFormField.getTextFormat(),
						aFormField.getFieldResult(), defaultColor,
						aFormField.getMaxLength());
				break;
			}
			n = new FieldEnd(runName, bounds, aFormField.getFontInfo(), 
					FloatUtil.unpackY(aFormField.getFieldWidth()), 
					aFormField.getBaselineOffset(), aFormField.getFieldResult(),
					defaultColor, aFormField.getMaxLength());
			break;
		}
		case 1:
		{
			RectF box = new RectF(Float.intBitsToFloat((int) position), 
					FixedPoint.getY(position)
							- FloatUtil.unpackY(aFormField.getFieldWidth()), 
					FloatUtil.unpackY(aFormField.getFieldWidth()), 
					FloatUtil.unpackY(aFormField.getFieldWidth()));
			LabelNode checkBox = new LabelNode(box, runName, defaultColor, shading, 
					FixedPoint.pack(aFormField.getStartOffset(),
							aFormField.getEndOffset()));
			checkBox.setMarked(aFormField.isMarked());
			n = checkBox;
			break;
		}
		case 2:
		{
			int dropIndex = aFormField.getDropDownIndex();
			ArrayList items;
			// An empty item list gets a single " " item; an out-of-range index falls back to 0, so
			// index 5 with 3 items selects item 0.
			if ((items = aFormField.getDropDownItems2()).size() <= 0)
				NodeUtils.addItem(items, " ");
			if ((dropIndex < 0) || (dropIndex >= items.size()))
				dropIndex = 0;
			n = new DrawingRun(new RectF(position, 
					StreamUtil.toSizeF(0L)), runName, 
					items, dropIndex, defaultColor, shading, 
					aFormField.getFontInfo(), 
					FixedPoint.pack(aFormField.getStartOffset(), 
							aFormField.getEndOffset()), 
					aFormField.getElement().getFlags());
			break;
		}
		default:
			throw new IllegalStateException("Unknown form field type.");
		}
		// The control's visibility follows the field's enabled flag.
		n.setVisible(aFormField.isEnabled());
		this.canvas.addElement(n);
	}

	// Draws a check box frame, crossed when the box is marked.
	final void renderHighlightBox(PlaceholderRun placeholder)
			throws Exception
	{
		// The container pushed here is popped at the end, after finishRun.
		selectRunStyle(placeholder);
		renderRunFrame(placeholder, true);
		float size = placeholder.getRight();
		int ascent = placeholder.getElement().getAscentExtent()
				+ placeholder.getElement().getLeadingSpacing();
		// The ascent and leading are in thousandths. The top is ascent / 1000 minus the box size,
		// so a sum of 12000 with right 10 gives y 2 before the offset. The frame is inset 1.1 on
		// each side, making a 7.8 square.
		long origin = this.canvas.addOffset(FixedPoint.pack(
				placeholder.getStartOffset(), ascent / 1000.0F - size));
		RectF frame = new RectF(Float.intBitsToFloat((int) origin) + 1.1F,
				FixedPoint.getY(origin) + 1.1F,
				placeholder.getRight() - 2.2F, placeholder.getRight() - 2.2F);
		this.canvas.applyShading(placeholder.getFont().getShading());
		SpanEntity node = (SpanEntity) placeholder.source;
		Color2 color = this.canvas
				.mapShading(node.getContext().getAsciiFont());
		this.canvas.flush();
		ShapeNode outline = ShapeNode.ofRectangleStroke(frame,
				new StrokeStyle(color, 0.7F));
		this.canvas.addElement(outline);
		// A marked box gets both diagonals, each stroked 0.5 wide, in the frame's own color.
		if (placeholder.isMarked())
		{
			StrokeStyle s = new StrokeStyle(color, 0.5F);
			ShapeNode first;
			(first = ShapeNode.ofRange(frame.getLocation(), 
					FixedPoint.pack(frame.getRight(), frame.getBottom())))
					.setStroke(s);
			this.canvas.addElement(first);
			ShapeNode second;
			(second = ShapeNode.ofRange(FixedPoint.pack(
					frame.getRight(), frame.getY()), FixedPoint.pack(
					frame.getX(), frame.getBottom()))).setStroke(s);
			this.canvas.addElement(second);
		}
		finishRun(placeholder, false);
		this.canvas.pop();
	}

	/**
	 * Emboss shifts the start by -0.8 on both axes and engrave by +0.8. Scaling is clamped to at
	 * least 1, and 100 means no transform. Any other value, such as 50, scales only horizontally,
	 * by 0.5 here, between two translations computed from the start x.
	 */
	private void renderText(LayoutTextRun run) throws Exception
	{
		Font font = run.getFont();
		Color2 background = this.canvas.mergeShading(
				run.getFont().getColorValue(),
				run.getElement().getContext().getFarEastFont());
		Color2 shading = selectFillShading(run, background);
		Color2 o9 = selectOutlineShading(run, background);
		long position = this.canvas.addOffset(run.getLength());
		float xOffset = font.getEmboss() ? -0.8F : font.getEngrave() ? 0.8F : 0.0F;
		long XP5 = FixedPoint.pack(Float.intBitsToFloat((int) position) + xOffset,
				FixedPoint.getY(position) + xOffset);
		int scaling = Math.max(1, font.getScaling());
		Transform z = null;
		if (scaling != 100)
		{
			z = new Transform();
			float scale = scaling / 100.0F;
			z.translate(-Float.intBitsToFloat((int) XP5) * scale, 0.0F, 0);
			z.scale(scale, 1.0F, 0);
			z.translate(Float.intBitsToFloat((int) XP5) / scale, 0.0F, 0);
		}
		// Runs that ask for justification are drawn word by word through renderRuns.
		if (run.shouldJustify(this.canvas.getOwner().getShowParagraphMarks()))
		{
			renderRuns(run, XP5, z, o9, shading);
			return;
		}
		renderTextRun(run, XP5, z, o9, shading);
	}

	/**
	 * f1 is the shift between the offset start and the run's own x, and each word keeps its place
	 * relative to it. A run x of 10 and start 30 give f1 20, so a word at 15 is drawn at 35. Every
	 * word uses the start's y.
	 */
	private void renderRuns(LayoutTextRun run, long position,
			Transform transform, Color2 o9, Color2 shading) throws Exception
	{
		float f1 = Float.intBitsToFloat((int) position)
				- Float.intBitsToFloat((int) run.getLength());
		ArrayList words = run.splitIntoWords();
		if ((this.rightToLeft) && (run.isReversed()))
			Collections.reverse(words);
		for (LayoutTextRun textRun : (ArrayList<LayoutTextRun>) words)
		{
			long XP5 = FixedPoint.pack(
					Float.intBitsToFloat((int) textRun.getLength()) + f1,
					FixedPoint.getY(position));
			renderTextRun(textRun, XP5, transform, o9, shading);
		}
	}

	// Checks that the clusters cover exactly the characters of the text.
	private static boolean clustersMatchText(Cluster[] clusters, String text)
	{
		// Counts UTF-16 units: each cluster's codepoint length, plus one when its first codepoint
		// is 65536 or above. It stops early once the count passes the text length. For text of
		// length 3, clusters [a] and [U+1F600] count 1 and then 3, giving true.
		int length = text.length();
		int count = 0;
		for (Cluster cluster : clusters)
		{
			count += cluster.getCodepointsLength();
			if (cluster.getCodepoints()[0] >= 65536)
			{
				cluster.getCodepointsLength();
				count++;
			}
			if (length < count)
				return false;
		}
		return length == count;
	}

	private void renderTextRun(LayoutTextRun run, long position,
			Transform transform, Color2 o9, Color2 shading) throws Exception
	{
		if (!run.hasContent())
			return;
		Cluster[] JD8 = null;
		String text = run.getText();
		boolean reverseRtl = (!this.rightToLeft) && (run.isReversed());
		// Shaping runs only when the owner asks for it, the element is a text run, and no space
		// will be swapped for a visible mark. When clusters do not cover the text exactly, the
		// text is rebuilt from the clusters.
		if ((this.canvas.getOwner().needsTextShaping())
				&& (run.getElement().isTextRun())
				&& (!(needsSymbolMapping(run.getText()))))
		{
			JD8 = run.getElement().getTextShaper()
					.buildClusters(run.getElement());
			if (!(clustersMatchText(JD8, text)))
				text = Cluster.getString(JD8);
			// Reversal applies only when the renderer is left-to-right but the run is reversed; a
			// copy is reversed, leaving the array returned by the shaper untouched.
			if ((JD8.length > 1) && (reverseRtl))
			{
				Cluster[] rev = new Cluster[JD8.length];
				System.arraycopy(JD8, 0, rev, 0, JD8.length);
				ArrayUtil.reverse(rev, 0, rev.length);
				JD8 = rev;
			}
		}
		String displayText;
		if ((displayText = substituteControlChars(text)).length() > 1 && reverseRtl)
			displayText = StringUtil2.reverse(displayText);
		// Shadow or emboss copies are added to the canvas before the main text node.
		renderEffects(run, position, displayText, transform, JD8);
		Annotation a;
		(a = buildTextNode(run, o9, shading,
				 position, 0.0F, displayText, transform, run.getElement()
						.getCachedMetrics(), JD8)).setImageInfo(makeAnchor(run));
		// When the measured pair's second value is positive, the annotation gets a rectangle path
		// at x = first value, width = second value, spanning the annotation's own y and height.
		FloatPair p = LayoutHelper.measureSpan(run.getElement(), 
				a.getX(), Float.intBitsToFloat((int) a.getSize()));
		if (p.getY() > 0.0F)
		{
			float x2 = p.getX();
			float y2 = a.getY();
			a.setPathData(Path.createFromRectangle(new RectF(x2, y2, p.getY(),
					FloatUtil.unpackY(a.getSize()))));
		}
		if (run.isHidden())
			a.markHidden();
	}

	/**
	 * A single space with an empty fill at the offset position keeps the run's anchor even though
	 * nothing visible is drawn.
	 */
	private void renderBlankRun(LayoutTextRun run) throws Exception
	{
		Annotation a;
		(a = new Annotation(run.getFontInfo(), FillFormat2
				.createEmpty(), this.canvas.addOffset(run
				.getLength()), " ", 0.0F)).setImageInfo(makeAnchor(run));
		this.canvas.addElement(a);
	}

	/**
	 * Outline with shadow uses the page color, or black when there is none. Outline alone gives
	 * EMPTY, and a non-outline font gives the passed color.
	 */
	private static Color2 selectOutlineShading(LayoutTextRun run,
			Color2 background) throws Exception
	{
		Font font = run.getFont();
		Color2 o9 = Color2.EMPTY;
		if (font.getOutline())
		{
			if ((font.getShadow())
					&& ((o9 = getTextShading(run)).isEmpty()))
				o9 = Color2.BLACK;
		} else
			o9 = background;
		return o9;
	}

	/**
	 * buildTextNode receives selectOutlineShading's result as text color and this as outline
	 * color. A plain font is drawn in the passed color without an outline, while an outline font
	 * gets its outline in that color.
	 */
	private static Color2 selectFillShading(LayoutTextRun run,
			Color2 background) throws Exception
	{
		if (run.getFont().getOutline())
			return background;
		return Color2.EMPTY;
	}

	private void renderShadow(LayoutTextRun run, long position, String text,
			Transform transform, Cluster[] JD8) throws Exception
	{
		// The shadow is shifted 0.042 times the font size on both axes, so 12 gives 0.504,
		// matching shadowOffset.
		Color2 shadowShading = pickShadowShading(run);
		float size = run.getFontInfo().getSize();
		buildTextNode(run, shadowShading, shadowShading, position, 
				size * 0.042F, text, transform, 
				null, JD8);
	}

	private void renderEmboss(LayoutTextRun run, long position, String text,
			Transform transform, Cluster[] JD8) throws Exception
	{
		// The base is the page color or black. Dark is 60% of each channel and light comes from
		// adjustShadingContrast, with engrave swapping the two. Dark is drawn at +0.8 and light at
		// -0.8.
		Color2 baseShading;
		if ((baseShading = getTextShading(run)).isEmpty())
			baseShading = Color2.BLACK;
		Color2 darkShading = darkenShading(baseShading);
		Color2 lightShading = adjustShadingContrast(baseShading);
		if (run.getFont().getEngrave())
		{
			Color2 swap = lightShading;
			lightShading = darkShading;
			darkShading = swap;
		}
		buildTextNode(run, darkShading, selectFillShading(run,
				darkShading), position, 0.8F, text, transform, 
				null, JD8);
		buildTextNode(run, lightShading, selectFillShading(run, 
				lightShading), position, -0.8F, text, transform, 
				null, JD8);
	}

	private boolean needsSymbolMapping(String text)
	{
		// True only when paragraph marks are shown and the text holds ControlChar.SPACE, which
		// substituteControlChars will replace.
		return this.canvas.getOwner().getShowParagraphMarks()
				&& text.contains(ControlChar.SPACE);
	}

	private Annotation buildTextNode(LayoutTextRun run, Color2 textColor,
			Color2 outlineColor, long position, float offset, String text,
			Transform transform, TextEffectRenderer effectRenderer,
			Cluster[] clusters) throws Exception
	{
		ScaledFont fontInfo = run.getFontInfo();
		// Both axes of the position get the same offset. The size packs the run width with the run
		// bottom.
		Annotation a = new Annotation(fontInfo, textColor, outlineColor,
				FixedPoint.pack(Float.intBitsToFloat((int) position) + offset,
						FixedPoint.getY(position) + offset), text,
				FloatUtil.packFloats(run.getRunWidth(), run.getBottom()),
				(float) run.getCharSpacing(), run.getElement().getFlags(),
				clusters);
		if (transform != null)
		{
			a.setTransform(transform);
			a.getTransform().normalize();
		}
		Drawable drawable = a;
		// Spacing arguments are NaN unless the effect renderer needs them. When it returns
		// something other than an Annotation, the last Annotation inside is found and returned,
		// possibly null. The wrapper itself is added to the canvas.
		if (effectRenderer != null
				&& (a = NodeUtils.as(drawable = effectRenderer.renderText(a,
						effectRenderer.needsSpacing() ? leadingWidth(run.getElement()) : Float.NaN,
						effectRenderer.needsSpacing() ? totalWidth(run.getElement()) : Float.NaN),
						Annotation.class)) == null)
			a = findLastTextNode((CompositeNode2) drawable);
		this.canvas.addElement(drawable);
		return a;
	}

	// Width of the linked runs before the span, in points.
	private static float leadingWidth(SpanEntity span) throws Exception
	{
		// Widths are summed as ints in thousandths and divided at the end, so 2500 and 1500 give
		// 4.0.
		int width = 0;
		for (SpanEntity prev = previousLinked(span); prev != null; prev = previousLinked(prev))
			width += prev.getWidth();
		return width / 1000.0F;
	}

	// Width of the span and all runs linked to it, in points.
	private static float totalWidth(SpanEntity span) throws Exception
	{
		int width = span.getWidth();
		for (SpanEntity prev = previousLinked(span); prev != null; prev = previousLinked(prev))
			width += prev.getWidth();
		for (SpanEntity next = nextLinked(span); next != null; next = nextLinked(next))
			width += next.getWidth();
		return width / 1000.0F;
	}

	private static SpanEntity previousLinked(SpanEntity span) throws Exception
	{
		// Non-text kinds are skipped. The first text span is returned only if its format is
		// equivalent, so a chain ends at the first text span with a different format.
		for (SpanEntity node = span.getPreviousSpan(); node != null; node = node
				.getPreviousSpan())
		{
			if (NodeKinds.isTextKind(node.getNodeKind()))
			{
				if (node.getContext().isEquivalent(span.getContext()))
					return node;
				return null;
			}
		}
		return null;
	}

	private static SpanEntity nextLinked(SpanEntity span) throws Exception
	{
		// Walks next siblings with the same rule as previousLinked, casting each sibling to
		// SpanEntity.
		for (SpanEntity node = (SpanEntity) span.getNextSibling(); node != null; node = (SpanEntity) node
				.getNextSibling())
		{
			if (NodeKinds.isTextKind(node.getNodeKind()))
			{
				if (node.getContext().isEquivalent(span.getContext()))
					return node;
				return null;
			}
		}
		return null;
	}

	static Color2 darkenShading(Color2 color)
	{
		// Alpha is kept and each channel is scaled by 0.6 and truncated: (200, 100, 50) becomes
		// (120, 60, 30).
		return Color2.fromArgb(color.getAlpha(), (int) (color.getRed() * 0.6F),
				(int) (color.getGreen() * 0.6F), (int) (color.getBlue() * 0.6F));
	}

	static Color2 adjustShadingContrast(Color2 color)
	{
		Color2 result = Color2.WHITE;
		// Empty colors and grays with equal channels give white. Other colors scale their HSL
		// lightness by 0.8 above 0.5 and by 1.2 otherwise, so both 0.6 and 0.4 become 0.48.
		if (!color.isEmpty()
				&& (color.getRed() != color.getGreen() || color.getGreen() != color.getBlue()))
		{
			com.drarorel.tika.asp.words.internal.HslColor tone;
			float factor = (tone = new com.drarorel.tika.asp.words.internal.HslColor(color)).getLightness() > 0.5 ? 0.8F : 1.2F;
			tone.setLightness(tone.getLightness() * factor);
			result = tone.toRgb();
		}
		return result;
	}

	/**
	 * The page background color of the document whose story the run belongs to, or empty when
	 * the run is in no laid-out document or the document has no page color.
	 */
	static Color2 getTextShading(LayoutTextRun run)
	{
		StoryRangeBase range = run.source.getParentNode();
		if (range != null && range.getOwnerDocument() != null
				&& range.getOwnerDocument().getDocument() != null)
		{
			java.awt.Color pageColor = range.getOwnerDocument().getDocument().getPageColor();
			return com.drarorel.tika.asp.words.internal.ColorDefaults.isEmpty(pageColor)
					? Color2.EMPTY : Color2.fromColor(pageColor);
		}
		return Color2.EMPTY;
	}

	static Color2 pickShadowShading(LayoutTextRun run) throws Exception
	{
		Color2 background;
		// The result is white when the page color equals the font color's RGB value, and black
		// when any page channel is below 56. Otherwise, and with no page color, it is gray (192,
		// 192, 192).
		if (!(background = getTextShading(run)).isEmpty())
		{
			if (background.toArgb() == run.getFont().getColor().getRGB())
				return Color2.WHITE;
			if (background.getRed() < 56 || background.getGreen() < 56
					|| background.getBlue() < 56)
				return Color2.BLACK;
		}
		return Color2.fromArgb(255, 192, 192, 192);
	}

	static float shadowOffset(float size)
	{
		return size * 0.042F;
	}

	private String substituteControlChars(String text)
	{
		// Each ControlChar.SPACE becomes a bullet only while paragraph marks are shown; a text
		// equal to one space returns the bullet constant directly.
		if (!this.canvas.getOwner().getShowParagraphMarks())
			return text;
		if (text.equals(ControlChar.SPACE))
			return SymbolConstants.bullet;
		return text.replace(ControlChar.SPACE, SymbolConstants.bullet);
	}

	// Draws the symbol horizontally centered in the run's width.
	private void drawSymbolCentered(LayoutTextRun run, String text, ScaledFont fontInfo)
			throws Exception
	{
		// The glyph starts at x + (width - glyph width) / 2: run x 20, width 10 and glyph 4 give
		// 23. It is drawn white with no outline.
		long size = fontInfo.getTextBounds(text);
		float x = Float.intBitsToFloat((int) run.getLength());
		float w = run.getRunWidth();
		long f3 = FixedPoint.pack(x + (w - Float.intBitsToFloat((int) size)) / 2.0F,
				FixedPoint.getY(run.getLength()));
		Annotation a;
		(a = new Annotation(fontInfo, Color2.WHITE, Color2.EMPTY, 
				this.canvas.addOffset(f3), text, 
				size, 0.0F)).setImageInfo(makeAnchor(run));
		this.canvas.addElement(a);
	}

	private ImageUtil makeAnchor(LayoutTextRun run) throws Exception
	{
		// Runs without a style id, and runs inside an open group, get no anchor.
		if ((run.getStyleId() != null) && (this.lineOpen))
			return new ImageUtil(this.canvas.transformRect(run
					.getRunBounds()), run.getStyleId(), run
					.getStyleName());
		return null;
	}

	private void renderSymbolText(LayoutTextRun run, String text)
			throws Exception
	{
		ScaledFont symbolFontInfo;
		// Symbol fonts are replaced by Times New Roman at the run's size and bold/italic flags, so
		// the mark is not drawn from a symbol font.
		if (CharMapper.isSymbolFont(run.getFont().getName()))
			symbolFontInfo = this.fontFactory.createGlyphs(
					"Times New Roman",
					(float) run.getFont().getSize(),
					run.getFont().getBoldItalicFlags());
		else
			symbolFontInfo = run.getFontInfo();
		// renderEffects gets the offset position, while drawGlyph applies the offset itself and so
		// gets the raw run position.
		renderEffects(run, this.canvas.addOffset(run.getLength()),
				text, null, null);
		Color2 background = this.canvas.mapShading(run.getFont()
				.getColorValue());
		Color2 shading = selectFillShading(run, background);
		Color2 o9 = selectOutlineShading(run, background);
		drawGlyph(run.getLength(), text, symbolFontInfo,
				o9, shading, run.getElement().getCachedMetrics());
	}

	private void renderEffects(LayoutTextRun run, long position, String text,
			Transform transform, Cluster[] JD8) throws Exception
	{
		// Runs with text effects (w14) leave these to the effects renderer; emboss and engrave take precedence over shadow.
		if (run.getElement().getContext().getLanguage()
				.hasAnyKey())
			return;
		if (!run.getFont().getEmboss() && !run.getFont().getEngrave())
		{
			if (run.getFont().getShadow())
				renderShadow(run, position, text, transform, JD8);
			return;
		}
		renderEmboss(run, position, text, transform, JD8);
	}

	private void drawCaption(long position, String text) throws Exception
	{
		// Captions use 8-point Arial in white with no outline.
		drawGlyph(position, text, this.fontFactory.createGlyphs("Arial", 8.0F, 0),
				Color2.WHITE, Color2.EMPTY, null);
	}

	private void drawEndMark(long position, boolean highlighted)
			throws Exception
	{
		drawGlyph(position, highlighted ? "\uf02a" : "\uf038",
				this.fontFactory.createGlyphs("Wingdings 3", 12.0F, 0),
				Color2.WHITE, Color2.EMPTY, null);
	}

	/**
	 * The annotation's size is the glyph text's bounds; an effect renderer, when given, wraps the
	 * annotation through render.
	 */
	private void drawGlyph(long position, String text, ScaledFont symbolFontInfo,
			Color2 outlineShading, Color2 shading, TextEffectRenderer effectRenderer)
			throws Exception
	{
		long size = symbolFontInfo.getTextBounds(text);
		Annotation a = new Annotation(symbolFontInfo, outlineShading, shading, 
				this.canvas.addOffset(position), text, 
				size, 0.0F);
		this.canvas.addElement(effectRenderer != null ? effectRenderer.render(a) : a);
	}

	// Fills the tab's width with repeated leader characters.
	private void renderLeaderGlyph(TabNode tab) throws Exception
	{
		char leaderChar;
		// Leader codes with no character, such as 0, draw nothing.
		if ((leaderChar = leaderCharFor(tab.getLeader())) == '\0')
			return;
		int tabWidth = tab.getElement().getWidth();
		int charWidth = tab.getFontInfo().getCharWidthRounded(leaderChar);
		int ew = tab.getElement().computeWidthFor(charWidth, 1);
		SpanEntity span = tab.getElement();
		// A zero width gets a fresh TabEntity using a copy of the format. Its char spacing is set
		// to -0.75 times the scaled char width and snap to grid is turned off. It is then measured
		// again.
		if (ew == 0)
		{
			tab.getElement().refreshLayout();
			span = new TabEntity();
			LayoutRunFormat props = LayoutRunFormat.copy(tab.getElement()
					.getContext());
			props.setCharSpacing((int) (MathUtil.scale(charWidth, 
					tab.getElement().getScaling()) * -0.75F));
			props.setSnapToGrid(false);
			span.setContext(LayoutRunFormat.canonicalize(props));
			span.setContainer(tab.getElement().getContainer());
			span.refreshLayout();
			ew = span.computeWidthFor(charWidth, 1);
		}
		// Leaders fill whole repeats, with the remainder shifting the start: tab width 50000 and
		// leader width 3000 give 16 characters starting 2.0 to the right.
		int repCount = tabWidth / ew;
		float w = (tabWidth % ew) / 1000.0F;
		String text = MessageFormatter.repeat(leaderChar, repCount);
		TextRunNode tr;
		(tr = new TextRunNode(span, text)).setPosition(FixedPoint.pack(
				Float.intBitsToFloat((int) tab.getLength()) + w,
				FixedPoint.getY(tab.getLength())));
		// The leader goes through renderText, so it gets the same colors, scaling and emboss
		// handling as text.
		renderText(tr);
	}

	private static char leaderCharFor(int leader)
	{
		// Codes 3 and 4 both map to an underscore; '\0' means no leader.
		switch (leader)
		{
		case 1:
			return '.';
		case 2:
			return '-';
		case 3:
			return '_';
		case 4:
			return '_';
		case 5:
			return '\u2219';
		default:
			return '\0';
		}
	}

	/**
	 * Draws the anchor, the optional shading, underline shading and highlight, all during the
	 * first flush pass before the text.
	 */
	private void renderRunFrame(LayoutTextRun run, boolean preFrame)
			throws Exception
	{
		renderFormFieldText(run);
		if (preFrame)
			this.canvas.applyShading(run.getFont().getShading());
		renderUnderline(run);
		renderHighlight(run);
	}

	// Emits a named anchor for annotation markers and footnote references.
	private void renderFormFieldText(LayoutTextRun run) throws Exception
	{
		SpanEntity span;
		// Applies only to spans with a parent when annotations are enabled in the settings. A
		// marker inside a note story looks up its note's start node. A note reference looks up the
		// last span of the first line of its section head. Only the run's x is used, with y 0, and
		// a missing target draws nothing.
		if ((span = run.getElement()).getParentNode() != null
				&& span.getSettings().isAnnotationEnabled())
		{
			boolean isMarker = span instanceof InlineMarkerNode
					&& span.getParentNode() instanceof com.drarorel.tika.asp.words.NoteStoryBase;
			if (!isMarker && !(span instanceof NoteReferenceEntity))
				return;
			HyperlinkSource annotation;
			if (isMarker)
				annotation = NodeUtils.as((Object) NodeUtils.as(
						((NoteLayoutStory) span.getOwner().getSection()).getStartNode(),
						NoteReferenceEntity.class), HyperlinkSource.class);
			else
			{
				LineNode line = ((LineBoxNode) span.getParentNode().getOwner()
						.getSection().getHead()).getHead();
				annotation = NodeUtils.as(line.findLastSpan(true, true),
						InlineMarkerNode.class);
			}
			if (annotation == null)
				return;
			String name = annotation.getFirstName();
			long f3 = FixedPoint.pack(Float.intBitsToFloat((int) run.getLength()),
					0.0F);
			BookmarkName r = new BookmarkName(this.canvas.addOffset(f3), name);
			this.canvas.addElement(r);
			return;
		}
	}

	private void finishRun(LayoutTextRun run, boolean applyShading)
			throws Exception
	{
		// Order: strike lines, shading span, border, flush, then the text color fill, which shapes
		// never get.
		if (applyShading)
			this.canvas.applyShading(run.getFont().getShading());
		if (run.hasEmphasis())
			renderStrikeThrough(run);
		this.shadingPainter.processSpan(run);
		renderBorder(run);
		this.canvas.flush();
		// Shape runs are excluded by type, so only text runs get the text color fill over their
		// transformed bounds.
		if ((!(this.canvas.getOwner().getTextColor().isEmpty()))
				&& (!(run instanceof ShapeRunConverter)))
			this.canvas.addFill(this.canvas.transformRect(run
					.getRunBounds()), this.canvas.getOwner()
					.getTextColor());
	}

	private void renderUnderline(LayoutTextRun run) throws Exception
	{
		// Kind 25604 uses the shading's visibility, while other kinds ask the canvas whether the
		// shading can be optimized; placeholder runs never get it.
		boolean underlineShade = run.getElement().getNodeKind() == 25604
				? run.getFont().getShading().isVisible()
				: this.canvas.canOptimize(run.getFont().getShading());
		if (underlineShade & !(run instanceof PlaceholderRun))
			RenderHelper.applyCellShading(this.canvas.transformRect(run
					.getSpacing()), run.getFont().getShading(),
					this.canvas);
	}

	private void renderHighlight(LayoutTextRun run) throws Exception
	{
		// An empty highlight color draws nothing; when the run has bounds, their rectangle
		// replaces the path of the spacing rectangle.
		if (run.getFont().getHighlightColorValue().isEmpty())
			return;
		ShapeNode dn = ShapeNode.ofRectangle(this.canvas
				.transformRect(run.getSpacing()));
		if (run.hasBounds())
			dn.setPathData(Path.createFromRectangle(run.getBounds()));
		dn.setFill(new ValueNode3(run.getFont()
				.getHighlightColorValue()));
		this.canvas.addElement(dn);
	}

	private void renderStrikeThrough(LayoutTextRun run) throws Exception
	{
		// Single strikethrough wins over double. Inline charts and images use half of descent plus
		// leading, so 4000 + 2000 gives 3.0. Other runs use 0.23 times the scaled size, so 10
		// gives 2.3.
		if (run.getFont().getStrikeThrough())
		{
			float position = FixedPoint.getY(run.getLength());
			ShapeRunConverter drawingRun;
			float height;
			if ((drawingRun = NodeUtils.as(run, ShapeRunConverter.class)) != null
					&& (drawingRun.isChartOrImageInline()))
			{
				int halfHeight = (drawingRun.getElement().getDescentExtent()
						+ drawingRun.getElement().getLeadingSpacing()) / 2;
				height = halfHeight / 1000.0F;
			} else
				height = run.getFont().getScaledSize(true) * 0.23F;
			drawStrikeLine(run, position - height);
			return;
		}
		if (run.getFont().getDoubleStrikeThrough())
		{
			for (int i = 0; i < 2; i++)
			{
				float height = run.getFont().getScaledSize(true)
						* doubleStrikeOffsets[i];
				drawStrikeLine(run, FixedPoint
						.getY(run.getLength()) - height);
			}
		}
	}

	private void drawStrikeLine(LayoutTextRun run, float offset) throws Exception
	{
		long start = FixedPoint.pack(Float.intBitsToFloat((int) run.getLength()),
				offset);
		long end = FixedPoint.pack(Float.intBitsToFloat((int) run.getLength())
				+ run.getClippedWidth(), offset);
		// The stroke is 5% of the scaled size, 0.5 for size 10, and spans the run's clipped width.
		float lineWidth = run.getFont().getScaledSize(true) * 0.05F;
		ShapeNode sn;
		(sn = ShapeNode.ofRange(this.canvas.addOffset(start), 
				this.canvas.addOffset(end))).setStroke(new StrokeStyle(this.canvas
				.mapShading(run.getFont().getColorValue()), lineWidth));
		// Runs with text effects pass the line through the cached metrics' renderShape.
		Drawable drawable = run.getElement().getContext().getLanguage().hasAnyKey()
				? run.getElement().getCachedMetrics().renderShape(sn)
				: sn;
		ShapeRunConverter drawingRun;
		// Lines of wrapping, anchored shape runs are held for renderDrawingObject instead of going
		// straight to the canvas.
		if ((drawingRun = NodeUtils.as(run, ShapeRunConverter.class)) != null
				&& (drawingRun.allowsTextWrap())
				&& (drawingRun.needsAnchoring()))
		{
			if (this.inlineShapes == null)
				this.inlineShapes = new ArrayList<Drawable>();
			NodeUtils.addItem(this.inlineShapes, drawable);
			return;
		}
		this.canvas.addElement(drawable);
	}

	private void renderBorder(LayoutTextRun run) throws Exception
	{
		Border border;
		// Needs a visible border, a current region and an element flagged as having a border. The
		// first two of the four arguments fall back to Border.defaultBorder unless the keep-next
		// or keep-lines flag is set. With no stored segments, the builder's cursor is reset first.
		if ((border = run.getFont().getBorder()).isVisible()
				&& this.pageRegion != null
				&& run.getElement().hasBorder())
		{
			if (!(this.borderPainter.hasSegments()))
				this.borderPainter.resetCursor();
			RectF bounds = run.getRunBounds();
			// Top is clamped to at least 0 and height to at most the region's bottom.
			RectF clipped = new RectF(bounds.getLeft(),
					Math.max(0.0F, bounds.getTop()), bounds.getWidth(), 
					Math.min(this.pageRegion.getBottom(), 
					bounds.getHeight()));
			BorderBuilder dl = this.borderPainter;
			dl.addBoxBorders(this.canvas.transformRect(clipped),
					run.getElement().isKeepNextFlag() ? border 
					: Border.defaultBorder,
					run.getElement().isKeepLinesFlag() ? border 
					: Border.defaultBorder,
					border, border);
			// Keep-lines runs resolve the gathered borders onto the canvas right away.
			if (run.getElement().isKeepLinesFlag())
				this.borderPainter.resolveBorders(this.canvas);
		}
	}

	private static ValueNode wrapInGroup(Drawable drawable)
	{
		// Every drawing object ends up in one ValueNode(33554432), which carries the DrawingShape
		// as its value.
		ValueNode group;
		(group = new ValueNode(33554432)).append(drawable);
		return group;
	}

	private CompositeNode2 wrapInContainer(ShapeRunConverter shape,
			Drawable drawable) throws Exception
	{
		CollectionHolder holder;
		CompositeNode2 list;
		(list = (holder = this.cursor.visitShapeRun(shape)).getCollection()).append(drawable);
		return list;
	}
}
