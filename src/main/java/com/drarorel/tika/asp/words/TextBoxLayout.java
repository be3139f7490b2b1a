/*
 * Measures and lays out the content of a text box, or a chain of linked boxes, for the layout
 * engine. The constructor maps every text box of the shape to its entity. measure looks the box
 * up, swaps this layout's settings onto the story range, feeds it measured sizes, records the used
 * width and the content height, and returns a five-element state array. finishLayout must then
 * receive that same array: it checks it, applies the final size, shading and position, and
 * realigns lines and boxes when the width changed under wrap mode 2.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.HashMap;

final class TextBoxLayout implements TextBoxRenderer{
    private static float maxValue;
    private static float unitScale;
    /**
     * maxValue is half the int range divided by 1000, the same scale as the /1000f conversions
     * below, about 1073741.8; unitScale is the smallest width handed out, 0.001.
     */
    static
    {
        maxValue = Integer.MAX_VALUE / 2 / 1000f;
        unitScale = 1f / 1000;
    }
    
	public TextBoxLayout(ShapeEntity shapeBox)
	{
		if (shapeBox.getNode().getParentNode() != null)
			shapeBox.getNode().getParentNode().getNodeType();
		
        // Collect all text boxes from the shape box
        ShapeEntity.collectNodes(shapeBox, nodeMap);
        // A box linked in either direction belongs to a chain, which hasContinuation reports.
        this.hasMoreNodes = shapeBox.getNextLinked() != null || shapeBox.getPreviousLinked() != null;		
	}
	
	@Override
	public final void setContext(DocumentLayoutSettings value)
    {
        this.context = value;
    }
	

    @Override
    public final boolean hasContinuation()
    {
        return hasMoreNodes;
    }

    @Override
    public final float getUsedHeight()
    {
        return usedHeight;
    }

    @Override
    public final void setUsedHeight(float value)
    {
        usedHeight = value;
    }

    @Override
    public final void setMeasureEnabled(boolean value)
    {
        measureEnabled = value;
    }

    @Override
    public final float getTextHeight()
    {
        return textHeight;
    }

    @Override
    public final void setTextHeight(float value)
    {
        textHeight = value;
    }

    @Override
    public final Object measure(TextBoxShape textBox)
    {
		// Checked exceptions from the layout calls are rethrown wrapped in RuntimeException, so
		// callers see only unchecked ones.
		try
		{
			ShapeEntity shapeBox;
	
	        if ((shapeBox = NodeUtils.lookup(nodeMap, textBox)) == null)
	            return null;
	
	        ContainerNode cursor = (ContainerNode) shapeBox.findAncestor(19);
	        StoryRange sr = shapeBox.getStoryRange(false);
	        ShapeEntity rootBox = shapeBox.getRoot();
	
	        // When the box has no story range of its own, the root's range is used; if that range
	        // continues elsewhere, the state is packed without measuring anything.
	        if (sr == null && (sr = rootBox.getStoryRange(false)).hasContinuation())
	        	return packState(textBox, shapeBox, sr, shapeBox.getPaintInfo(), cursor);
	        
	        // Measure with the context of this layout, then restore the previous one
	        DocumentLayoutSettings oldContext = sr.getStyleSheetRef();
	        // The story range measures with this layout's settings; the previous settings are put
	        // back after the sizes are computed.
	        sr.setStyleSheetRef(this.context);
	
	        long[] measurements;
	        // A root with a next link means a chain: every linked box from the root is packed for
	        // measuring, and measuring is then switched off, so later calls reuse usedHeight
	        // instead of measuring again.
	        boolean hasChildNode = rootBox.getNextLinked() != null;    
	        if (hasChildNode)
	        {
	            TextBoxShape[] nodes = collectNodes(rootBox);
	            measurements = LayoutUtil.packAll(nodes);
	            this.measureEnabled = false;
	        }
	        else
	        {
	            // A single box gets one packed size: its measured width, with maxValue as the
	            // height so the height is no real limit.
	            measurements = new long[]{FloatUtil.packFloats(measureWidth(cursor, textBox), maxValue)};
	        }
	
	        sr.updateFromLongs(measurements);
	        // Both values are taken from the paint info after the range was updated with the new
	        // sizes, and before the old settings are restored.
	        computeUsedHeight(shapeBox.getPaintInfo());
	        computeSpan(shapeBox.getPaintInfo());
	        sr.setStyleSheetRef(oldContext);
	        
	        return packState(textBox, shapeBox, sr, shapeBox.getPaintInfo(), cursor);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
    }
    
    /**
     * Realigns cells and boxes of the content after its width has changed.
     */
    private static void alignContent(ShadingStyleContext ss) throws Exception
    {
        // Walks only the direct children of the content; each line or box is compared with its
        // target alignment, 2 for right-to-left or compound parts, otherwise 0.
        DocumentPart cur = ss.getFirstChild();
        while (cur != null)
        {
            int align = 0;
            switch (cur.getPartType())
            {
                case 32:
                {
                    LineNode cell = (LineNode) cur;
                    align = cell.isRightToLeft() ? 2 : 0;
                    // A line whose alignment differs gets new left and width values from its
                    // margins within the content width and is laid out again.
                    if (LayoutAdjuster.getAlignment2(cell) != align)
                    {
						cell.setLeft(MarginCalculator.computeLeftMargin(cell));
						cell.setWidth(MarginCalculator.computeRightMargin(cell, ss.getWidth(), cell.getLeft()));
                        LayoutAdjuster.layout(cell);
                        break;
                    }
                    break;
                }
                case 8:
                {
                    BoxLayout box = (BoxLayout) cur;
                    // The first box of a track also resets its column's bounds to the space
                    // between the content's left and right margins.
                    if (box.isFirstChildOfTrack())
                        ((Column)((RowBox)box.getOwner()).getOwner()).setBounds(ss.getLeftMargin(), ss.getWidth() - ss.getRightMargin());
                    align = box.isCompound() ? 2 : 0;
                    if (((RowBox)box.getOwner()).getProperties().getAlignment() != align)
                    {
                       box.setLeft(LayoutUtil.computeLeftOffset(box));
                    }
                    break;
                }
                default:
                    break;
            }
            cur = cur.getNextSibling();
        }
    }

    @Override
    public final DrawCanvas finishLayout(Object opaque, long contentSize, float scaleToContentHeight, Shading shadingInfo) throws Exception
    {
        validateOpaque(opaque);

        ShadingStyleContext content = unpackContent(opaque);
        content.setShading(shadingInfo);

        TextBoxShape node = unpackNode(opaque);
        // Taken before the width is overwritten below, since afterwards the two widths would
        // always match; realignment is needed only when the rounded new width differs and the wrap
        // mode is 2.
        boolean needsFix = content.getWidth() != NodeUtils.roundToInt(Float.intBitsToFloat((int) contentSize)) && node.getTextBoxWrapMode_ITextBox() == 2;

        // contentSize holds the width as float bits in its low 32 bits and the height read by
        // unpackY; both are rounded to int before being stored.
        float width = Float.intBitsToFloat((int) contentSize);
        content.setWidth(NodeUtils.roundToInt(width));

        float height = FloatUtil.unpackY(contentSize);
        content.setHeight(NodeUtils.roundToInt(height));

        content.setPosition(NodeUtils.roundToInt(scaleToContentHeight));
        if (needsFix)
			alignContent(content);

        return (DrawCanvas) content.getAps();
    }

	@Override
	public final boolean containsNode(TextBoxShape node)
	{
		return nodeMap.containsKey(node);
	}	
	
	private static TextBoxShape[] collectNodes(ShapeEntity last)
	{
		// Follows next links from the given box to the end of the chain, so passing the root
		// yields the boxes in chain order.
		ArrayList<Object> result = new ArrayList<Object>();
		
		while (last != null)
		{
			NodeUtils.add(result, last.getNode());
			last = last.getNextLinked();
		}
		
		TextBoxShape[] array = new TextBoxShape[result.size()];
		for (int i = 0; i < result.size(); i++)
			array[i] = (TextBoxShape) result.get(i);
		
		return array;
	}
	
    /**
     * Measures the width available to the content of a text box.
     */
    private float measureWidth(ContainerNode cursor, TextBoxShape node) throws Exception
    {
        // With measuring off, the last used width, set by measure or setUsedHeight, stands in for
        // a new measurement.
        if (!measureEnabled)
            return usedHeight;

        float span = measureSpan(cursor, node.hasVerticalTextFlow_ITextBox());
        span -= node.getHorizontalMargins_ITextBox();

        // A span of zero or less marks the box collapsed and returns unitScale; e.g. a span of 0.5
        // minus margins of 0.8 gives -0.3, so 0.001 is returned and computeSpan later reports a
        // height of zero.
        collapsed = (span <= 0);
        return collapsed ? unitScale : span;
    }
    
    /**
     * Measures the span available to a text box.
     */
    private static float measureSpan(ContainerNode container, boolean vertical) throws Exception
    {
        int offset;
        // Vertical text runs down the page, so its span is the section's page height less the top
        // and bottom margins; e.g. 792000 minus 72000 and 72000 gives 648000, which the division
        // returns as 648.
        if (vertical)
        {
        	StoryBase base = (StoryBase) container.getOwner().findAncestor(2);
        	if (base.getStoryType() != 1)
				base = (SectionStory) ((ParagraphEntity)container.findAncestor(1)).getOwner();

        	SectionStory parent = (SectionStory) base;
        	LayoutSectionFormat props = parent.getSectionProps();
            offset = props.getPageHeight() - props.getTopMargin() - props.getBottomMargin();
        }
        else if (isAnchored(container))
			offset = getElementWidth(container);
        else
			offset = getElementWidth((ContainerNode) container.findAncestor(3));

        return offset / 1000f;
    }
	
    private static int getElementWidth(ContainerNode container) throws Exception
    {
        int offset;
        // For a container of part type 2 the width comes from its section's column offset base;
        // any other container reports its own width.
        if (container.getPartType() == 2)
        {
        	ContainerEntity parent = (ContainerEntity) container;
        	LayoutSectionFormat sectProps = ((SectionStory) parent.getOwner()).getSectionProps();
            offset = sectProps.getColumnOffsetBase();
        }
        else offset = container.getWidth();

        return offset;
    }

    private static boolean isAnchored(ContainerNode container)
    {
        // Any container other than part type 16 counts as anchored; a part of type 16 counts only
        // when its column's layout is not wrapped.
        if (container.getPartType() != 16) return true;
        ElementNode single = (ElementNode) container;
        TableCellBox cell = (TableCellBox) single.getOwner();
        return !((Column)((RowBox)cell.getOwner()).getOwner()).getLayoutInfo().isWrapped();
    }	

    /**
     * Computes the width (assuming horizontal orientation) used by the content of a text box.
     */
    private void computeUsedHeight(ShadingStyleContext sg) throws Exception
    {
        if (!measureEnabled)
			return;
        
        int width = sg.getWidth();
        int high = Integer.MIN_VALUE;
        int result;

        // The loop stops as soon as one part reaches the full content width, since no wider result
        // can count after the clamp below.
        for (DocumentPart child = sg.getFirstChild(); child != null && high < width; child = child.getNextSibling())
        {
            switch (child.getPartType())
            {
                case 8:
                    BoxLayout box = (BoxLayout)child;
                    result = box.getWidth();    
                    // Outside legacy layout the row ends at its last cell's right margin (as
                    // FloatLayoutItem measures rows); legacy layout measures from the first cell.
                    if (!child.getSettings().isLegacy())
                    {
                        // Outside legacy layout the row's right edge is the next cell after its
                        // tail, less that cell's right margin, plus the column's left edge.
                        TableCellBox cell2 = (TableCellBox) ((TableCellBox)((RowBox)box.getOwner()).getTail()).getNext();
                        result = result - ((LayoutCellFormat) cell2.getFrameProps()).getRightMargin();
                        result = result + ((Column)((RowBox)box.getOwner()).getOwner()).getLayoutInfo().getLeftEdge();
                    }
                    else
                    {
                        ElementNode single = (ElementNode) box.getFirstChild();
                        result = result - single.getLeft();
                    }
                    break;
                case 32:
                    LineNode cell = (LineNode)child;
                    
                    boolean isTab = NodeKinds.isTabKind(((LineNode) child).findLastSpan(true, true).getNodeKind());
                    // A line that does not end in a tab kind counts as using the full width.
                    if (!isTab)
                    {
                        result = width;
                        break;
                    }

                    result = cell.getLeft() + LineNode.getCellPadding(cell);     
                    // A negative left offset is cancelled, so only the padding remains; e.g. left
                    // -500 with padding 200 gives -300, then 200.
                    result -= Math.min(0, cell.getLeft());
                    sg.getLeftMargin();
                    result += Math.max(0, ((LineBoxNode)cell.getOwner()).getRightEdge());
                    break;
                default:
                    throw new IllegalStateException("Unexpected content part type in a text box.");
            }
            high = Math.max(high, result);
        }

        // Limit the result to the content width.
        high = Math.min(high, width);
        // The clamp keeps the result within the content width; e.g. a width of 100000 with parts
        // of 40000 and 60000 gives 60000, stored as 60.0.
        this.usedHeight = high / 1000f;
	}
	
    /**
     * Computes the extent of the content from its topmost to its bottommost part.
     */
    private void computeSpan(ShadingStyleContext sg) throws Exception
    {
        int alpha = Integer.MAX_VALUE;
        int omega = Integer.MIN_VALUE;

        // The height runs from the highest top to the lowest bottom of the direct children; e.g.
        // tops 0 and 12000 with heights 12000 and 6000 give 18000, or 18.0.
        for (DocumentPart child = sg.getFirstChild(); child != null; child = child.getNextSibling())
        {
             alpha = Math.min(alpha, child.getTop());
             omega = Math.max(omega, child.getTop() + child.getHeight());
        }	

        int span = omega - alpha;
        float result = span / 1000f;
        // A collapsed measurement reports height zero and clears the flag so the next measure
        // starts fresh.
        if (collapsed)
        {
        	result = 0f;
            collapsed = false;
        }
        this.textHeight = Math.abs(result);
    }
    
    private static void validateOpaque(Object obj)
    {
        if (!(obj instanceof Object[]))
			throw new IllegalArgumentException("Invalid object\r\nParameter name: opaque");

        Object[] array = (Object[]) obj;
        // The array must hold exactly the five values in the order packState writes them;
        // unpackNode and unpackContent read slots 0 and 3 by position.
        if (array.length != 5 ||
            !(array[0] instanceof TextBoxShape) ||
            !(array[1] instanceof ShapeEntity) ||
            !(array[2] instanceof StoryRange) ||
            !(array[3] instanceof ShadingStyleContext) ||
            !(array[4] instanceof ContainerNode))
			{
				throw new IllegalArgumentException("Invalid object\r\nParameter name: opaque");
			}
    }   

    private static Object packState(TextBoxShape node, ShapeEntity shapeBox, StoryRange range, ShadingStyleContext sg, ContainerNode cursor)
    {
    	shapeBox.getOrCreatePaintInfo(false);
    	shapeBox.getRoot().getStoryRange(false);
    	    
    	return new Object[]
        {
            node,
            shapeBox,
            range,
            sg,
            cursor
        };
    }
    
    private static TextBoxShape unpackNode(Object obj)
    {
    	return (TextBoxShape) ((Object[]) obj)[0];
    }
    
    private static ShadingStyleContext unpackContent(Object obj)
    {
    	return (ShadingStyleContext) ((Object[]) obj)[3];
    }
    
    /**
     * Replaced through setContext and lent to the story range only while measure runs.
     */
    private DocumentLayoutSettings context = new DocumentLayoutSettings();
    
    /// <summary>
    /// The measured height of the content.
    /// </summary>
    private float textHeight;
    
    /// <summary>
    /// The measured used width in points.
    /// </summary>
    private float usedHeight;
    
    /// <summary>
    /// Whether measuring the text width is enabled.
    /// </summary>
    private boolean measureEnabled;
    
    /// <summary>
    /// A collection of all nodes.
    /// </summary>
    private HashMap<TextBoxShape, ShapeEntity> nodeMap = new HashMap<TextBoxShape, ShapeEntity>();
    
    /// <summary>
    /// Indicates there are more nodes.
    /// </summary>
    private boolean hasMoreNodes;
    
    /**
     * Set by measureWidth when no width is left, and read and cleared by computeSpan in the same
     * measure call.
     */
    private boolean collapsed;	
}
