/*
 * Walks the spans of a page layout model one story block at a time, keeping one StoryTraversal per
 * block in a map that is created when first needed. walkStory and walkRange traverse a range and
 * then record the end span's field char and shape, and visit removes those records and shape links
 * before the span is traversed again. finish completes the body traversal first and then every
 * other one. It then chains the collected shapes by id and by offset group, and drops the map.
 * begin flushes any pending walk through finish before it normalizes the header and footer stories
 * and flags story types 2 to 4.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.SparseArray;
import tika.words.internal.UniqueSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Ties the span traversal to the document's field-char map and to the prev/next links between
 * shapes.
 */
final class StoryWalker {
    /**
     * Levels pushed by setStateLevel and popped by clearState, so calls to the two must pair up.
     */
    private StateStack state;
    private PageLayoutModel document;
    /**
     * Null until getWalker first runs and reset to null by finish, which is how hasWalkers tells
     * whether anything is pending.
     */
    private HashMap<StoryBlock, StoryTraversal> walkers;
    /**
     * Shapes whose markup language is 1; linkNodesByShapeId chains them.
     */
    private UniqueSet<ShapeEntity> primaryNodes;
    /**
     * Every other collected shape; linkNodesByLevel chains those that are offset-positioned.
     */
    private UniqueSet<ShapeEntity> secondaryNodes;

    StoryWalker(PageLayoutModel document) {
        this.state = new StateStack();
        this.primaryNodes = new UniqueSet();
        this.secondaryNodes = new UniqueSet();
        this.document = document;
    }

    final void walkStory(StoryBinding storyBinding, SpanEntity span) throws Exception {
        // The resolved block is cached on the binding, so resolveStory runs once per binding, not
        // once per walk.
        StoryBlock cachedResult = storyBinding.cachedResult;
        if (cachedResult == null) {
            cachedResult = this.resolveStory(storyBinding);
            storyBinding.cachedResult = cachedResult;
        }

        this.walkRange(cachedResult, storyBinding.getStartStory(), span);
    }

    final void walkRange(StoryBlock block, SpanEntity start, SpanEntity end) throws Exception {
        // Recording happens after the traversal and only for the end span, not for spans inside
        // the range.
        this.getWalker(block).traverseRange(start, end);
        this.registerBookmark(end);
        this.collectShape(end);
    }

    private void registerBookmark(SpanEntity span) {
        // Only part-kind-2 field spans are recorded, and only when their story is not a
        // StorySection. The map key is the field char.
        if (span instanceof FieldEntity && span.getPartKind() == 2 && !isInTextBox(span)) {
            this.document.getFieldCharMap().put(((FieldEntity)span).getFieldChar(), span);
        }

    }

    private void collectShape(SpanEntity span) throws Exception {
        // Type code 25604 is the test the cast to ShapeEntity relies on. A shape whose node is not
        // a Shape is not collected.
        if (span.getTypeCode() == 25604) {
            ShapeEntity shapeEntity = (ShapeEntity)span;
            Shape shape = CollectionUtil.castTo(shapeEntity.getNode(), Shape.class);
            if (shape == null) {
                return;
            }

            if (shape.getMarkupLanguage() == 1) {
                this.primaryNodes.add(shapeEntity);
            } else {
                this.secondaryNodes.add(shapeEntity);
            }
        }

    }

    final void visit(SpanEntity span) throws Exception {
        // Removing the span's old records first lets the traversal register it again without stale
        // entries.
        this.prepareNode(span);
        this.getWalker(span.getParentNode()).traverse(span);
    }

    private void prepareNode(SpanEntity span) throws Exception {
        span.hasContainer();
        // Undoes registerBookmark for this span. It does so even inside a text box, where nothing
        // was put.
        if (span instanceof FieldEntity && span.getPartKind() == 2) {
            FieldEntity field = (FieldEntity)span;
            CollectionUtil.removeKey(this.document.getFieldCharMap(), field.getFieldChar());
        }

        // Only spans in a complex parent that have a next span qualify. Note references rewalk
        // their shading range, and section-kind boundaries clear the chain links of their
        // paragraph's layout.
        if (span.getParentNode().isComplex() && span.hasNextSpan()) {
            if (span instanceof NoteReferenceEntity) {
                walkBackward(span.getShading());
            } else if (span instanceof BoundaryEntity && CharKindTable.isSectionKind(span.getTypeCode())) {
                unlinkChain((ChainRoot)span.getParagraph().getPageLayout());
            }
        }

        handleSectionBreak(span);
        // Shapes are removed from both sets and from their chain so that collectShape can re-add
        // them.
        if (span.getTypeCode() == 25604) {
            this.unlinkNode((ShapeEntity)span);
        }

    }

    /**
     * The only effective action is rewalking the shading range of a comment entity that has a next
     * span and carries a comment.
     */
    private static void handleSectionBreak(SpanEntity span) throws Exception {
        if (span instanceof CommentEntity && span.hasNextSpan()) {
            if (!span.getParentNode().isComplex() && !span.getParentNode().isFixed() && span.getParentNode().getStoryType() != 5
                    && span.getParentNode().getStoryType() != 3) {
                span.getParentNode().getStoryType();
            }

            if (((CommentEntity)span).hasComment()) {
                walkBackward(span.getShading());
            }
        }

    }

    /**
     * Reverses everything recorded for a shape: set membership, the field chars of its list,
     * anchoring, its text frame and its chain links.
     */
    private void unlinkNode(ShapeEntity shape) throws Exception {
        if (this.primaryNodes.contains(shape)) {
            this.primaryNodes.remove(shape);
        }

        if (this.secondaryNodes.contains(shape)) {
            this.secondaryNodes.remove(shape);
        }

        // Renderable field chars found in the shape's list are dropped from the document's map,
        // mirroring registration.
        ArrayList charCodes = collectFieldChars(shape);

        for(int i = 0; i < charCodes.size(); ++i) {
            CollectionUtil.removeKey(this.document.getFieldCharMap(), charCodes.get(i));
        }

        // The anchor list is only touched when the shape has a next span.
        if (shape.hasNextSpan()) {
            detachFromParent(shape);
        }

        // The frame handling below runs only for a shape linked to another shape.
        if (shape.getNext() != null || shape.getPrev() != null) {
            ParaCursor textBody = shape.frameBox(false);
            if (textBody != null) {
                if (!textBody.isEmpty()) {
                    // When there is a next frame, it adopts this frame's first child, and also its
                    // last child if it had none. Every child reached forward from the first is
                    // then re-parented to it.
                    if (textBody.getNextSibling() != null) {
                        if (((CompositeLayoutEntity)textBody.getNextSibling()).getLastChild() == null) {
                            ((CompositeLayoutEntity)textBody.getNextSibling()).setLastChild(textBody.getLastChild());
                        }

                        ((CompositeLayoutEntity)textBody.getNextSibling()).setFirstChild(textBody.getFirstChild());

                        for(Cursor child = textBody.getFirstChild(); child != null; child = child.getNextPart()) {
                            child.setContainer((CompositeLayoutEntity)textBody.getNextSibling());
                        }

                        textBody.getNextSibling().applyAction(5);
                    } else {
                        // With no next frame, the previous frame takes the children instead. It
                        // adopts the last child, plus the first child if it had none, and
                        // re-parenting walks backward from the last child.
                        if (((CompositeLayoutEntity)textBody.getPrevSibling()).getFirstChild() == null) {
                            ((CompositeLayoutEntity)textBody.getPrevSibling()).setFirstChild(textBody.getFirstChild());
                        }

                        ((CompositeLayoutEntity)textBody.getPrevSibling()).setLastChild(textBody.getLastChild());

                        for(Cursor child = textBody.getLastChild(); child != null; child = child.getPrevPart()) {
                            child.setContainer((CompositeLayoutEntity)textBody.getPrevSibling());
                        }

                        textBody.getPrevSibling().applyAction(5);
                    }

                    // The frame's parent gets its flag cleared only when content was actually
                    // moved.
                    textBody.getParentNode().setFlagged(false);
                }

                // The frame is removed and the shape's frame cleared even when the frame was
                // empty.
                textBody.remove();
                shape.clearFrame((ParaCursor)null);
            }

            // Splices the shape out: for A<->S<->B the result is A<->B, and S ends up with both
            // links null.
            if (shape.getPrev() != null) {
                shape.getPrev().setNext(shape.getNext());
            }

            if (shape.getNext() != null) {
                shape.getNext().setPrev(shape.getPrev());
            }

            shape.setPrev((ShapeEntity)null);
            shape.setNext((ShapeEntity)null);
        }

    }

    /**
     * Anchor kind 3 uses the enclosing paragraph's list and kind 4 uses the nearest ancestor of
     * type 16. Any other kind, or a missing owner, leaves the span attached.
     */
    private static void detachFromParent(SpanEntity span) throws Exception {
        ShapeAnchorList anchors = null;
        // 按锚定方式取得所属的形状列表
        switch (AnchorKinds.getAnchorKind(span)) {
            case 3: {
                ParagraphEntity paragraph = span.findParagraph();
                if (paragraph != null) {
                    anchors = paragraph.getShapeAnchors(false);
                }
                break;
            }
            case 4: {
                AnchorHost host = (AnchorHost)span.findAncestorOfType(16);
                if (host != null) {
                    anchors = host.getShapeAnchors(false);
                }
                break;
            }
            default:
                break;
        }

        if (anchors != null) {
            anchors.detach(span);
        }
    }

    /**
     * Flattens the field groups of the shape's border-style list and keeps the field chars of
     * renderable field types. Without a list, the result is an empty list.
     */
    private static ArrayList<FieldChar> collectFieldChars(ShapeEntity shape) throws Exception {
        ListCursor listCursor = shape.getBorderStyle(false);
        ArrayList result = new ArrayList();
        if (listCursor != null) {
            ArrayList groups = PageLayoutModel.collectListFields(listCursor);

            for(int i = 0; i < groups.size(); ++i) {
                ArrayList fields = (ArrayList) groups.get(i);

                for(int j = 0; j < fields.size(); ++j) {
                    FieldEntity field = (FieldEntity)fields.get(j);
                    int fieldType = field.getFieldType();
                    if (FieldTypes.isRenderableType(fieldType)) {
                        CollectionUtil.addItem(result, field.getFieldChar());
                    }
                }
            }
        }

        return result;
    }

    /**
     * Climbs from the span's story through the sources of nested list cursors. The answer depends
     * on the story holding the outermost list.
     */
    private static boolean isInTextBox(SpanEntity span) {
        StoryBlock owner = span != null ? span.getParentNode() : null;
        owner = span.getParentNode();

        while(owner instanceof ListCursor) {
            owner = ((ListCursor)owner).getSource().getParentNode();
        }

        return owner instanceof StorySection;
    }

    /**
     * Nothing happens when no block was walked since the map was last cleared.
     */
    final void finish() throws Exception {
        if (!this.hasWalkers()) {
            return;
        }

        StoryTraversal mainLayout = CollectionUtil.lookup(
                this.walkers,
                this.document.getBodyLayout()
        );

        if (mainLayout != null) {
            // The body traversal finishes before all others. The identity check below keeps it
            // from finishing twice.
            mainLayout.finish();
        }

        Iterator iterator = this.walkers.values().iterator();

        while (iterator.hasNext()) {
            StoryTraversal traversal = (StoryTraversal) iterator.next();
            if (traversal != null && mainLayout != traversal) {
                traversal.finish();
            }
        }

        // The shape sets are not cleared here, so each finish relinks every shape still collected.
        this.linkNodesByShapeId();
        this.linkNodesByLevel();
        this.walkers = null;
    }

    /**
     * A map slot holds either the shape with that id or an Integer. The Integer is the id of a
     * shape whose getLineColor value names the slot, and it is used as that shape's successor id.
     * For example, A has id 5 and line color 7. A stores 5->A and then 7->5. Later B, with id 7,
     * finds the Integer 5, looks up A and links A.next=B. In the reverse order, A finds B already
     * stored at 7 and links the same way.
     */
    private void linkNodesByShapeId() {
        FloatArrayMap shapesById = new FloatArrayMap();
        Iterator iterator = this.primaryNodes.iterator();

        while(true) {
            while(iterator.hasNext()) {
                ShapeEntity shapeEntity = (ShapeEntity)iterator.next();
                Shape shape = (Shape)shapeEntity.getNode();
                int id = shape.getId();

                Object linked;
                Object entry;
                entry = shapesById.get(id);
                if (entry instanceof Integer) {
                    linked = (ShapeEntity) shapesById.get((Integer) entry);
                    ((ShapeEntity)linked).setNext(shapeEntity);
                    shapeEntity.setPrev((ShapeEntity)linked);
                }

                // 存储当前节点
                if (!(entry instanceof SpanEntity)) {
                    shapesById.set(id, shapeEntity);
                }

                // A line color of 0 is never recorded as a successor id.
                entry = shapesById.get(shape.getLineColor());
                if (entry instanceof ShapeEntity) {
                    linked = (ShapeEntity) entry;
                    ((ShapeEntity)linked).setPrev(shapeEntity);
                    shapeEntity.setNext((ShapeEntity)linked);
                } else if (shape.getLineColor() != 0) {
                    // 存储关联
                    shapesById.containsKey(shape.getLineColor());
                    shapesById.set(shape.getLineColor(), id);
                }
            }

            return;
        }
    }

    /**
     * Offset-positioned shapes are grouped by their left offset when it is positive and by their
     * top offset otherwise, so a left offset and a top offset of equal value share a group.
     */
    private void linkNodesByLevel() {
        FloatArrayMap<SparseArray<ShapeEntity>> groupedNodes = new FloatArrayMap<>();

        // 根据定位逻辑分组节点
        for (ShapeEntity node : secondaryNodes) {
            Shape shape = (Shape) node.getNode();
            if (shape.isOffsetPositioned()) {
                int groupKey = (shape.getLeftOffset() > 0)
                        ? shape.getLeftOffset()
                        : shape.getTopOffset();
                if (!groupedNodes.containsKey(groupKey)) {
                    groupedNodes.put(groupKey, new SparseArray<>());
                }
                SparseArray<ShapeEntity> group = groupedNodes.get(groupKey);
                // Shapes grouped by left offset all use index Integer.MIN_VALUE. Others use their
                // depth index, for example top offset 100 with depths 2 and 1.
                int positionIndex =(shape.getLeftOffset() > 0)
                        ? Integer.MIN_VALUE
                        : shape.getDepthIndex();
                group.set(positionIndex, node);
            }
        }

        // 按位置顺序链接节点
        for (SparseArray<ShapeEntity> group : groupedNodes.values()) {
            // Neighbours in valueAt order are chained. A group holding one shape gets no links.
            if (group.getCount() > 1) {
                for (int i = 0; i < group.getCount() - 1; i++) {
                    ShapeEntity current = group.valueAt(i);
                    ShapeEntity next = group.valueAt(i + 1);
                    current.setNext(next);
                    next.setPrev(current);
                }
            }
        }
    }

    final void begin(Cursor entity) throws Exception {
        // Pending traversals are finished first, so they run before the header, footer and body
        // are changed.
        this.finish();
        this.normalizeStory(this.document.getHeaderLayout());
        this.normalizeStory(this.document.getFooterLayout());
        this.document.getBodyLayout().drainQueue(entity);
        // markStory looks blocks up with false and skips a type that has no block.
        this.markStory(2);
        this.markStory(3);
        this.markStory(4);
    }

    final StateStack getState() {
        return this.state;
    }

    final void setStateLevel(int level) {
        this.state.push(level);
    }

    final void clearState() {
        this.state.pop();
    }

    final PageLayoutModel getDocument() {
        return this.document;
    }

    private void markStory(int storyType) {
        StoryBlock block = this.document.getLayoutPart(storyType, false);
        if (block != null) {
            block.setFlagged(true);
        }

    }

    private boolean hasWalkers() {
        return this.walkers != null;
    }

    private StoryBlock resolveStory(StoryBinding binding) throws Exception {
        // A start story that already has a parent decides the block. Otherwise the story type
        // picks it.
        if (binding.getStartStory() != null && binding.getStartStory().getParentNode() != null) {
            return binding.getStartStory().getParentNode();
        } else {
            // 根据故事类型进行分支
            switch(binding.getStoryType()) {
                case 1:
                    return this.document.getBodyLayout();
                case 2:
                    return this.document.getHeaderLayout();
                case 3:
                    return this.document.getFooterLayout();
                case 4:
                    return this.document.getNoteLayout();
                case 5:
                    // Types 5 to 11 need an end story and fail through requireNonNull without one.
                    CollectionUtil.requireNonNull(binding.getEndStory(), "position");
                    return binding.getEndStory().getBorderStyle(true);
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    CollectionUtil.requireNonNull(binding.getEndStory(), "position");
                    binding.getEndStory().getTabStops();
                    StoryStyleCache shadings = binding.getEndStory().getTabStops();
                    // Types 6 to 11 come from the end story's style cache, created on demand for
                    // this document.
                    return shadings.getOrCreate(this.document, binding.getStoryType(), true);
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    return this.document.getPositionCache().getStoryLayout(binding.getStoryType());
                default:
                    // Any type outside 1 to 17 is rejected.
                    throw new IllegalStateException("Unexpected story type.");
            }
        }
    }

    /**
     * The same block gets the same traversal until finish clears the map.
     */
    private StoryTraversal getWalker(StoryBlock block) {
        if (this.walkers == null) {
            this.walkers = new HashMap();
        }

        StoryTraversal traversal = CollectionUtil.lookup(this.walkers, block);
        if (traversal == null) {
            traversal = new StoryTraversal(block);
            CollectionUtil.putEntry(this.walkers, block, traversal);
        }

        return traversal;
    }

    private static void walkBackward(CursorBase range) throws Exception {
        // Works on a copy, so the owner block's own cursor is not moved.
        NodeCursor3 cursor = ((StoryBlock)range.getOwner()).getCursor().copy();
        cursor.moveTo(((TableRow)range.getTail()).getLastChild2());
        ArrayList nodes = new ArrayList();

        // Collects spans backward from the tail row's last child. It stops at the start or before
        // a cell-kind span, which is not collected.
        do {
            CollectionUtil.addItem(nodes, cursor.currentNonRemoved());
        } while(cursor.movePrevious() && !CharKindTable.isCellKind(((SpanEntity)cursor.currentNonRemoved()).getTypeCode()));

        // The spans are visited through the page builder of the range's root, not through this
        // walker.
        StoryWalker walker = range.getRoot().getPageBuilder();

        // Reverse iteration restores forward order. If nodes holds C and then B, B is visited
        // first.
        for(int i = nodes.size() - 1; i >= 0; --i) {
            walker.visit((SpanEntity) nodes.get(i));
        }

    }

    /**
     * Clears the chain root and end of entries owned by the root. It skips entries with other
     * owners and stops at the first entry owned by the root's previous node.
     */
    private static void unlinkChain(ChainRoot root) {

        for(ParagraphEntity entry = root.getFirstEntry(); entry != null; entry = (ParagraphEntity)entry.getNextSibling()) {
            if ((ChainRoot)entry.getOwner() == root) {
                entry.setChainRoot(null);
                entry.setChainEnd(null);
            } else if ((ChainRoot)entry.getOwner() == (ChainRoot)root.getPrevNode()) {
                return;
            }
        }

    }

    private void normalizeStory(StoryBlock block) throws Exception {
        if (block.getStoryType() != 2) {
            block.getStoryType();  // 冗余调用实际无作用
        }

        // Nothing happens when the block is empty or when the body's head and tail are the same
        // node.
        if (block.getHead() == null || this.document.getBodyLayout().getHead() == this.document.getBodyLayout().getTail()) {
            return;
        }
        // 遍历块中的节点
        for (CursorBase current = (CursorBase) block.getHead(); current != null; current = (CursorBase) current.getPrevNode()) {
            FieldPart node = (FieldPart) current;
            Cursor start = node.getFieldStart();
            // 查找各自所属的容器
            ContainerEntity parent1 = (ContainerEntity) node.getFieldResult().findAncestorOfType(2);
            ContainerEntity parent2 = (ContainerEntity) start.findAncestorOfType(2);
            // 同一容器或任一已标记则结束
            if (parent1 == parent2 || parent1.isFlagged() || parent2.isFlagged()) {
                return;
            }

            // The field start is moved into the container that the owner resolves for the result's
            // container.
            start.attachToContainer(((SectionStoryResolver) node.getOwner()).resolveStoryFor(parent1, true));
        }
    }


}
