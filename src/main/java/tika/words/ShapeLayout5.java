/*
 * Wraps one document node for a visitor, giving its position and size scaled down by 1000 and
 * letting setLeft, setTop or setBounds override the position. walk follows a chain of nodes,
 * resolving alternates first, building a ParagraphLayout3 for part type 32 and a FieldRun
 * otherwise, then moving to the layout's nextElement. walkBuilders builds a layout per visible
 * builder with a rotation and translation matrix, passes it to visitor.exitRun, processes the
 * builder's content nodes at their packed positions, and finally passes it to visitor.enterRun.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

class ShapeLayout5 {
    private Rect shapeRect = Rect.EMPTY;

    ShapeLayout5(DocumentNode element) {
        this.element = element;
    }

    void processElement(ElementVisitor2 visitor) throws Exception {
    }

    DocumentNode element;

    /**
     * Packs the current left and top, including any cached overrides, into a single long.
     */
    long getBoundsHeight() throws Exception {
        return PackedPoint.packFloats(getLeft(), getTop());
    }

    /**
     * Left is read as float bits from the low 32 bits of the packed value and top through
     * PackedPoint.unpackY; both then override the element's own values.
     */
    void setBounds(long bounds) {
        setLeft(Float.intBitsToFloat((int) bounds));
        setTop(PackedPoint.unpackY(bounds));
    }

    /**
     * A cached override wins; otherwise the element's left is divided by 1000, so 12500 becomes
     * 12.5.
     */
    float getLeft() throws Exception {
        if (cachedLeft != null)
            return (Float) cachedLeft;
        return element.getLeft() / 1000.0f;
    }

    final void setLeft(float value) {
        cachedLeft = value;
    }

    float getTop() throws Exception {
        if (cachedTop != null)
            return (Float) cachedTop;

        return element.getTop() / 1000.0f;
    }

    final void setTop(float value) {
        cachedTop = value;
    }

    /**
     * Returns the element's width divided by 1000, not a right edge computed from left.
     */
    float getRight() throws Exception {
        return element.getWidth() / 1000.0f;
    }

    float getBottom() throws Exception {
        return element.getHeight() / 1000.0f;
    }

    final Rect getRect() throws Exception {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    Rect getShapeRect() throws Exception {
        return shapeRect;
    }

    /**
     * Stays false unless walkBuilders assigned a rectangle for a type 21537 builder, because
     * shapeRect starts as Rect.EMPTY.
     */
    final boolean hasShapeRect() throws Exception {
        if (!getShapeRect().equals(Rect.EMPTY))
            return true;
        return false;
    }

    final Matrix getShapeBorders() {
        return shapeBorders;
    }

    final void setShapeBorders(Matrix value) {
        shapeBorders = value;
    }

    /**
     * Ends when the next node is null; the base processElement does nothing, so only a subclass
     * that sets nextElement keeps the walk going.
     */
    static void walk(ElementVisitor2 visitor, DocumentNode start) throws Exception {
        DocumentNode current = start;
        while (true) {
            if (current == null)
                break;
            DocumentNode resolved;
            // An alternate is retried from the top of the loop, so chains of alternates are
            // followed until a node resolves to itself.
            if ((resolved = resolveAlternate(current)) != current) {
                current = resolved;
                continue;
            }

            ShapeLayout5 layout;
            switch (current.getPartType()) {
                case 32:
                    layout = new ParagraphLayout3(current);
                    break;
                default:
                    layout = new FieldRun(current);
                    break;
            }

            layout.processElement(visitor);
            current = layout.nextElement;
        }
    }

    static void walkBuilders(ElementVisitor2 visitor, Iterable<Builder> items) throws Exception {
        if (items == null) {
            return;
        }

        for (Builder builder : items) {
            Builder item = builder;
            // Hidden builders and type 25604 are skipped, which makes the 25604 case in the inner
            // switch unreachable.
            if (item.isHidden()
                    || item.getTypeId() == 25604) {
                continue;
            }

            ShapeLayout5 layout = new ShapeLayout5(item.getElement());
            layout.shapeBorders = new Matrix();
            if (!item.isLoaded()) {
                item.load();
            }
            Rect outerBox = CollectionUtil.toRect(item.getOuterBox().getBounds());

            // For no-proof items the matrix rotates by -90 when orientation is 3 and by 90
            // otherwise, then shifts by the outer box width for +90 or by its height for -90.
            if (item.getSettings().isNoProof()) {
                float angle = item.getSettings().getOrientation() == 3 ? -90 : 90;
                layout.shapeBorders.rotate(angle, 1);
                if (angle > 0.0f)
                    layout.shapeBorders.translate(outerBox.getWidth(), 0.0f, 1);
                else layout.shapeBorders.translate(0.0f, outerBox.getHeight(), 1);
            }

            // The outer box origin is applied after any rotation, placing the content in page
            // coordinates.
            layout.shapeBorders.translate(outerBox.getLeft(), outerBox.getTop(), 1);
            if (item.getTypeId() == 21537) {
                layout.shapeRect = computeRect(item, layout.shapeBorders);
            }

            visitor.exitRun(layout);
            item.getStartNode().hasStory();
            item.getElement().hasStory();
            ContainerNode story = item.getStartNode();

            // Content nodes are processed from the builder's element up to, but not including, the
            // node after the start node.
            LayoutNode2 afterEnd = ((LayoutNode2) story).getNext();
            LayoutNode2 current = (LayoutNode2) item.getElement();
            while (current != afterEnd) {
                long position = CollectionUtil.normalize(CollectionUtil.packInts(current.getLeft(), current.getTop()));

                ShapeLayout5 currentLayout;
                LayoutNode2 nextNode;
                // Type 21595 handles a single node and stops; a paragraph jumps past its last
                // child, and any other node jumps past the last child of its grandparent group's
                // last holder.
                switch (item.getTypeId()) {
                    case 21595:
                        currentLayout = new FieldRun(current);
                        current = afterEnd;
                        break;
                    case 25604:
                        throw new IllegalStateException();
                    default:
                        if (current.getPartType() == 32) {
                            Paragraph para = current.getOwner();
                            currentLayout = new ParagraphLayout3(current);
                            nextNode = (LayoutNode2) para.getLastChild();
                        } else {
                            currentLayout = new FieldRun(current);
                            nextNode = (Container) ((ElementHolder) ((ElementHolderGroup) ((ElementHolder) ((Container) current).getOwner()).getOwner()).getLastHolder()).getLastChild();
                        }
                        current = nextNode.getNext();
                        break;
                }

                // Each content layout is placed at the node's own packed left and top before the
                // visitor processes it.
                currentLayout.setBounds(position);
                currentLayout.processElement(visitor);
            }

            visitor.enterRun(layout);
        }
    }

    /**
     * Depth of Integer.MIN_VALUE means none and becomes 0; otherwise it is divided by 1000, so
     * 2500 gives 2.5.
     */
    private static Rect computeRect(Builder builder, Matrix transform) throws Exception {
        boolean isNoProof = builder.getSettings().isNoProof();
        float depth = builder.getDepth() == Integer.MIN_VALUE ? 0.0f : builder.getDepth() / 1000.0f;

        if (!builder.isLoaded()) {
            builder.load();
        }

        Rect outer = CollectionUtil.toRect(builder.getOuterBox().getBounds());
        Rect wrap = CollectionUtil.toRect(builder.getInnerBox().getBounds());

        float right = 0.0f;
        float bottom = 0.0f;
        // Only no-proof frames transform both boxes through the matrix and add the frame's extra
        // right and bottom, each divided by 1000.
        if (isNoProof) {
            outer = transform.transformRect(outer);
            wrap = transform.transformRect(wrap);
            right = ((WrappedFrame) builder).getExtraRight() / 1000.0f;
            bottom = ((WrappedFrame) builder).getExtraBottom() / 1000.0f;
        }

        // Offsets the inner box relative to the outer box; for example, inner left 110 and outer
        // left 100 with no extra right give an x of 10, and the extra right and bottom widen the
        // width.
        Rect translateRect = new Rect(wrap.getLeft() - outer.getLeft() - right, wrap.getTop() - outer.getTop() + depth, wrap.getWidth() + right + bottom, wrap.getHeight());
        return Rect.inset(translateRect, 0.4f, 0.6f);
    }

    final int getStoryType() {
        return element.getParentNode().getStoryType();
    }

    /**
     * Returns the node itself unless NodeUtils.needsResolve is true, in which case the container's
     * next node after it is used.
     */
    private static DocumentNode resolveAlternate(DocumentNode node) {
        return NodeUtils.needsResolve(node)
                ? ((BranchNode) node.getContainer()).findNext(node)
                : node;
    }

    private Matrix shapeBorders;
    private Object cachedLeft;
    private Object cachedTop;

    /**
     * True only for page layout, block and header/footer elements.
     */
    final boolean isTextContainer() {
        if (element instanceof PageLayout
                || element instanceof BlockNode
                || element instanceof HeaderFooterPart) {
            return true;
        }
        return false;
    }

    /**
     * Returns 3 when the element sits in an anchored TextRange2 that contains it, 2 when the range
     * is anchored but does not contain it, and 1 otherwise.
     */
    static int getWrapType(DocumentNode element) {
        TextRange2 anchor;
        if ((anchor = CollectionUtil.castTo(element.getContainer(), TextRange2.class)) != null && anchor.hasAnchor()) {
            if (anchor.containsNode(element))
                return 3;
            return 2;
        }
        return 1;
    }

    /**
     * Set by processElement in subclasses; walk reads it to find the next node, and null ends the
     * walk.
     */
    DocumentNode nextElement;
}
