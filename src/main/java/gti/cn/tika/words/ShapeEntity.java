/*
 * Represents a shape-like node as a span of length one, reached through a ShapeWrapper4 that is
 * built from the node and given this entity as its context. Height, width and line offsets come
 * from the wrapper's point sizes and the run's floater properties, with extra terms for horizontal
 * rules and math frames. Entities form a prev/next chain, which copyLinks rebuilds when runs are
 * copied, while getNextPart2 clones one entity. Layout, outline and frame objects are created
 * lazily and kept in fields.
 */
package gti.cn.tika.words;

import java.util.Map;

class ShapeEntity extends SpanEntity
	 implements TextSource, ZOrderable
{
	private ShapeWrapper4 nodeWrapper;
	
	ShapeEntity(Node node) throws Exception
	{
		nodeWrapper = ShapeWrapper4.create(node);
		nodeWrapper.setContext(this);
	}
	
	@Override
	final int getLength()
	{
		return 1;
	}
	
	@Override
	final int getHeight() throws Exception
	{
		ShapeProperties props = getRunProps();
		FloaterProperties floater = props.getFloaterProperties();
		// Wrap type 0 is treated as inline and uses the base height; any other wrap type uses
		// leading plus trailing edge.
		boolean inline = 
		 floater.getWrapType() == 0;
		if(inline)		
		return super.getHeight();
		else return getLeadingEdge() + 
		getTrailingEdge();
	}
	
	@Override
	final int getHeightValue() throws Exception
	{
		float result = 
		 (float)nodeWrapper.getHeight();
		return
		 tika.words.internal.CollectionUtil.fromPoints(result);
	}
	
	@Override
	final int getWidth3() throws Exception
	{
		ShapeProperties props =  
		 getRunProps();
		
		boolean test =
		 props.isHorizontalRule();
		
		// A horizontal rule takes its container's full width instead of the wrapper's own width in
		// points.
		if(test)
		{		
		FloaterProperties floater = 
		 props.getFloaterProperties();
		 int wrapType =
		 floater.getWrapType();
		 return getContainer().getWidth();
		}
		else
		return 
		tika.words.internal.CollectionUtil.fromPoints(
		(float)nodeWrapper.getWidth());
	}
	
	@Override
	final int getLineOffset() throws Exception
	{
		int metrics =
		 super.getLineOffset();
		 
		return metrics +
		 getRuleAdjustment();
	
	}
	
	@Override
	final int getLeadingWidth() throws Exception
	{
		// A hidden shape has no leading width, and a first-in-line shape uses font metrics.
		// Otherwise, with a height value of 1000, a rule offset of 2500 and an adjustment of 300,
		// the result is 3200.
		if(isHidden())
		{
			return 0;		
		}
		else if(isFirstInLine())
		{			
			return NodeUtils.measureLeading(getContext().getFont().getMetrics());
		}
		else
		{		
			int width = 
			getHeightValue();
		
			int measure =
			getRuleOffset();
			
			int indent =
			getRuleAdjustment();
				
			return width + measure - indent; 
		}
		
	}
	
	@Override
	final int getTrailingWidth() throws Exception
	{
		if(isHidden())
		{
			return 0;
		}
		else 
		{
			// For a horizontal rule with no math adjustment this is 2500 + 0.
			int val = 
			 getRuleOffset() + 
			 getRuleAdjustment();
			return val;
		}	
	}
	
	@Override
	protected final boolean getNoSpaceRaiseLower()
	{
		return false;
	}
	
	@Override
	protected final boolean isNotFirst()
	{
		ShapeProperties props = getRunProps();
		// True only for a horizontal rule inside a table cell.
		if(props.isHorizontalRule())
		{
			if(getProperties().isInCell())
			{
				return true;
			}
		}
		return false;
	}


	
	@Override
	final int getLinkOffset()
	{
		return 5;
	}
	
	@Override
	final int getTypeCode()
	{
		return 25604;
	}
	
	@Override
	final boolean isFirstInLine() throws Exception
	{
		return 5121 == getTextCode();		
	}
	
	private int getRuleAdjustment() throws Exception
	{
		// Applies only when the wrapper is a MathFrame and the paragraph format does not float.
		// With a vertical offset of 2pt and a font ascent of 10pt, 7pt is converted and subtracted
		// from the height value.
		MathFrame fr = (MathFrame) tika.words.internal.CollectionUtil.safeCast(
				nodeWrapper, MathFrame.class);
			if(fr != null &&
					!((CellProperties)getParagraph().getFormat()).getFloaterProperties().isFloating())
		{	
		MathFormatter frm = fr.getFormatter();
			
		float val = frm.getVerticalOffset();
		 
		 float ab = 
				 getContext().getFont().getAscentPoints() / 2.0F;
			
		return getHeightValue() -
		 tika.words.internal.CollectionUtil.fromPoints(val + ab); 
		
		}
		else return 0;
	
	}
	
	private ListCursor outline;
	@Override
	final ListCursor getOutline(boolean cre)
	{		
		ShapeEntity prev = this;
		if(cre)prev = this.prev;
		
		// Passing false never creates the outline, so it returns null until some caller passes
		// true.
		if(outline == null && cre)
		{
			outline = new ListCursor(this);
		}
		return outline;
		
	}

	@Override
	final SpanEntity getNextPart2() throws Exception
	{
		// The clone gets a fresh wrapper for the same node; any outline is reattached to the
		// clone, and copyTo runs last.
		ShapeEntity space = 
		 new ShapeEntity(nodeWrapper.getNode());
		space.setAlignment(
		 getAlignment3());
		space.zOrder = zOrder;
		space.setParentNode(getParentNode());
		
		if(outline != null)
		{			
			space.outline = 
			 outline.attachTo(space);
		}
		
		copyTo(space);
		return space;
	}
	
	@Override
	final void copyLinks(
			Map<SpanEntity, SpanEntity> runs, 
			SpanEntity original) 
	{
		super.copyLinks(runs, original);
		
		ShapeEntity source =
		 (ShapeEntity)original;
		 
		// Each copy links forward to the copy of its source's successor and sets that successor's
		// prev, provided the runs map holds a ShapeEntity for it.
		if(null != source.next)
		{
			ShapeEntity mapped = 
			tika.words.internal.CollectionUtil.safeCast(
			 tika.words.internal.CollectionUtil.getValue(runs, source.next),
			 ShapeEntity.class);
			if(mapped != null)
			{
				this.next = mapped;
				mapped.prev = this;
			}
		}
	}
	
	@Override
	final long getTranslatedOffset() throws Exception
	{	
		ShapeProperties drawingRunProps =
		 getRunProps();
		 
		// A floating shape takes the packed offset of the Drawing found for it, or 0 when there is
		// none.
		if(drawingRunProps.getFloaterProperties().isFloating())
		{
			Drawing drawing =
			 Drawing.find(this);
			 
			if(drawing ==  null)
			{
				return 0;
			}
			else
			{
				return drawing.getPackedOffset();			
			}
		}	
		else return super.getTranslatedOffset();
	}
	
	@Override
	final tika.words.internal.Glyph2 getAps() throws Exception
	{
		// The layout is built only once; later calls return the cached glyph.
		if(layoutCache == null)
		{
			ShapeRun elements = 
					new ShapeRun(this);
		
			layoutCache = buildLayout(elements);
		}
		
		return layoutCache;	
		
	}

	@Override
	final void setAps(tika.words.internal.Glyph2 glyph)
	{
		// Only a null glyph has an effect: it releases the frame box if one exists and never
		// creates one.
		if(glyph == null)
		{
			ParaCursor aps = 
			frameBox(false);
			if(aps != null)
			{
			releaseFrame(aps);
			}			
		}
	}
	
	
	private tika.words.internal.Glyph2 layoutCache;
	
	final long getPositionOffset(ParagraphEntity para) throws Exception
	{
		// Returns 0 unless the parent is anchored and the outermost part-type-8 ancestor has a
		// relative holder. Otherwise the low 32 bits of the paragraph origin give the first value
		// and the high bits the second, each divided by 1000. For example, low 3000 and high 5000
		// with both flags set pack 3.0 and 5.0.
		if(para == findSection())
		{
			return 0;
		}
		else
		{
			
		
		Item parent = 
			getParentNode();
					 
		if(!parent.isAnchored())
		return 0;
		
		Container shape =
			 findShapeParent(this);
		
		if(shape == null)
		return 0;
		
		ElementHolder bar = 
			(ElementHolder)shape.getHolder();
		
		if(!bar.isRelative())
		return 0;

		else
		{
			int anchors = 
			getRunProps().getFloaterProperties().getRelativeHorizontal();
			
			int flank = 
			getRunProps().getFloaterProperties().getRelativeVertical();
			
			boolean backup = 
			isInlineAnchored() || anchors == 2;
			
			boolean clamp = 
			isInlineAnchored() || flank == 3 ||
					flank == 2;
			
			
			float west, east;
			
			if(backup)
			{
				long nw = para.getOrigin();
				west = (int)nw;
			}
			else west = 0;

			if(clamp)
			{
				long ne = para.getOrigin();
				east = (int)(ne >> 32);
			}
			else east = 0;
			
			east /= 1000f;
			west /= 1000f;
			
			return
			 tika.words.internal.PackedPoint.packFloats(
			 (float)west,
			 (float)east);		
		}
			
		}
	}
	
	
	private tika.words.internal.Glyph2 buildLayout(ShapeRun glyph) throws Exception
	{
		// Renders the ShapeRun through a LineRenderer into a box backed by a new ValueNode, which
		// is returned as the glyph.
		tika.words.internal.ValueNode node = new tika.words.internal.ValueNode(0);
		
		underlineColor box = NodeUtils.createBox(this, node);	
		LineRenderer tx = 
		new LineRenderer(box, 
				new NoOpListener2(), 
				glyph.getNode().getDocument().getLayoutSettings(), false);
		
		tx.renderField(glyph);	
	return
		 node;
	}
	
	// returns the outermost ancestor of part type 8
	private static Container findShapeParent(Cursor head)
	{
	int partType = 8;
	Cursor zc = head;
	Container shape = null;
	
	// Each match is recorded and the search resumes from its container, so the last match, the
	// outermost one, wins; the result is null when nothing matches.
	while(zc != null && null !=
			 (zc = zc.findAncestorOfType(partType)))
	{
		shape = (Container)zc;
		zc = zc.getContainer();
	}
	
	return shape;
	}

	
	@Override
	final boolean isHorizontalRule()
	{
		return getRunProps().isHorizontalRule();
	}
	
	@Override
	final boolean isWrapped()
	{
		ShapeProperties props = getRunProps();
		FloaterProperties wrap =
		 props.getFloaterProperties();
		boolean complex = true;
		// Wrap types 1, 2, 4 and 5 count as wrapped; all other types do not.
		switch(wrap.getWrapType())
		{
		case 1:
		case 2:
		case 4:
		case 5:
		return complex;
		default: 
			break;
		}
		return false;
	}
	
	final boolean isInlineAnchored()
	{
	ShapeProperties props = 
	 getRunProps();
	FloaterProperties wrap = 
	 props.getFloaterProperties();
	 // Assumes the container is a BorderBox inside a BranchNode; other types make these casts
	 // throw.
	 BorderBox group =
	  (BorderBox)getContainer();
	 BranchNode temp =
	  (BranchNode)group.getContainer();
	 boolean art = true;
	 
	 if(temp.getPartType() ==
	  16)
	 {
		 if(props.hasAnchorLock()  ||
		 wrap.getRelativeHorizontal() ==
		 3 || wrap.getRelativeVertical() ==
		 3 ||
		 getProperties().isInCell())
		 {
			 return art;
		 }
	 }
	return false;
	}

	
	
	final Node getNode()
	{
		return 
			nodeWrapper.getNode();	
	}
	
	final ShapeEntity getPrev()
	{
		return prev;
	}
	
	final void setPrev(ShapeEntity entity)
	{
		prev = entity;
	}
	
	final ShapeEntity getNext()
	{
		return next;
	}
	
	final void setNext(ShapeEntity entity)
	{
		next = entity;
	
	}
	
	final ShapeEntity getFirstInChain()
	{
		ShapeEntity storyBox = this;
		// Follows prev links back to the head of the chain, so the chain must not form a cycle.
		while(storyBox.prev != null)
		{
			storyBox = storyBox.prev;
		}
		return storyBox;
	}
	
	@Override
	final void remove() throws Exception
	{
		super.remove();	
	}

	@Override
	public final String getHyperlink()
	{
		return nodeWrapper.getHRef();	
	}

	@Override
	public final String getAltText()
	{
		return nodeWrapper.getDescription();
	}
	



	final ShapeWrapper4 getWrapper()
	{
		return nodeWrapper;
	}

	
	final ParaCursor getFrame()
	{
	return frameBox(true);
	}
	
	final void clearFrame(ParaCursor zc)
	{
		frame = null;
	}
	
	private boolean hasShapeContent()
	{
	Shape shape = 	(Shape) 	
			tika.words.internal.CollectionUtil.safeCast(nodeWrapper.getNode(), Shape.class);
	if(shape == null)return false; 	
	// Only Shape nodes qualify; such a node has content when the wrapper has children or the
	// entity is part of a chain.
	boolean semantic = 
	 nodeWrapper.hasChildNodes() || 
	 prev != null || 
	 next != null;
	if(semantic && shape.getMarkupLanguage() == 0)
	{
		shape.getLeftOffset();
	}
	return semantic;
	}
	
	final boolean isDisplayable()
	{
	if(!hasShapeContent() &&
		!hasRenderableChild(this, null))
	{
		return false;
	}
	else
	{
		return true;
	}
	}
	
	
	private int getRuleOffset()
	{
		ShapeProperties properties = getRunProps();
		if(properties.isHorizontalRule())
		{
			return 2500;
		}
		else return 0;
		
		
	}
	
	static boolean hasRenderableChild(ShapeEntity entity,
			Map<TextBoxProperties, ShapeEntity> linkHash)
	{
		// Outside node type 17, an entity counts when it is chained back or has children, and it
		// is recorded in linkHash. For type 17, the outline is created only for markup language 0,
		// and its entries are checked recursively. With a null map the first hit returns true;
		// with a map every entry is visited to fill it, and the result is false.
		if(entity.isEmptyFlag())return false;
		if(entity.nodeWrapper.getNode().getNodeType() !=
		 17)
		{
		if(entity.prev != null ||
				entity.nodeWrapper.hasChildNodes())
		{
			if(linkHash != null)tika.words.internal.CollectionUtil.putValue(linkHash, (TextBoxProperties)entity.nodeWrapper.getNode(), entity);
			return true;
		}	
		else return false;			
		}
		
		boolean cookie = false;
		ShapeBase base = 
		 (ShapeBase)tika.words.internal.CollectionUtil.safeCast(
		 entity.nodeWrapper.getNode(), ShapeBase.class);
		if(base != null)
		{
			cookie = base.getMarkupLanguage() == 0;
		}
		
		ListCursor coll = 
		 entity.getOutline(cookie);
		if(coll == null)return false;
		coll.getCursor().reset();
		 
		 while(coll.getCursor().moveNext() && 
		 		!coll.getCursor().isDone())
		 {
			 ShapeEntity score = 
			  (ShapeEntity)coll.getCursor().getCurrent();
			 
			 boolean pinnacle = 
			  hasRenderableChild(score, linkHash);
			  
			 if(pinnacle)
			 {
				 if(linkHash == null)
				 {
					 return true;
				 }								 
			 }					
		 }
	
		return false;
	}

	private ParaCursor frameBox(boolean cre)
	{
		if(frame == null && cre)
		{
			frame = new ParaCursor(this);		
		}		
		return frame;
	}
	
	final boolean hasBorderFlag()
	{
		// True when an ancestor of type 1024 exists and its story contains this entity.
		StoryEntity story = 
				(StoryEntity) this.findAncestorOfType(1024);
		if(story != null && story.contains(this))
		{
			return true; 
		}
		return false;
	}
	
	
	
	
	final boolean isDisplayMath()
	{
		Node root = getNode();
		// Display math means an OfficeMath node, type 35, that is neither dirty nor updated.
		if(root.getNodeType() != 35)return false;
		OfficeMath math = (OfficeMath)getNode();
		return !(math.getMathDirty() ||
		 math.getMathUpdated());	
	}


	/**
	 * Starts at -1 and is copied into clones; getZOrder_IShape does not read it and delegates
	 * instead.
	 */
	private int zOrder = -1;

	@Override
	public int getZOrder_IShape() throws Exception
	{
		return getShapeDelegate().getZOrder_IShape();		
	}
	
	private ZOrderable getShapeDelegate()
	{
	// Uses the node itself when it implements ZOrderable; otherwise uses the one shared static
	// fallback.
	ZOrderable shape = 
	 (nodeWrapper.getNode() instanceof ZOrderable)
	  ? 
	 (ZOrderable)getNode() : fallback;
	
	return shape;
	}
	
	
	private static DefaultZOrderable fallback =
	 new DefaultZOrderable();

	private ParaCursor frame;
	private ShapeEntity prev;
	private ShapeEntity next;


	}
