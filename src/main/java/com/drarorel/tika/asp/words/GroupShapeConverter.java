/*
 * Walks a drawable and builds a DrawCanvas tree of outlines from it. Paragraph canvases become
 * emptied copies nested in their parent, and tables and rows become stroked rectangles. shapeStack
 * holds the canvas currently being filled. The root canvas is pushed in the constructor and
 * returned by convertDrawable. Every stroke uses the given width, and its color depends on the
 * wrapped flag.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.ValueNode3;

final class GroupShapeConverter extends ImageUtil {
    private ObjectStack<DrawCanvas> shapeStack = new ObjectStack<>();
    private float width;
    private boolean wrapped;

    private GroupShapeConverter(float width, boolean wrapped) {
        this.shapeStack.push(new DrawCanvas());
        this.width = width;
        this.wrapped = wrapped;
    }

    /**
     * The top of the stack is the root canvas once every visitParagraph has been matched by
     * leaveParagraph.
     */
    public static DrawCanvas convertDrawable(Drawable drawable, float width, boolean wrapped) throws Exception {
        GroupShapeConverter converter = new GroupShapeConverter(width, wrapped);
        drawable.accept(converter);
        return converter.peekTarget();
    }

    @Override
    public final void visitParagraph(DrawCanvas paragraph) {
        // The copy keeps the paragraph's own properties, such as its clip. Clearing it means only
        // outlines added during the walk end up inside.
        DrawCanvas groupShape = (DrawCanvas)paragraph.copy();
        groupShape.clear();
        this.pushShape(groupShape);
    }

    @Override
    public final void leaveParagraph(DrawCanvas paragraph) {
        this.popShape();
    }

    @Override
    public final void visitTable(ShapeNode table) {
        ShapeNode rectangle = (ShapeNode)table.copy();
        // A table's rectangle is filled black only when the copied node already had a fill. Rows
        // are always filled.
        boolean endRadius = rectangle.getFill() != null;
        this.addShapeNode(rectangle, endRadius, 0);
    }

    @Override
    public final void visitRow(ImageCanvasSource row) {
        ShapeNode rectangle = ShapeNode.ofRectangle(row.getBounds());
        boolean linewidth = true;
        this.addShapeNode(rectangle, linewidth, 0);
    }

    private void addShapeNode(ShapeNode groupShape, boolean endRadius, int index) {
        if(endRadius) {
            groupShape.setFill(new ValueNode3(Color2.BLACK));
        }

        // Wrapped output strokes with Color2(30, BLACK) and unwrapped output with Color2.EMPTY.
        // Stroke width comes from the constructor, and dash cap 2 is always set.
        Color2 color = this.wrapped?new Color2(30, Color2.BLACK):Color2.EMPTY;
        groupShape.setStroke(new StrokeStyle(color, this.width));
        groupShape.getStroke().setDashCap(2);
        this.peekTarget().insertAt(index, groupShape);
    }

    private void pushShape(DrawCanvas groupShape) {
        // Inserting at index 0 puts each new canvas ahead of the ones added earlier to the same
        // parent.
        this.peekTarget().insertAt(0, groupShape);
        this.shapeStack.push(groupShape);
    }

    // Drops an empty group; otherwise outlines its clip at the group's position.
    private void popShape() {
        DrawCanvas groupShape = this.shapeStack.pop();
        // The index is read before any change, so a clip outline is inserted exactly where the
        // group sits, ahead of it.
        int index = this.peekTarget().indexOf(groupShape);
        if(groupShape.getCount() == 0) {
            this.peekTarget().removeAt(index);
        } else if(groupShape.getClip() != null) {
            this.addShapeNode(new ShapeNode(groupShape.getClip().copy()), false, index);
        }

    }

    private DrawCanvas peekTarget() {
        return this.shapeStack.peek();
    }
}
