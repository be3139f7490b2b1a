package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ValueNode;

import java.util.Map;

class ShapeEntity extends SpanEntity implements HyperlinkSource, ZOrderable
{
	ShapeEntity(Node shape) throws Exception
	{
		nodeWrapper = ShapeMetrics.forNode(shape);
		nodeWrapper.setContext(this);
	}
	
	@Override
	final int getLength()
	{
		return 1;
	}
	
	@Override
	final int getHeight()	throws Exception
	{
		if (getExtensionSpan().getFrame().getWrapType() == 0)
			return super.getHeight();

		return getAscentExtent() + getDescentExtent();
	}

	@Override
	final int getBoundHeight() throws Exception
	{
		float height = (float)nodeWrapper.getHeight();
		return NodeUtils.roundToInt(height);
	}

	@Override
	final int getWidth() throws Exception
	{
		if (getExtensionSpan().isHorizontalRule())
		{
			getExtensionSpan().getFrame().getWrapType();
			return getContainer().getContentWidth();
		}
		
		float width = (float)nodeWrapper.getWidth();
		return NodeUtils.roundToInt(width);
	}

	@Override
	final int getAvailableWidth() throws Exception
	{
		return super.getAvailableWidth() + getRuleAdjust();		
	}

	@Override
	final int getLeadingSpacing() throws Exception
	{
		if (isEmpty())
			return 0;

		if (isHiddenFont())
			return LayoutUnits.fromPoints(getContext().getResolvedFont().getAscentPoints());

		// With rule offset 2500, bound height 1000 and adjust 0, the ascent is 3500 and the
		// descent 2500, so the rule offset appears on both sides.
		return getBoundHeight() + getRuleOffset() - getRuleAdjust();
	}

	@Override
	final int getTrailingSpacing() throws Exception
	{
		if (isEmpty())
			return 0;

		return getRuleOffset() + getRuleAdjust();
	}

	@Override
	protected final boolean getNoSpaceRaiseLower()
	{
		return false;
	}
	
	@Override
	protected final boolean isMeasurable()
	{
		if (getExtensionSpan().isHorizontalRule() && getCompatibilityOptions().usesLegacyLayout())
			return true;

		return false;
	}
	
	@Override
	final int getStoryType()
	{
		return 5;
	}	
	
	/**
	 * Returns the type id of this node.
	 */
	@Override
	final int getNodeKind()
	{
		return 25604;
	}
	
	@Override
	final boolean isHiddenFont() throws Exception
	{
		if (getKindMask() == 5121)
			return true;

		return false;
	}
	
	
	private int getRuleAdjust() throws Exception
	{
		int adjust = 0;

		MathRun math = NodeUtils.safeCast(nodeWrapper, MathRun.class);

		// Applies only to math runs whose paragraph frame is not column relative. The value is the
		// bound height minus the rounded baseline plus half the font ascent.
		if (math != null && !((LayoutParagraphFormat)((LineBoxNode)findAncestor(32).getOwner()).getFrameProps()).getFrameFormat().isColumnRelative())
			adjust = getBoundHeight() - NodeUtils.roundToInt(math.getMetrics().getAscent() + getContext().getResolvedFont().getAscentPoints() / 2.0F);
		return adjust;
	}	

	@Override
	final StoryRange getStoryRange(boolean createIfMissing)
	{
		if (this.pathFormat == null && createIfMissing)
			this.pathFormat = new StoryRange(this);

		return this.pathFormat;
	}	
	
	@Override
	final SpanEntity copy() throws Exception
	{
		// Copies the start, z-order, line and a story range rebound to the clone. Parent and child
		// links are set later by remapLinks.
		ShapeEntity clone = new ShapeEntity(nodeWrapper.getNode());
		clone.setStart(getStart());
		clone.zOrderIndex = this.zOrderIndex;
		clone.setParentNode(getParentNode());

		if (pathFormat != null)
			clone.pathFormat = this.pathFormat.cloneFrom(clone);

		copyBaseTo(clone);
		return clone;
	}
	
	@Override
	final void remapLinks(Map<DocumentNode, DocumentNode> cloneMapping, DocumentNode originalSpan)
	{
		super.remapLinks(cloneMapping, originalSpan);
		ShapeEntity spanAsShape = (ShapeEntity)originalSpan;
		if (null != spanAsShape.child)
		{
			// If the original's child was not cloned, this clone keeps no child link.
			ShapeEntity newChild = NodeUtils.safeCast(NodeUtils.getValue(cloneMapping, spanAsShape.child), ShapeEntity.class);
			if (newChild != null)
			{
				this.child = newChild;
				newChild.parent = this;
			}
		}
	}
	
	@Override
	final long getLength_Long() throws Exception
	{
		if (getExtensionSpan().getFrame().isColumnRelative())
		{
			ColumnSource source = ColumnSource.forSpan(this);
			// Uses the column source offset, or 0 when there is no source.
			return source == null ? 0 : source.getOffset();
		}
		return super.getLength_Long();
	}	
	
	@Override
	final Drawable getAps() throws Exception
	{
		// Built on first use and kept. setAps(null) clears the paint info tree and leaves this box
		// as it is.
		if (cachedBox == null)
		{
			Drawable box = buildRunTree(new ShapeRunConverter(this));
			this.cachedBox = box;
		}

		return this.cachedBox;
	}
	
	@Override
	final void setAps(Drawable value)
	{
		if (value == null)
		{
			ShadingStyleContext info = getOrCreatePaintInfo(false);
			if (info != null)
				clearRecursive(info);
		}
	}
	
	/**
	 * The layout settings of the document this shape is laid out in.
	 */
	final DocumentLayoutSettings getLayoutSettings()
	{
		return getOwnerDocument().getStyleSheetRef();
	}

	final long getIndentOffset(ParagraphEntity paragraph) throws Exception
	{
		// The offset is 0 for the owning paragraph, outside a cell, without a kind-8 box, or when
		// the row cannot split.
		if (paragraph == asSection() || findAncestor(16) == null)
			return 0;

		BoxLayout cellRowBox = findOuterBox(this);
		if (cellRowBox == null)
			return 0;

		RowBox rowBox = (RowBox)cellRowBox.getOwner();
		if (!rowBox.isSplittable())
			return 0;

		int horzAnchorTo = getExtensionSpan().getFrame().getPositionXRelative();
		int vertAnchorTo = getExtensionSpan().getFrame().getPositionYRelative();

		// The horizontal margin applies for anchored floating shapes or horizontal anchor 2. The
		// vertical margin applies for those shapes or vertical anchor 2 or 3.
		boolean applyHorzMargin = isAnchoredFloating() || horzAnchorTo == 2;
		boolean applyVertMargin = isAnchoredFloating()
			|| vertAnchorTo == 3
			|| vertAnchorTo == 2;

		// The margin offset packs two ints into a long: horizontal in the low 32 bits and vertical
		// in the high 32 bits. Each is divided by 1000, so 1500 becomes 1.5 points.
		return FixedPoint.pack((applyHorzMargin ? (int)paragraph.getMarginOffset() : 0) / 1000.0F,
			(applyVertMargin ? (int)(paragraph.getMarginOffset() >> 32) : 0) / 1000.0F);
	}
	
	private Drawable buildRunTree(ShapeRunConverter toDrawable)
		throws Exception
	{
		ValueNode rootBox = new ValueNode(0);
		RenderState actualLayout = new RenderState(rootBox, getStyleSheetRef());
		PageRenderer paint = new PageRenderer(actualLayout, new NoOpVisitor(), toDrawable.getNode().getDocument().getCustomProperties(), false);
		paint.renderDrawingObject(toDrawable);
		return rootBox;
	}
	
	/**
	 * Returns the outermost ancestor box of kind 8, or null if there is none.
	 */
	private static BoxLayout findOuterBox(DocumentPart layoutContext)
	{
		BoxLayout cellRowBox = null;
		do
		{
			// Each search restarts from the container of the box just found, so the same box is
			// not found again. The last one kept is the outermost.
			layoutContext = layoutContext.findAncestor(8);
			if (layoutContext != null)
			{
				cellRowBox = (BoxLayout)layoutContext;
				layoutContext = layoutContext.getContainer();
			}
		}
		while (layoutContext != null);
		return cellRowBox;
	}
	
	@Override
	final boolean isHorizontalRule()
	{
		return getExtensionSpan().isHorizontalRule();
	}	
	
	@Override
	final boolean isWrapped()
	{
		// Only wrap types 1, 2, 4 and 5 count as wrapped.
		switch (getExtensionSpan().getFrame().getWrapType())
		{
		case 1: 
		case 2: 
		case 4: 
		case 5: 
			return true;
		default:
			return false;
		}
	}
	
	final boolean isAnchoredFloating()
	{
		FloatingShapeProperties frame = getExtensionSpan().getFrame();
		ContainerNode row = getContainer();
		SpanNavigator navigator = (SpanNavigator) row.getContainer();

		// Requires box type 16. Within it, layout-in-cell, an anchor of 3 or the legacy layout
		// option is enough.
		if (navigator.getPartType() == 16
			&& (((getNode() instanceof ShapeBase && ((ShapeBase) getNode()).isLayoutInCell())
			|| frame.getPositionXRelative() == 3
			|| frame.getPositionYRelative() == 3)
			|| getCompatibilityOptions().usesLegacyLayout()))
		{
			return true;
		}
		return false;
	}	

	/**
	 * Reference to the contained node.
	 */
	final Node getNode()
	{
		return nodeWrapper.getNode();
	}

	/**
	 * The compatibility options of the document the shape belongs to.
	 */
	final CompatibilityOptions getCompatibilityOptions()
	{
		return getNode().getMainDocument().getCompatibilityOptions();
	}
	/**
	 * The previous shape span of the chain of linked text boxes.
	 */
	final ShapeEntity getPreviousLinked()
	{
		return parent;
	}

	final void setPreviousLinked(ShapeEntity value)
	{
		parent = value;
	}
	
	/**
	 * The next shape span of the chain of linked text boxes.
	 */
	final ShapeEntity getNextLinked()
	{
		return child;
	}

	final void setNextLinked(ShapeEntity value)
	{
		child = value;
	}

	/**
	 * Retrieves the first shape span of the chain of linked text boxes.
	 */
	final ShapeEntity getRoot()
	{
		ShapeEntity result = this;
		// Follows parent links to the top. A cyclic link would never end.
		while (result.parent != null)
			result = result.parent;
		return result;
	}	
	
	@Override
	final void remove() throws Exception
	{
		super.remove();
	}	
	
	@Override
	public final String getFirstName()
	{
		return nodeWrapper.getHRef();
	}
	
	@Override
	public final String getSecondName()
	{
		return nodeWrapper.getTitle();
	}	
	
	final ShapeMetrics getNodeWrapper()
	{
		return nodeWrapper;
	}	
	
	/**
	 * True when the text of the shape has been laid out: its paint information (the text frame
	 * part) exists.
	 */
	final boolean isInLayout()
	{
		return getOrCreatePaintInfo(false) != null;
	}

	/**
	 * Brings the layout of the story the shape stands in up to date before its position is read.
	 */
	final void ensureUpToDate() throws Exception
	{
		if (hasStory())
			getOwnerDocument().getStoryLayout().flushLayouts();
	}

	final ShadingStyleContext getPaintInfo()
	{
		return getOrCreatePaintInfo(true);
	}

	final void resetPaintInfo(ShadingStyleContext value)
	{
		this.paintInfo = null;
	}
	
	/**
	 * Returns true if the shape has child nodes or is linked to a parent or child span.
	 */
	private boolean syncShapeMarkup()
	{
		Shape shape = NodeUtils.safeCast(nodeWrapper.getNode(), Shape.class);
		if (shape == null)
			return false;

		boolean needPosition = nodeWrapper.hasChildNodes() || this.parent != null || this.child != null;

		if (needPosition && shape.getMarkupLanguage() == 0)
		{
			shape.applyPageRelativePositions();
		}

		return needPosition;
	}	
	
	final boolean hasVisibleContent()
	{
		// Linked or parented shapes count as visible without walking the story range.
		if (!syncShapeMarkup())
		{
			if (!collectNodes(this, null))
				return false;
		}
		return true;
	}
	
	private int getRuleOffset()
	{
		if (getExtensionSpan().isHorizontalRule())
			return 2500;

		return 0;
	}	
	
	/**
	 * Collects the shape spans into the map when one is given; without a map,
	 * returns true as soon as one shape qualifies.
	 */
	static boolean collectNodes(ShapeEntity current, Map<TextBoxShape, ShapeEntity> shapes)
	{
		// Hidden (suppressed) shapes never qualify. A node that is not type 17 qualifies only if it has a
		// parent or child nodes.
		if (current.nodeWrapper.getHidden())
			return false;
		
		if (current.nodeWrapper.getNode().getNodeType() != NodeType.GROUP_SHAPE)
		{
			if (current.parent == null && !current.nodeWrapper.hasChildNodes())
				return false;

			if (shapes != null)
				NodeUtils.putValue(shapes, (TextBoxShape)current.nodeWrapper.getNode(), current);
			return true;
		}

		boolean cloneMode = false;

		ShapeBase shape = NodeUtils.safeCast(current.nodeWrapper.getNode(), ShapeBase.class);
		if (shape != null && shape.getMarkupLanguage() == 0)
			cloneMode = true;

		StoryRange paths = current.getStoryRange(cloneMode);
		if (paths == null)
			return false;

		paths.getRangeCursor().reset();
		// Stops at the end or when the cursor reports stopped. With a map, every item is visited
		// and a type-17 node returns false.
		while (paths.getRangeCursor().moveNext() && !paths.getRangeCursor().isStopped())
		{
			if (collectNodes((ShapeEntity)paths.getRangeCursor().getCurrent(), shapes) && shapes == null)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the paint information stored in this span, creating it when requested.
	 */
	final ShadingStyleContext getOrCreatePaintInfo(boolean create)
	{
		if (paintInfo == null && create)
			paintInfo = new ShadingStyleContext(this);
		return paintInfo;
	}	
	
	final boolean isInFrame()
	{
		StoryEntity story = (StoryEntity)findAncestor(1024);
		return (story != null && story.isInRangeOf(this));
	}	
	
	/**
	* Returns true when the shape node is an office math object that was neither converted nor
	* built (processed) from an equation field.
	*/
	final boolean isInlineMath()
	{
		if (nodeWrapper.getNode().getNodeType() != NodeType.OFFICE_MATH)
			return false;

		OfficeMath shape = (OfficeMath)nodeWrapper.getNode();
		return (!shape.isConverted() && !shape.isProcessed());
	}	
	
	/**
	 * Reference to the contained ShapeMetrics node.
	 */
	private ShapeMetrics nodeWrapper;

	/**
	 * Reference to the parent shape span.
	 */
	private ShapeEntity parent;

	/**
	 * Reference to the child shape span.
	 */
	private ShapeEntity child;

	private Drawable cachedBox;

	/**
	 * Stores pre-calculated paint information.
	 */
	private ShadingStyleContext paintInfo;	

	/**
	 * Stores the StoryRange for this node.
	 */
	private StoryRange pathFormat;

	/**
	 * -1 until a z-order is assigned.
	 */
	private int zOrderIndex = -1;

	@Override
	public int getZOrder_IShape() throws Exception
	{
		return getZOrderSource().getZOrder_IShape();
	}

	// Uses the node itself when it provides a z-order, otherwise a shared default.
	private ZOrderable getZOrderSource()
	{
		// The node itself is used when it implements ZOrderable. Otherwise one shared default
		// instance serves all spans.
		if (nodeWrapper.getNode() instanceof ZOrderable)
			return (ZOrderable)nodeWrapper.getNode();
		return defaultZOrder;
	}

	private static DefaultZOrder defaultZOrder = new DefaultZOrder();
}
