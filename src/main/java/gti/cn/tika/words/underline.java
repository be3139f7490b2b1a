package gti.cn.tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.ContainerNode;
import tika.words.internal.DefaultSettings;
import tika.words.internal.List1;
import tika.words.internal.MessageFormatter;
import tika.words.NodeRearranger;
import tika.words.internal.ObjectStack;
import tika.words.internal.OutlineEntry;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.PageContext;
import tika.words.internal.PenHolder;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.StringUtil;
import tika.words.internal.StrokeStyle;
import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;

/**
 * Render pass that walks a page's layout tree and translates it into drawing
 * calls on the page canvas.
 */
final class underline extends ElementVisitor2
{
    //region Initialization

    /**
     * Initializes a new instance of the class.
     */
    underline()
    {
        // With no listener given, a no-op listener is used and the pass is not embedded.
        this(new NoOpListener2(), false);
    }

    underline(ContentRegistry listener)
    {
        this(listener, false);
    }

    underline(ContentRegistry listener, boolean embedded)
    {
        fieldVisitor = new ArrowDrawer(this);
        annotationVisitor = new SdtNodeCollector(this);
        this.listener = listener;
        this.embedded = embedded;
    }

    //endregion

    final PageContext renderPage(BalloonPlacer root, SaveLayoutState layout) throws Exception
    {
        var pageContext = new PageContext(CollectionUtil.toPackedLong(((ParagraphEntity) root.element).getSize()), ((ParagraphEntity) root.element).getPaperTray(), ((ParagraphEntity) root.element).isPortrait());
        canvas = new underlineColor(pageContext, layout);
        listener.onTick(pageContext.pageId(), canvas);
        renderPageBody(root);
        return pageContext;
    }

    private void renderPageBody(BalloonPlacer root) throws Exception {
        // Renders one page; the painter and the header/footer border state are rebuilt per page.
        Layout2 layout;
        // The flag is read from the page's root layout and cleared in the finally block through
        // this same reference. This throw happens before the try, so a render that is already
        // running keeps its flag.
        if ((layout = root.element.getRoot()).isLayoutFlag())
            throw new IllegalStateException("Page rendering has already started");

        try {
            // Flag the page as being rendered; the finally block clears it again.
            root.element.getRoot().setLayoutFlag(true);
            PageElement.dispatch(root.element, 10);

            // Apply the page background shading first so subsequent draws paint over it.
            boolean paintBackground;
            Shape backgroundShape;
            // The result is kept in paintBackground so that finishShading below runs only when
            // applyShading ran here. The shading calls must stay paired.
            if (paintBackground = ((backgroundShape = root.document.getBackgroundShape()) != null && backgroundShape.getFilled()))
            {
                Shading background = backgroundShape.getFill().getFillData().toShading(null);
                canvas.applyShading(background);
            }

            FontResolver fontResolver = root.document.getParentDocument();
            // A new painter and new header/footer border states are made for every page body.
            // Border cells queued for one page never reach the next, including the two halves of a
            // spread.
            painter = new LineRenderer(canvas, listener, fontResolver, embedded);
            headerState = new BorderTreeBuilder(2);
            footerState = new BorderTreeBuilder(3);

            // Cleared before the visit, because accept() below drives every enter/leave callback
            // of this class.
            Cursor.clearApsRecursive(root.element);
            root.accept(this);

            // With balloons, the page content sits in the first child of the current layer.
            ContainerNode pageLayer;
            // With visible balloons, leaveGroup pushed an origin transform, so the page content
            // lives in child 0 of the current layer rather than in the layer itself.
            ContainerNode layoutLayer = pageLayer = root.hasVisibleBalloons()
                    ? CollectionUtil.castTo(canvas.getCurrentLayer().childAt(0), ContainerNode.class)
                    : canvas.getCurrentLayer();

            InlineShapeVisitor.applyLayout(layoutLayer, (ParagraphEntity) root.element, root.element.getDocument().getSettings());
            LayerInstaller.install(pageLayer);

            // Finalization: apply the requested color mode and
            // close the background shading layer.
            applyColorMode();
            if (paintBackground)
                canvas.finishShading();

            PageElement.dispatch(root.element, 11);
        } finally {
            // This runs on both normal and exceptional exit, so a failed render does not leave the
            // layout marked and the page can be rendered again.
            layout.setLayoutFlag(false);
        }
    }

    private void applyColorMode() throws Exception {
        // Apply the requested color mode to the current layer. Color mode 0 is a no-op.
        switch (canvas.getOptions().getSaveOptions().getColorMode())
        {
            case 0:
                return;
            case 1:
                NodeRearranger.rearrange(canvas.getCurrentLayer(), new DefaultSettings());
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    //region Two-page layout
    final PageContext layoutColumns(BalloonPlacer left, BalloonPlacer right, long pageRect, int paperTray, SaveLayoutState layout) throws Exception
    {
        // Lay out two pages onto a single shared canvas.
        // The wider dimension is treated as the spread axis.
        boolean isHorizontal = Float.intBitsToFloat((int) pageRect) >= PackedFloatPair.unpackY(pageRect);
        // The low 32 bits of pageRect hold X and the high bits hold Y. Example: an 842 x 595 rect
        // is horizontal, so the spread offset is 421 and each page gets one half.
        float spreadOffset = Math.max(Float.intBitsToFloat((int) pageRect), PackedFloatPair.unpackY(pageRect)) / 2.0F;
        var pageContext = new PageContext(pageRect, paperTray, !isHorizontal);
        canvas = new underlineColor(pageContext, layout);
        listener.onTick(pageContext.pageId(), canvas);

        // Either page of the spread may be null; that half of the canvas is left empty.
        if (left != null)
        {
            float leftX, leftY;
            if (isHorizontal)
            {
                // This right-aligns the left page against the middle. A page whose right edge is
                // 400 is drawn at x = 421 - 400 = 21.
                leftX = spreadOffset - left.getRight();
                leftY = 0.0F;
            }
            else
            {
                leftX = 0.0F;
                leftY = spreadOffset - left.getBottom();
            }
            renderAt(left, leftX, leftY);
        }

        if (right != null)
        {
            float rightX, rightY;
            if (isHorizontal)
            {
                rightX = spreadOffset;
                rightY = 0.0F;
            }
            else
            {
                rightX = 0.0F;
                rightY = spreadOffset;
            }
            renderAt(right, rightX, rightY);
        }
        return pageContext;
    }

    private void renderAt(BalloonPlacer root, float x, float y) throws Exception {
        // Render the given placer subtree at the given canvas offset.
        if (root == null)
            return;

        // Every page body is wrapped in its own offset layer, and popLayer closes it.
        // renderPageBody itself pushes nothing at the top level.
        canvas.pushTransform(PackedPoint.packFloats(x, y), false);
        renderPageBody(root);
        canvas.popLayer();
    }
    //endregion

    @Override
    final void leaveGroup(BalloonPlacer root) throws Exception {
        // Opens the placer's content: pushes an origin transform when balloons are shown,
        // paints the background and emits pending non-dirty borders.
        if (root.hasVisibleBalloons())
            canvas.pushTransform(PackedPoint.packFloats(0.0F, 0.0F), false);

        NodeUtils.applyBackground(root, canvas);

        if (root.hasVisibleBalloons())
            fieldVisitor.renderGroup(root, canvas);

        BalloonPlacer root2 = root;
        boolean handled;
        ParagraphEntity section = (ParagraphEntity) root.element;
        if (handled = (section.getFirstChild() != null))
        {
            BorderSet3 borders = root.getLayout();
            // Clean border sets are emitted here, before the content. Dirty ones are emitted in
            // enterGroup after the content, so each set is emitted exactly once.
            if (borders != null && !borders.isDirty())
                emitRule(borders);
        }
    }

    @Override
    final void enterGroup(BalloonPlacer root) throws Exception {
        // Closes the placer's content: emits pending dirty borders, draws the
        // decorations and the comment color frame, and pops the balloon transform.
        BalloonPlacer root2 = root;
        boolean handled;
        ParagraphEntity section = (ParagraphEntity) root.element;
        if (handled = (section.getFirstChild() != null))
        {
            BorderSet3 borders = root.getLayout();
            if (borders != null && borders.isDirty())
                emitRule(borders);
        }

        NodeUtils.applyForeground(root, canvas);

        if (root.hasVisibleBalloons())
            fieldVisitor.renderGroupBorders(root, canvas);

        if (!canvas.getOptions().getCommentColor().isEmpty())
            canvas.fillBounds(new Rect(root.getLeftMargin(), root.getTopMargin(), root.getRight(), root.getBottom()), canvas.getOptions().getCommentColor());

        // This pops the origin transform pushed in leaveGroup under the same balloon condition.
        // The pen has to be set before the pop, while that layer is still current.
        if (root.hasVisibleBalloons())
        {
            PenHolder penHolder = CollectionUtil.castTo(canvas.getCurrentLayer(), PenHolder.class);
            penHolder.setPen(root.getShapeBorders());
            canvas.popLayer();
        }
    }

    private void emitRule(BorderSet3 borders) throws Exception {
        // Add the borders as a single cell to the footer border state and flush it to the canvas.
        if (borders == null)
            return;

        // The cursor is advanced before the cell is added, so this border set starts a new cell
        // instead of merging into the previous one.
        footerState.advanceCursor();
        footerState.addCell(borders.getBounds(), borders.getLeftBorder(), borders.getRightBorder(), borders.getTopBorder(), borders.getBottomBorder());
        footerState.appendOperation(canvas);
    }

    @Override
    final void visitHyperlink(ElementRun run) throws Exception {
        // Push the run's position as a transform.
        canvas.pushTransform(run.getPosition(), false);
    }

    @Override
    final void popLayerFinish() {
        canvas.popLayer();
    }

    @Override
    final void visitBookmark(FrameNode run2) throws Exception {
        // Push the node's position as a transform.
        canvas.pushTransform(run2.getPosition(), false);
    }

    @Override
    final void exitBookmark(FrameNode run2) throws Exception {
        // Flush the header border state and close the node's transform.
        headerState.appendOperation(canvas);
        canvas.popLayer();

        if (!canvas.getOptions().getCommentBarsColor().isEmpty())
            canvas.fillBounds(new Rect(run2.getLeft(), run2.getTop(), run2.getRight(), run2.getBottom()), canvas.getOptions().getCommentBarsColor());

        drawHighlights(run2);
    }

    private void drawHighlights(FrameNode run2) throws Exception {
        // Draw a vertical line at the node's x position, leaving out the y ranges
        // of entries 21595 and 21537 that the line passes through.
        if (run2.getXPosition() == Integer.MIN_VALUE)
            return;

        var subRanges = new ArrayList<IntRange>();
        ContainerEntity runOwner = (ContainerEntity) run2.element;
        ElementList3 temp;
        if ((temp = ((ParagraphEntity) runOwner.getContainer()).getEntries(false)) != null)
            for (Builder pe : temp)
                if (pe.getOpcode() == 21595 || pe.getOpcode() == 21537)
                {
                    List1 box = run2.translate(pe);
                    // The comparisons are strict, so an entry whose left or right edge lies
                    // exactly on the line does not cut it.
                    if (run2.getXPosition() > box.getLeft() && run2.getXPosition() < box.getRight())
                        CollectionUtil.addItem(subRanges, new IntRange(box.getTop(), box.getBottom()));
                }

        // Vertical extent of this node, minus the collected ranges.
        IntRange ownRange;
        // The range starts at getLengthTwips() and spans getBaseIndex(). The residual is whatever
        // remains after removing the collected ranges, and may be several segments or none.
        var residual = (ownRange = new IntRange(run2.getLengthTwips(), run2.getLengthTwips() + run2.getBaseIndex())).subtract(subRanges);
        int xPosition;
        // Positions are in thousandths. An x of 72000 draws at 72.0, and a segment 0..144000 runs
        // from 0.0 to 144.0.
        float xScale = (xPosition = run2.getXPosition()) / 1000.0F;
        for (IntRange segment : (ArrayList<IntRange>) residual)
        {
            var rect = ShapeElement.fromPoint(PackedPoint.packFloats(xScale, segment.getStart() / 1000.0F), PackedPoint.packFloats(xScale, segment.getEnd() / 1000.0F));
            rect.setGeometry(new StrokeStyle(ColorValue.defaultColor));
            canvas.append(rect);
        }
    }

    @Override
    final void enterRun(DrawingRun run) throws Exception {
        // Push the run's transform and apply its clip path and pen.
        if (run.isTextContainer())
            listener.onHighlight(run);
        var op = canvas.pushTransform(run.getPosition(), false);
        if (run.hasShapeRect())
            op.setPath(tika.words.internal.PathList.create(run.getShapeRect()));
        if (run.getShapeBorders() != null)
            op.setPen(run.getShapeBorders());
    }

    @Override
    final void exitRun(DrawingRun run) {
        canvas.popLayer();

        if (run.isTextContainer())
            listener.onFlushA();
    }

    @Override
    final void enterField(HeaderFooterNode run) throws Exception {
        // Push the node's transform clipped to its shape rectangle.
        listener.onRemoveStart(run);
        var op = canvas.pushTransform(run.getPosition(), false);
        op.setPath(tika.words.internal.PathList.create(run.getShapeRect()));
    }

    @Override
    final void leaveField(HeaderFooterNode run2) throws Exception {
        // Flush the header border state, close the transform and frame the
        // header or footer area in its configured color.
        headerState.appendOperation(canvas);
        canvas.popLayer();

        if (run2.isHeader() && !canvas.getOptions().getRevisionBarsColor().isEmpty())
            canvas.fillBounds(new Rect(run2.getLeft(), run2.getTop(), run2.getRight(), run2.getBottom()), canvas.getOptions().getRevisionBarsColor());
        else if (!run2.isHeader() && !canvas.getOptions().getFooterColor().isEmpty())
            canvas.fillBounds(new Rect(run2.getLeft(), run2.getTop(), run2.getRight(), run2.getBottom()), canvas.getOptions().getFooterColor());

        listener.onRemoveEnd(run2);
    }

    @Override
    final void enterFieldRun(FieldRun fieldRun) throws Exception {
        // Push the run's transform and a fresh border state.
        annotationVisitor.addStartCell(fieldRun);
        listener.onEnterStart(fieldRun);
        canvas.pushTransform(fieldRun.getPosition(), false);

        // Every border state pushed here is flushed and popped in leaveFieldRun. currentState() in
        // enterRow and leaveCell depends on an enclosing field run having pushed one.
        stateStack.push(new BorderTreeBuilder(0));
    }

    @Override
    final void leaveFieldRun(FieldRun fieldRun) {
        // Flush and drop the run's border state, then close its transform.
        currentState().appendOperation(canvas);
        stateStack.pop();
        canvas.popLayer();
        listener.onEnterEnd(fieldRun);
        annotationVisitor.addEndCell(fieldRun);
    }

    @Override
    final void enterRow(GroupWrapper group) {
        // Checked exceptions are wrapped because this override cannot throw them.
        try {
            Container container;
            if ((container = (Container) group.element).hasChildren())
            {
                // Render the child groups shifted up by the offset, clipped to the covered range.
                Container containerCopy = container;
                int rowOffset = ((Binding) ((ElementHolder) container.getOwner()).getOwner()).getId();
                // The offset is in thousandths. An id of 12000 shifts the child groups up by 12.0,
                // and the same shift is applied to the border segments below.
                float offset = rowOffset / 1000.0F;
                var op = canvas.pushTransform(PackedPoint.packFloats(Float.intBitsToFloat((int) group.getPosition()), PackedPoint.unpackY(group.getPosition()) - offset), false);
                op.setPath(tika.words.internal.PathList.create(CollectionUtil.toArray(NodeUtils.collectRange(((ElementHolder) ((Binding) ((ElementHolder) container.getOwner()).getOwner()).getFirstChild()).getFirstChild(), 0, rowOffset))));
                Container loopSource = container;
                for (ElementHolder child = (ElementHolder) ((Binding) ((ElementHolder) container.getOwner()).getOwner()).getFirstChild(); child != null && child.hasNext(); child = (ElementHolder) child.getPrevNode())
                {
                    child.getFirstChild();
                    child.getLastChild();
                    new GroupWrapper(child.getFirstChild(), true).accept(this);
                }
                // The segments collected while the child groups were visited are moved by the same
                // amount as the transform, so they line up with the drawn content.
                currentState().offsetSegments(0.0F, -offset);
                canvas.popLayer();
            }

            annotationVisitor.addStartParagraph(group);
            listener.onChangeStart(group);
            // This transform stays open until leaveRow pops it.
            canvas.pushTransform(group.getPosition(), false);
            currentState().advanceCursor();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    final void leaveRow(GroupWrapper group) {
        canvas.popLayer();
        listener.onChangeEnd(group);
        annotationVisitor.addEndParagraph(group);
    }

    @Override
    final void enterCell(TableCell3 cell) throws Exception {
        // Merged cells get their shading, a clipped transform and a clip rectangle on the clip stack.
        annotationVisitor.addStartRun(cell);
        listener.onSelectStart(cell);

        // A non-merged cell opens one layer. A merged cell opens two, the group and the transform,
        // and leaveCell pops one or two to match.
        if (!cell.isMerged())
        {
            canvas.pushTransform(cell.getPosition(), false);
        }
        else
        {
            canvas.applyShading(cell.getShading());
            NodeUtils.applyShadingRect(cell.getOffsetBounds(), cell.getShading(), canvas);
            var op = canvas.beginGroup(33554432);
            var op2 = canvas.pushTransform(cell.getPosition(), false);
            var brush = new FormattedElement2(cell.getBounds(), op2);
            op.setValue(brush);

            var cursorPos = cell.getCellBox();
            // Continuation cells push an empty clip.
            if (cell.isContinuation())
            {
                brush.setStyleSet(((ResizableEntity) cell.element).applyOrientation(null));
                // A continuation cell pushes an empty clip, and enterTable treats an empty clip as
                // "no clipping".
                cursorPos = Rect.EMPTY;
            }
            // The clip is pushed only for merged cells, and leaveCell pops it only for merged
            // cells.
            clipStack.push(cursorPos);
        }
    }

    @Override
    final void leaveCell(TableCell3 cell) {
        try
        {
            // Close the cell's transform, and the group layer of a merged cell.
            canvas.popLayer();
            // The layers are closed before the borders are added, and the merged cell's shading is
            // finished only after that.
            if (cell.isMerged())
                canvas.popLayer();

            if (cell.hasContent())
            {
                BorderTreeBuilder state = currentState();
                applyBorders(state, (ResizableEntity) cell.element, false);
            }

            if (cell.isMerged())
                canvas.finishShading();

            listener.onSelectEnd(cell);
            annotationVisitor.addEndRun(cell);
            emitChildFigure(cell);

            // The clip is popped last, so the child figure visited above still sees this cell's
            // clip.
            if (cell.isMerged())
                clipStack.pop();

        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private void emitChildFigure(TableCell3 cell) throws Exception {
        // For merge type 3, visit a cell made from a clone of the cell's entity.
        if (cell.getMergeType() != 3)
            return;

        ResizableEntity clone = NodeUtils.cloneEntity((ResizableEntity) cell.element);
        TableCell3 childCell;
        (childCell = new TableCell3(clone, (ResizableEntity) cell.element)).accept(this);
    }

    static void applyBorders(BorderTreeBuilder builder, ResizableEntity cell, boolean useDefaultBorder) throws Exception {
        // Add the cell's bounds, its six borders and its position flag to the builder.
        // Vertical cells take borders 6 and 7 from the paired cell.
        TableCellNode ownerCell = (TableCellNode) cell.getOwner();
        TableCellNode previousCell = (TableCellNode) ownerCell.getPrevNode();

        Rect bounds = TableCell3.computeBounds(cell);
        // When useDefaultBorder is false, null is passed as the fallback for every border lookup.
        Border border = useDefaultBorder ? NodeUtils.createBorder(BorderSpec2.DEFAULT) : null;
        Border border1;
        Border border2;
        if (cell.isVertical())
        {
            Ref ref = new Ref<>(null);
            Ref ref2 = new Ref<>(null);
            NodeUtils.findPairedCells(cell, ref, ref2);
            ref.get();
            ResizableEntity pairedCell;
            border1 = TableCell3.getBorder(pairedCell = (ResizableEntity) ref2.get(), 6, border);
            border2 = TableCell3.getBorder(pairedCell, 7, border);
        }
        else
        {
            border1 = TableCell3.getBorder(cell, 6, border);
            border2 = TableCell3.getBorder(cell, 7, border);
        }

        // Adjust the position flag to the cell's place at the head or tail of its container.
        int positionFlag;
        // Flag 0 is left as is. A cell at both head and tail becomes 0, a head cell with flag 2
        // becomes 1, and any other tail cell becomes 3. A head-only cell with flag 1 or 3 keeps
        // its value.
        if ((positionFlag = ((TableCellNode) cell.getOwner()).getPositionType()) != 0)
        {
            boolean head, tail;
            boolean hasHead = head = cell.getContainer().isContainerHead();
            boolean hasTail = tail = cell.getContainer().isContainerTail();
            if (hasHead && hasTail)
                positionFlag = 0;
            else if (hasHead && positionFlag == 2)
                positionFlag = 1;
            else if (hasTail)
                positionFlag = 3;
        }

        // The borders are passed in the order 1, 2, 3, 0, followed by borders 6 and 7 from the
        // cell or its pair.
        builder.addCellDetailed(bounds,
                TableCell3.getBorder(cell, 1, border),
                TableCell3.getBorder(cell, 2, border),
                TableCell3.getBorder(cell, 3, border),
                TableCell3.getBorder(cell, 0, border),
                border1, border2, positionFlag);
    }

    @Override
    final void enterTable(ParagraphLayout3 paragraph) throws Exception {
        // Open a group, apply the shading, fill the shaded regions and push the transform.
        annotationVisitor.addStartNodes(paragraph);
        listener.onAddStart(paragraph);
        // This group and the shading stay open until leaveTable closes them.
        canvas.beginGroup(67108864);
        canvas.applyShading(paragraph.getShading());

        if (!((BorderBox) paragraph.element).isFloating())
        {
            // Fill the regions when the cell is visible or the shading can be optimized,
            // clipped to the innermost clip rectangle.
            TableRow rowStrip;
            CellProperties cellProps;
            BorderBox box;
            boolean cellVisible;
            if (cellVisible = (cellProps = (CellProperties) (rowStrip = (TableRow) (box = (BorderBox) paragraph.element).getOwner()).getOwner2()).resolve(true).isVisible() || canvas.isOptimizable(paragraph.getShading()))
            {
                // Clipping uses the innermost merged cell. With no merged cell, or inside a
                // continuation cell, the regions are drawn whole.
                Rect clip = clipStack.size() > 0 ? clipStack.peek() : Rect.EMPTY;
                for (int i = 0; i < paragraph.getRegions().getCount(); i++)
                {
                    Rect region = paragraph.getRegions().getAt(i);
                    if (!clip.isEmpty())
                        region = Rect.intersect(region, clip);

                    // The regions are filled before the paragraph transform is pushed, so they are
                    // drawn in the enclosing coordinates.
                    NodeUtils.applyShadingRect(region, paragraph.getShading(), canvas);
                }
            }
        }

        canvas.pushTransform(paragraph.getPosition(), paragraph.isNumbered());

        addBookmarks(paragraph.getListEntries());
    }

    private void addBookmarks(ArrayList<Heading> entries) {
        // Add an outline entry for each heading whose title is not blank.
        if (entries == null)
            return;

        for (Heading heading : entries)
            if (heading != null && StringUtil.isNotBlank(MessageFormatter.format(heading.getTitle())))
            {
                // addOffset(0L) takes the current canvas position as the entry's target.
                OutlineEntry entry = new OutlineEntry(canvas.addOffset(0L), heading.getLevel(), heading.getTitle());
                canvas.append(entry);
            }
    }

    @Override
    final void leaveTable(ParagraphLayout3 paragraph) throws Exception {
        // Close the transform, draw the lines and borders, then close the shading and the group.
        annotationVisitor.flushPending();
        // The paragraph transform is popped first, so the tab lines, borders and frame are drawn
        // in the enclosing coordinates.
        canvas.popLayer();

        addRectangles(paragraph.getTabPositions());
        applyRowCells(paragraph);
        // This closes the shading applied in enterTable. The popLayer below closes the group
        // opened there.
        canvas.finishShading();

        if (!canvas.getOptions().getRevisionBarsFontColor().isEmpty())
            canvas.fillBounds(paragraph.getFrame(), canvas.getOptions().getRevisionBarsFontColor());

        canvas.popLayer();

        listener.onAddEnd(paragraph);
        annotationVisitor.addEndNodes(paragraph);
    }

    private void addRectangles(Iterable<LineSpan> positionSpans) {
        for (LineSpan span : positionSpans)
            canvas.append(makeRectangle(span.topLeftKey(), span.bottomLeftKey()));
    }

    // Builds a shape between two packed points, stroked in the default color.
    static ShapeElement makeRectangle(long topLeftKey, long bottomLeftKey) {
        var rect = ShapeElement.fromPoint(topLeftKey, bottomLeftKey);
        rect.setGeometry(new StrokeStyle(ColorValue.defaultColor));
        return rect;
    }

    private void applyRowCells(ParagraphLayout3 paragraph) throws Exception {
        // Add the paragraph's borders to the header border state and flush it,
        // unless the paragraph is end-marked.
        if (paragraph.hasVisibleBorders())
        {
            headerState.advanceCursor();
            headerState.addCell(paragraph.getBounds(), paragraph.getLeftBorder(), paragraph.getRightBorder(), paragraph.getTopBorder(), paragraph.getBottomBorder());

            // An end-marked paragraph with visible borders keeps its cell queued in headerState
            // without flushing it. A later appendOperation on headerState, in exitBookmark,
            // leaveField or another paragraph, emits it.
            if (paragraph.isEndMarked())
                return;
        }

        headerState.appendOperation(canvas);
    }

    @Override
    final void visitShape(TextBoxRun run) throws Exception {
        // Dispatches 10 and 11 bracket the painter's work on this run, in the same way
        // renderPageBody brackets the page.
        PageElement.dispatch(run.element, 10);
        painter.layoutPage(run);
        annotationVisitor.collectStart(run);
    }

    @Override
    final void exitShape(TextBoxRun run) throws Exception {
        annotationVisitor.collectEnd(run);
        painter.finishPage();
        PageElement.dispatch(run.element, 11);
    }

    @Override
    final void visitTextRun(TextRun4 textRun) {
        painter.addRun(textRun);
    }

    @Override
    final void visitPicture(BreakableRun breakableRun) {
        painter.addRun(breakableRun);
    }

    @Override
    final void visitNote(PlainRun plainRun) throws Exception {
        painter.renderGraphic(plainRun);
    }

    @Override
    final void visitTab(TabRun2 tabRun) {
        painter.addRun(tabRun);
    }

    @Override
    final void visitSymbol(ControlRun controlRun) throws Exception {
        painter.renderEndOfLine(controlRun);
    }

    @Override
    final void visitBreak(ShapeRun shapeRun) throws Exception {
        painter.renderField(shapeRun);
    }

    @Override
    final void visitSeparator(BookmarkRun bookmarkRun) throws Exception {
        // Only bookmark starts are rendered.
        if (bookmarkRun.isBookmarkStart())
        {
            painter.renderBookmark(bookmarkRun);
        }
    }

    @Override
    final void visitControl(AbstractFormRun formRun) throws Exception {
        painter.renderFormField(formRun);
    }

    @Override
    final void visitSpecial(SpecialRun specialRun) throws Exception {
        // Flush pending runs before handing the run to the annotation collector.
        painter.flushRuns();
        annotationVisitor.addFieldNodes(specialRun);
    }

    @Override
    final void visitStructured(FieldRun2 fieldRun) throws Exception {
        painter.renderShape(fieldRun);
    }

    @Override
    final void visitLevel(int level) {
        canvas.beginGroup(level);
    }

    @Override
    final void begin() {
        canvas.popLayer();
    }

    private BorderTreeBuilder currentState() {
        return stateStack.peek();
    }

    //region Properties

    final underlineColor getCanvas() {
        return canvas;
    }
    //endregion

    @Override
    final boolean shouldSkip() {
        // An embedded pass reports that it should be skipped.
        return embedded;
    }

    //region Fields

    private underlineColor canvas;
    private ObjectStack<BorderTreeBuilder> stateStack = new ObjectStack<BorderTreeBuilder>();
    private LineRenderer painter;
    private ArrowDrawer fieldVisitor;
    private ContentRegistry listener;

    private BorderTreeBuilder headerState;
    private BorderTreeBuilder footerState;
    private SdtNodeCollector annotationVisitor;

    private boolean embedded;

    private ObjectStack<Rect> clipStack = new ObjectStack<Rect>();
    //endregion
}
