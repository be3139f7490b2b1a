/*
 * Wraps one drawing source as a region whose bounds come from that source, keeping its value node
 * and an optional list of child drawables. Z-order, locking and inline checks read the drawing's
 * node or its owner element. Image metrics are computed on first use and then cached.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ValueNode;

import java.util.ArrayList;

// Represents the shape belonging to a drawing element.
class DrawingShape extends DrawingRegion implements ZOrderable
{
    /** The contained drawing object. */
    private ShapeRunConverter drawing;
    
    /** A cached value only if needed. */
    private ShapeMetrics imageInfo;
    
    /** The child drawables. */
    private ArrayList<Drawable> children;

    private ValueNode shape;

    DrawingShape(ShapeRunConverter drawingSource, ValueNode shape, Drawable group) throws Exception
    {
        super(drawingSource.getBounds(), group);
        
        this.shape = shape;
        this.drawing = drawingSource;
        
        this.hasValue = drawingSource.needsLayoutAdjustment();
    }
    
    /**
     * False for any node that is not a ShapeBase.
     */
    final boolean isLocked() { return drawing.getNode() instanceof ShapeBase && ((ShapeBase) drawing.getNode()).getAnchorLocked(); }
    
    @Override
    public int getZOrder_IShape() throws Exception { return getOwnerPart().getZOrder_IShape(); }
    
    /**
     * Only a negative z-order counts as behind text.
     */
    final boolean isBehindText() throws Exception { return (getZOrder_IShape() < 0); }
    
    final ValueNode getShape() { return shape; }
    
    final boolean isInlineImage() throws Exception
    { 
        // Because of short-circuit order, image metrics are computed only when the z-order is
        // exactly 0.
        return (getZOrder_IShape() == 0) && getImageInfo().isImage() && !ShapeLayoutUtil.isFloating(drawing.getNode());
    }
    
    final ShapeMetrics getImageInfo() throws Exception
    {
        // A null from forNode is not cached, so the lookup repeats on the next call.
        if (imageInfo == null) 
        {
            imageInfo = ShapeMetrics.forNode(drawing.getNode());
        }
        
        return imageInfo;
    }

    final ShapeEntity getOwnerPart() { return NodeUtils.cast(drawing.getElement(), ShapeEntity.class); }
    
    final ShapeRunConverter getDrawing() { return drawing; }
    
    final ArrayList<Drawable> getChildren() { return children; }
    final void setChildren(ArrayList<Drawable> children) { this.children = children; }
}
