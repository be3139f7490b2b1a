/*
 * Wraps a shape run and its value node as a styled record that can be ordered by z-order. It
 * classifies the shape as embedded, behind text or a background picture, and builds picture
 * details from the shape's node on first request, then caches them.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;
import tika.words.internal.ValueNode;

import java.util.ArrayList;

class DrawingShape extends StyleRecord implements ZOrderable
{
    private ValueNode shapeInfo;
    private ShapeWrapper4 pictureInfo;
    private ArrayList<Glyph2> childShapes;

    private ShapeRun shapeNode;

    DrawingShape(ShapeRun shapeNode, ValueNode info,Glyph2 pare) throws Exception{
        super(shapeNode.getBounds4(),pare);
        this.shapeInfo = info;
        this.shapeNode = shapeNode;
        this.styleSet = shapeNode.needsSpecialPosition();
    }

    final boolean isEmbedded()
    {
        return this.shapeNode.shape.getAnchorInfo().isEmbedded();
    }
    
    @Override
    public int getZOrder_IShape()
    {
        return this.shapeNode.getShapeBase().getPlacement().getZOrder();
    }

    final boolean isBehindText()
    {
        // Any negative z-order counts as behind the text.
        if (this.getZOrder_IShape() < 0)
        {
            return true;
        }
        return false;
    }
    /**
     * A background picture needs a z-order of exactly 0, image content and a shape that is not
     * nested; the first check that fails returns false.
     */
    final  boolean isBackgroundPicture() throws Exception{
        if (this.getZOrder_IShape() != 0)
        {
            return false;
        }
        if (!this.getPictureInfo().isImage())
        {
            return false;
        }
        if (!NodeUtils.isNested(this.shapeNode.shape))
        {
            return true;
        }
        return false;
    }


    final ValueNode getShapeInfo() {
        return shapeInfo;
    }

    final ShapeWrapper4 getPictureInfo() throws Exception
    {
        // Created once and reused. If create throws, the field stays null and the next call tries
        // again.
        if (this.pictureInfo == null)
        {
            this.pictureInfo = ShapeWrapper4.create(this.shapeNode.getNode());
        }
        return this.pictureInfo;
    }

    final ShapeEntity getChartSpace(){
        return CollectionUtil.castOrNull(shapeNode.getShapeBase(),ShapeEntity.class);
    }

    final ShapeRun getShapeNode() {
        return shapeNode;
    }

    /**
     * Stays null until setChildShapes is called. The list itself is returned, so callers share it.
     */
    final ArrayList<Glyph2> getChildShapes() {
        return childShapes;
    }
    final void setChildShapes(ArrayList<Glyph2> childShapes) {
        this.childShapes = childShapes;
    }
}
