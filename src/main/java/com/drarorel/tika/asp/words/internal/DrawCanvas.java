/*
 * Groups child drawables and carries a transform, a clip path, a clipped flag, an ImageUtil value,
 * a tag and a visibility flag. The children are managed by the CompositeNode2 methods (append,
 * insertAt, removeAt, clear), which this class wraps for bulk appends and replacements. accept
 * brackets the traversal of the children with two visitor calls. copy takes the children from
 * deepCopy and then gives the copy its own transform, clip and image through their copy methods.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A group of drawables with its own transform, clip and hyperlink; canvases nest to form the
 * drawing tree of a page or a shape. The transform and the clip are null until set.
 */
public class DrawCanvas extends CompositeNode2 implements ScopedNode {
    public DrawCanvas() {
    }

    /**
     * The visitor sees the canvas before and after its children.
     */
    @Override
    public void accept(ImageUtil visitor) throws Exception {
        // The enter call precedes super.accept, which walks the children, and the leave call
        // follows them; swapping them would detach the bracket from the children.
        visitor.visitParagraph(this);
        super.accept(visitor);
        visitor.leaveParagraph(this);
    }

    /**
     * A copy with copies of the children, the transform and the clip; the hyperlink is copied too.
     */
    @Override
    public Drawable copy() {
        // deepCopy is called with true and cast back to DrawCanvas; each non-null transform, clip
        // and image is then replaced with its own copy, so the copy does not hold those objects of
        // this canvas.
        DrawCanvas result = (DrawCanvas) deepCopy(true);
        if (this.transform != null) {
            result.transform = this.transform.copy();
        }
        if (this.clip != null) {
            result.clip = this.clip.copy();
        }
        if (this.image != null) {
            result.image = this.image.copy();
        }
        return result;
    }

    /**
     * Appends the children of the source, in order, after the children of this canvas.
     */
    public final void appendAll(CompositeNode2 source) {
        // Walks the source by index from 0, so the appended nodes keep the source's order.
        for (int i = 0; i < source.getCount(); i++) {
            append(source.getChild(i));
        }
    }

    /**
     * Appends a shape drawing the given outline, with no fill or stroke of its own.
     */
    public final void addGeometry(Path geometry) {
        // One new ShapeNode per call, appended after the existing children.
        append(new ShapeNode(geometry));
    }

    /**
     * Replaces the child at the index with the given node.
     */
    public final void setChildAt(int index, Drawable node) {
        // Removing and then inserting at the same index keeps the order of the siblings: those
        // after index shift back one and then forward one.
        removeAt(index);
        insertAt(index, node);
    }

    /**
     * Replaces all children with the given nodes, in their order.
     */
    public final <T extends Drawable> void setChildren(Iterable<T> nodes) {
        // clear runs first, so the canvas ends up holding only the given nodes; an empty iterable
        // leaves it empty.
        clear();
        appendAll(nodes);
    }

    /**
     * The transform from this canvas's coordinates to its parent's, or null for none.
     */
    public final Transform getTransform() {
        return this.transform;
    }

    public final void setTransform(Transform value) {
        this.transform = value;
    }

    /**
     * Applies a further transform: a canvas without one takes it, otherwise it is concatenated to
     * the canvas's own.
     */
    public final void applyTransform(Transform value) {
        // A canvas without a transform stores the given object itself, not a copy, so it shares
        // that object with the caller.
        if (this.transform == null) {
            this.transform = value;
        } else {
            // Otherwise multiply is called on the existing transform with value; its result is not
            // used, and the field keeps pointing at the same object.
            this.transform.multiply(value);
        }
    }

    /**
     * True when the transform mirrors the content, that is when its determinant is negative.
     */
    public final boolean isFlipped() {
        // Determinant of the 2x2 linear part: a horizontal mirror with m00 = -1 and m11 = 1 gives
        // -1, so flipped, while a 180° rotation gives 1, so not. A canvas with no transform is
        // never flipped.
        return this.transform != null
                && this.transform.getM00() * this.transform.getM11()
                        - this.transform.getM01() * this.transform.getM10() < 0.0F;
    }

    /**
     * The path the children are clipped to, in this canvas's coordinates, or null for none.
     */
    public final Path getClip() {
        return this.clip;
    }

    public final void setClip(Path value) {
        this.clip = value;
    }

    /**
     * The clip is the canvas's own path data: a scope that clips what it holds.
     */
    public final Path getPathData() {
        // Returns the same object as getClip.
        return this.clip;
    }

    /**
     * Whether the content was cut to the clip when it was built, as cropped pictures are.
     */
    public final boolean isClipped() {
        return this.clipped;
    }

    public final void setClipped(boolean value) {
        this.clipped = value;
    }

    /**
     * The hyperlink that covers this canvas, or null.
     */
    public final ImageUtil getImage() {
        return this.image;
    }

    public final void setImage(ImageUtil value) {
        this.image = value;
    }

    /**
     * A caller's marker carried along with the canvas, such as the structure tag of its source.
     */
    public final Object getTag() {
        return this.tag;
    }

    public final void setTag(Object value) {
        this.tag = value;
    }

    /**
     * A hidden canvas is kept in the tree but not drawn. Canvases start visible.
     */
    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean value) {
        this.visible = value;
    }

    /**
     * Null until set or applied; copy gives the copy its own copy.
     */
    private Transform transform;

    private Path clip;

    /**
     * A flag only: setting it changes neither the clip nor the children, and it starts false.
     */
    private boolean clipped;

    /**
     * Copied along with the transform and the clip in copy.
     */
    private ImageUtil image;

    private Object tag;

    private boolean visible = true;
}
