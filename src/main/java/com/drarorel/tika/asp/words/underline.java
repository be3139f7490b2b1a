/*
 * Renders a laid-out page into a PageCanvas drawing tree by walking the layout tree as a
 * LayoutTreeVisitor. beginPage or beginSpanningPage creates the canvas and a RenderState;
 * renderElement then marks the owner document busy, builds a fresh PageRenderer and border
 * builders, and runs accept so the enter/leave callbacks below fire. Each enter callback pushes a
 * transform or layer on the shared RenderState and its leave partner pops it, so the pairs must
 * stay balanced. Borders gather in BorderBuilders and are resolved onto the canvas when a node is
 * left. Events are also forwarded to the FixedPageVisitor listener and the ContentRangeWriter, and
 * individual runs go to the PageRenderer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Its fields canvas and shapeRenderer are only set once beginPage or beginSpanningPage has run, so
 * the visit callbacks depend on one of those entry points being called first.
 */
final class underline extends LayoutTreeVisitor
{

    /**
     * Uses a NoOpVisitor as the listener and false for debugFlag.
     */
    underline()
    {
        this(new NoOpVisitor(), false);
    }

    underline(FixedPageVisitor contentwriter3)
    {
        this(contentwriter3, false);
    }

    /**
     * Both stacks start empty: borderStack gets an entry only in enterRowNode, so callbacks that
     * call currentContext need an enclosing row node. TableBorderDrawer and ContentRangeWriter
     * receive this visitor, so they work against the same instance.
     */
    underline(FixedPageVisitor contentwriter3, boolean flag)
    {
        borderStack = new com.drarorel.tika.asp.words.internal.ObjectStack();
        separatorPainter = new TableBorderDrawer(this);
        shapeStack = new com.drarorel.tika.asp.words.internal.ObjectStack();
        styleHandler = new ContentRangeWriter(this);
        listener = contentwriter3;
        debugFlag = flag;
    }

    /**
     * Builds the PageCanvas from the size, paper tray and portrait flag of the source
     * ParagraphEntity. It then replaces canvas, which drops any earlier page state, and calls
     * listener.beginAt before rendering so the listener sees the page size before any content. The
     * filled canvas is returned.
     */
    final com.drarorel.tika.asp.words.internal.PageCanvas beginPage(CommentBalloonLayout boxlayout, DocumentLayoutSettings documentlayoutsettings)
            throws Exception
    {
        com.drarorel.tika.asp.words.internal.PageCanvas pagecanvas = new com.drarorel.tika.asp.words.internal.PageCanvas(((ParagraphEntity) (boxlayout.source)).getSize(),
                ((ParagraphEntity) (boxlayout.source)).getPaperTray(), ((ParagraphEntity) (boxlayout.source)).isPortrait());
        canvas = new RenderState(pagecanvas, documentlayoutsettings);
        listener.beginAt(pagecanvas.getSize(), canvas);
        renderElement(boxlayout);
        return pagecanvas;
    }

    /**
     * Renders one layout into the current canvas. It is used once by beginPage and up to twice by
     * beginSpanningPage, one call after the other.
     */
    private void renderElement(CommentBalloonLayout boxlayout)
            throws Exception
    {
        DocumentLayout layoutdocument;
        Shape shapebase;
        boolean flag;
        // The flag check sits outside the try block. A rejected second render therefore throws
        // without clearing the flag held by the render already running.
        if ((layoutdocument = boxlayout.source.getOwnerDocument()).isFlagged())
        {
            throw new IllegalStateException("Page rendering has already started");
        }
        try
        {
            boxlayout.source.getOwnerDocument().setFlagged(true);
            // Codes 10 and 11 bracket the whole render, and visitShape uses the same pair per
            // run.
            ElementBase.notifyLayout(boxlayout.source, 10);
            // flag records whether a filled background shape was applied, so that canvas.flush
            // further down only runs when shading was pushed here.
            if ((flag = (shapebase = boxlayout.document.getBackgroundShape()) != null && shapebase.getFilled()))
            {
                Shading shading = shapebase.getFill().getFillImpl().createShading(null);
                canvas.applyShading(shading);
            }
            FontResolver fontresolver = boxlayout.document.getCustomProperties();
            // The renderer and both border builders are created again for every render, so runs
            // and border segments from a previous page or half-page do not carry over.
            shapeRenderer = new PageRenderer(canvas, listener, fontresolver, debugFlag);
            borderContext = new BorderBuilder(2);
            cellContext = new BorderBuilder(3);
            DocumentPart.clearRecursive(boxlayout.source);
            // accept drives every enter/leave/visit callback in this class, and these write into
            // canvas and the border builders.
            boxlayout.accept(this);
            com.drarorel.tika.asp.words.internal.CompositeNode2 pagenode;
            // When the layout is visible, the section callbacks wrap the content in a transform
            // node, so the page node is child 0 of the current node rather than the current node
            // itself.
            if (boxlayout.isVisible())
            {
                pagenode = com.drarorel.tika.asp.words.internal.NodeUtils.castNode(canvas.getCurrent().getChild(0),
                        com.drarorel.tika.asp.words.internal.CompositeNode2.class);
            } else
            {
                pagenode = canvas.getCurrent();
            }
            // Installed only after traversal, so the processors receive the complete page node.
            ShapeLayoutProcessor.install(pagenode, (ParagraphEntity) (boxlayout.source),
                    boxlayout.source.asSection().getCompatibilityLevel());
            ElementBucketizer.install(pagenode);
            // Color conversion runs after installation and works on the whole current node tree.
            applyColorMode();
            if (flag)
            {
                canvas.flush();
            }
            // Notify code 11 is only reached on success. After an exception, only the finally
            // block runs and clears the busy flag.
            ElementBase.notifyLayout(boxlayout.source, 11);
        } finally
        {
            layoutdocument.setFlagged(false);
        }

    }

    /**
     * Mode 0 leaves colors unchanged and mode 1 converts the current node tree with a
     * GrayScaleEffect. Any other mode falls out of the switch and throws IllegalArgumentException.
     */
    private void applyColorMode()
            throws Exception
    {
        switch (canvas.getOwner().getSaveOptions().getColorMode())
        {
            case 0:
                return;

            case 1:
                com.drarorel.tika.asp.words.internal.ColorConverter.convert(canvas.getCurrent(),
                        new com.drarorel.tika.asp.words.internal.GrayScaleEffect());
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Places up to two layouts on one canvas. The low 32 bits of l hold the width as float bits,
     * and PackedPoint.getY supplies the height.
     */
    final com.drarorel.tika.asp.words.internal.PageCanvas beginSpanningPage(CommentBalloonLayout boxlayout,
                                                                        CommentBalloonLayout boxlayout1, long l, int i, DocumentLayoutSettings documentlayoutsettings)
            throws Exception
    {
        // flag is true when width is at least height. PageCanvas receives !flag as its portrait
        // argument, and the halves are then laid side by side instead of stacked.
        boolean flag = Float.intBitsToFloat((int) l) >= com.drarorel.tika.asp.words.internal.PackedPoint.getY(l);
        // f is half the longer side. For example, width 842 and height 595 give flag true and f
        // 421.
        float f = Math.max(Float.intBitsToFloat((int) l), com.drarorel.tika.asp.words.internal.PackedPoint.getY(l)) / 2.0F;
        com.drarorel.tika.asp.words.internal.PageCanvas pagecanvas = new com.drarorel.tika.asp.words.internal.PageCanvas(l, i, !flag);
        canvas = new RenderState(pagecanvas, documentlayoutsettings);
        listener.beginAt(pagecanvas.getSize(), canvas);
        if (boxlayout != null)
        {
            float f1;
            float f2;
            // In the wide case the first layout is shifted so its right edge lands on the midline:
            // with f 421 and right 400, x is 21. In the tall case its bottom edge meets the
            // midline instead.
            if (flag)
            {
                f2 = f - boxlayout.getRight();
                f1 = 0.0F;
            } else
            {
                f1 = f - boxlayout.getBottom();
                f2 = 0.0F;
            }
            renderAt(boxlayout, f2, f1);
        }
        if (boxlayout1 != null)
        {
            float f3;
            float f4;
            // The second layout starts exactly at the midline, at x f when wide or y f when tall.
            if (flag)
            {
                f4 = f;
                f3 = 0.0F;
            } else
            {
                f4 = 0.0F;
                f3 = f;
            }
            renderAt(boxlayout1, f4, f3);
        }
        return pagecanvas;
    }

    /**
     * Each half is drawn inside its own pushed offset transform and popped afterwards. Because
     * renderElement clears the busy flag in its finally block, the second call does not throw.
     */
    private void renderAt(CommentBalloonLayout boxlayout, float f, float f1)
            throws Exception
    {
        if (boxlayout == null)
        {
            return;
        } else
        {
            canvas.pushTransform(com.drarorel.tika.asp.words.internal.FixedPoint.pack(f, f1), false);
            renderElement(boxlayout);
            canvas.pop();
            return;
        }
    }

    /**
     * The transform pushed here when visible is popped in enterSection under the same condition,
     * and the page shading pushed here is popped there too. Cached borders are split between the
     * two callbacks: unmodified ones are applied here and modified ones in enterSection.
     */
    @Override
    final void leaveSection(CommentBalloonLayout boxlayout)
            throws Exception
    {
        if (boxlayout.isVisible())
        {
            canvas.pushTransform(com.drarorel.tika.asp.words.internal.FixedPoint.pack(0.0F, 0.0F), false);
        }
        RenderHelper.pushPageShading(boxlayout, canvas);
        if (boxlayout.isVisible())
        {
            separatorPainter.drawShading(boxlayout, canvas);
        }
        CellBorders cellborders;
        // Pages whose source has no first child get no cached borders applied.
        if (((ParagraphEntity) (boxlayout.source)).getFirstChild() != null && (cellborders = boxlayout.getCachedLayout()) != null && !cellborders.isModified())
        {
            applyBorders(cellborders);
        }
    }

    /**
     * Before the transform pushed in leaveSection is popped, the layout's matrix is set on it.
     * castNode requires the current node to be a DrawCanvas at that point.
     */
    @Override
    final void enterSection(CommentBalloonLayout boxlayout)
            throws Exception
    {
        CellBorders cellborders;
        if (((ParagraphEntity) (boxlayout.source)).getFirstChild() != null && (cellborders = boxlayout.getCachedLayout()) != null && cellborders.isModified())
        {
            applyBorders(cellborders);
        }
        RenderHelper.popPageShading(boxlayout, canvas);
        if (boxlayout.isVisible())
        {
            separatorPainter.drawBorders(boxlayout, canvas);
        }
        // The back color fill spans the rectangle from the start/end offsets to right/bottom. It
        // is added after the shading pop but before the transform pop.
        if (!canvas.getOwner().getBackColor().isEmpty())
        {
            canvas.addFill(new com.drarorel.tika.asp.words.internal.RectF(boxlayout.getStartOffset(), boxlayout.getEndOffset(),
                    boxlayout.getRight(), boxlayout.getBottom()), canvas.getOwner().getBackColor());
        }
        if (boxlayout.isVisible())
        {
            com.drarorel.tika.asp.words.internal.DrawCanvas transformnode;
            (transformnode = com.drarorel.tika.asp.words.internal.NodeUtils.castNode(canvas.getCurrent(),
                    com.drarorel.tika.asp.words.internal.DrawCanvas.class)).setTransform(boxlayout.getMatrix());
            canvas.pop();
        }
    }

    /**
     * Resets cellContext before adding the four sides, so boxes from earlier calls are not mixed
     * in. It then resolves them onto the canvas at once.
     */
    private void applyBorders(CellBorders cellborders)
            throws Exception
    {
        if (cellborders == null)
        {
            return;
        }
        cellContext.reset();
        cellContext.addBoxBorders(cellborders.getBounds(), cellborders.getLeftBorder(), cellborders.getRightBorder(), cellborders.getTopBorder(),
                cellborders.getBottomBorder());
        cellContext.resolveBorders(canvas);
    }

    @Override
    final void visitFrame(ParagraphGroupNode framebox)
            throws Exception
    {
        // Paired with the pop in visitFrameEnd.
        canvas.pushTransform(framebox.getLength(), false);
    }

    @Override
    final void visitFrameEnd()
    {
        canvas.pop();
    }

    @Override
    final void visitField(ParagraphNode paragraphnode)
            throws Exception
    {
        canvas.pushTransform(paragraphnode.getLength(), false);
    }

    /**
     * Resolves borderContext while still inside the field's transform, before popping it. This
     * draws borders that processRowBorders left pending for paragraphs inside table rows.
     */
    @Override
    final void leaveField(ParagraphNode paragraphnode)
            throws Exception
    {
        borderContext.resolveBorders(canvas);
        canvas.pop();
        // The markup color fill is added after the pop, so its rectangle is placed in the parent's
        // coordinates.
        if (!canvas.getOwner().getMarkupColor().isEmpty())
        {
            canvas.addFill(new com.drarorel.tika.asp.words.internal.RectF(paragraphnode.getStartOffset(),
                            paragraphnode.getEndOffset(), paragraphnode.getRight(), paragraphnode.getBottom()),
                    canvas.getOwner().getMarkupColor());
        }
        addTabStops(paragraphnode);
    }

    /**
     * Draws vertical stroke lines at the list indent. It returns early when the indent equals
     * Integer.MIN_VALUE.
     */
    private void addTabStops(ParagraphNode paragraphnode)
            throws Exception
    {
        if (paragraphnode.getListIndent() == 0x80000000)
        {
            return;
        }
        ArrayList arraylist = new ArrayList();
        ColumnSourceList itemlist;
        if ((itemlist = ((ParagraphEntity) paragraphnode.source.getContainer()).getOrCreateBorders(false)) != null)
        {
            ColumnSource element;
            com.drarorel.tika.asp.words.internal.Rect rect;
            for (Iterator iterator = itemlist.iterator(); iterator.hasNext();)
            {
                // Only column sources with the two listed shape types whose horizontal span
                // strictly contains the indent block a vertical range; an indent exactly on an
                // edge does not count.
                if ((((element = (ColumnSource)iterator.next()).getShapeType()) == 21595 || element.getShapeType() == 21537)
                        && paragraphnode.getListIndent() > (rect = paragraphnode.offsetBy(element)).getLeft()
                        && paragraphnode.getListIndent() < rect.getRight())
                {
                    com.drarorel.tika.asp.words.internal.NodeUtils.add(arraylist, new IntRange(rect.getTop(), rect.getBottom()));
                }
            }
        }
        // The node's own vertical range runs from relativeHeight to relativeHeight plus level. The
        // blocking ranges collected above are subtracted from it, and each range left over is
        // drawn.
        IntRange intrange2 = new IntRange(paragraphnode.getRelativeHeight(), paragraphnode.getRelativeHeight()
                + paragraphnode.getLevel());
        arraylist = intrange2.subtract(arraylist);
        int j = paragraphnode.getListIndent();
        // Integer positions are in thousandths. An indent of 72000 becomes x 72.0, and a range
        // start of 15000 becomes y 15.0.
        float f1 = j / 1000F;
        for (Iterator iterator1 = arraylist.iterator(); iterator1.hasNext();)
        {
            IntRange intrange2_1 = (IntRange)iterator1.next();
            com.drarorel.tika.asp.words.internal.ShapeNode shapenode;
            (shapenode = com.drarorel.tika.asp.words.internal.ShapeNode.ofRange(com.drarorel.tika.asp.words.internal.FixedPoint.pack(f1, intrange2_1.getStart() / 1000F),
                    com.drarorel.tika.asp.words.internal.FixedPoint.pack(f1, intrange2_1.getEnd() / 1000F))).setStroke(new com.drarorel.tika.asp.words.internal.StrokeStyle(com.drarorel.tika.asp.words.internal.Color2.EMPTY));
            canvas.addElement(shapenode);
        }

    }

    /**
     * Frame-like elements are reported to the listener here and closed with endFrame in leaveRow.
     * The pushed transform gets a rectangle geometry only when the element has bounds, plus the
     * element's matrix when it has one.
     */
    @Override
    final void enterRow(LayoutEntity element)
            throws Exception
    {
        if (element.isFrameLike())
        {
            listener.visitLayoutEntity(element);
        }
        com.drarorel.tika.asp.words.internal.DrawCanvas drawcanvas = canvas.pushTransform(element.getLength(), false);
        if (element.hasBounds())
        {
            drawcanvas.addGeometry(com.drarorel.tika.asp.words.internal.Path.createFromRectangle(element.getBounds()));
        }
        if (element.getMatrix() != null)
        {
            drawcanvas.applyTransform(element.getMatrix());
        }
    }

    @Override
    final void leaveRow(LayoutEntity element)
    {
        // Pops the transform pushed in enterRow before ending the frame, the reverse of the enter
        // order.
        canvas.pop();
        if (element.isFrameLike())
        {
            listener.endFrame();
        }
    }

    /**
     * Unlike enterRow, this always adds the run's bounds rectangle as geometry on the pushed
     * transform.
     */
    @Override
    final void enterCell(RowRun rowrun)
            throws Exception
    {
        listener.visitRowRun(rowrun);
        com.drarorel.tika.asp.words.internal.DrawCanvas canvas1 = canvas.pushTransform(rowrun.getLength(), false);
        canvas1.addGeometry(com.drarorel.tika.asp.words.internal.Path.createFromRectangle(rowrun.getBounds()));
    }

    @Override
    final void leaveCell(RowRun rowrun)
            throws Exception
    {
        // Pending paragraph borders from processRowBorders are resolved inside the run's
        // transform, before it is popped.
        borderContext.resolveBorders(canvas);
        canvas.pop();
        // Headers are filled with the grid color and other runs with the page color, each only
        // when that color is not empty. The fill is added after the pop, in parent coordinates.
        if (rowrun.isHeader() && !canvas.getOwner().getGridColor().isEmpty())
        {
            canvas.addFill(new com.drarorel.tika.asp.words.internal.RectF(rowrun.getStartOffset(), rowrun.getEndOffset(), rowrun.getRight(), rowrun.getBottom()), canvas.getOwner().getGridColor());
        } else
        if (!rowrun.isHeader() && !canvas.getOwner().getPageColor().isEmpty())
        {
            canvas.addFill(new com.drarorel.tika.asp.words.internal.RectF(rowrun.getStartOffset(), rowrun.getEndOffset(), rowrun.getRight(), rowrun.getBottom()), canvas.getOwner().getPageColor());
        }
        listener.leaveRowRun(rowrun);
    }

    /**
     * Each row node gets its own BorderBuilder on borderStack, so nested rows gather border
     * segments separately. leaveRowNode resolves it and pops in reverse order.
     */
    @Override
    final void enterRowNode(RowNode rownode)
            throws Exception
    {
        styleHandler.writeStart(rownode);
        listener.visitRow(rownode);
        canvas.pushTransform(rownode.getLength(), false);
        borderStack.push(new BorderBuilder(0));
    }

    @Override
    final void leaveRowNode(RowNode rownode)
    {
        // Resolves the row's builder before popping both the builder and the transform, so the
        // borders are drawn in the row's frame.
        currentContext().resolveBorders(canvas);
        borderStack.pop();
        canvas.pop();
        listener.leaveRow(rownode);
        styleHandler.writeEnd(rownode);
    }

    /**
     * Its signature declares no checked exceptions, so any Exception is wrapped in a
     * RuntimeException.
     */
    @Override
    final void enterParagraph(TableRowLayout paragraphlayout)
    {
        try
        {
            BoxLayout rowitem;
            // For a split candidate, the owning Column's width in thousandths becomes a vertical
            // shift f. For example, 36000 gives f 36.0, and the transform pushed here sits 36
            // above the paragraph's own position.
            if ((rowitem = (BoxLayout)paragraphlayout.source).isSplitCandidate())
            {
                int j = ((Column)((RowBox)rowitem.getOwner()).getOwner()).getWidth();
                int k = j;
                float f = j / 1000F;
                com.drarorel.tika.asp.words.internal.DrawCanvas drawcanvas = canvas.pushTransform(com.drarorel.tika.asp.words.internal.FixedPoint.pack(Float.intBitsToFloat((int) paragraphlayout.getLength()), com.drarorel.tika.asp.words.internal.FixedPoint.getY(paragraphlayout.getLength()) - f), false);
                // Adds as geometry the measured range from 0 to the column width over the first
                // child of the column's head.
                drawcanvas.addGeometry(com.drarorel.tika.asp.words.internal.Path.createFromRectangle(RenderHelper.measureRange(((RowBox)((Column)((RowBox)rowitem.getOwner()).getOwner()).getHead()).getFirstChild(), 0, k)));
                // Render the preceding simple blocks of the split row in the shifted frame.
                for (RowBox rowbox = (RowBox)((Column)((RowBox)rowitem.getOwner()).getOwner()).getHead(); rowbox != null && rowbox.isMergeableRow(); rowbox = (RowBox)rowbox.getPrev())
                {
                    rowbox.getFirstChild();
                    rowbox.getLastChild();
                    (new TableRowLayout(rowbox.getFirstChild(), true)).accept(this);
                }
                // Moves the current row builder's segments by the same -f offset applied to the
                // transform, before that transform is popped.
                currentContext().shiftSegments(0.0F, -f);
                canvas.pop();
            }

            // The regular path runs for every paragraph, after the split handling when there is
            // one. The transform pushed here is popped in leaveParagraph.
            styleHandler.writeStart(paragraphlayout);
            listener.visitShapeGroup(paragraphlayout);
            canvas.pushTransform(paragraphlayout.getLength(), false);
            currentContext().reset();
        } catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    @Override
    final void leaveParagraph(TableRowLayout paragraphlayout)
    {
        canvas.pop();
        listener.leaveShapeGroup(paragraphlayout);
        styleHandler.writeEnd(paragraphlayout);
    }

    /**
     * A cell that is not a merge start only pushes a transform. A merge-start cell also applies
     * shading, pushes a layer and then a transform, and pushes its bounds onto shapeStack.
     * leaveTextBox undoes the same number of pushes.
     */
    @Override
    final void enterTextBox(TableCellLayout celllayout)
            throws Exception
    {
        styleHandler.writeStart(celllayout);
        listener.visitTableCell(celllayout);
        if (!celllayout.isMergeStart())
        {
            canvas.pushTransform(celllayout.getLength(), false);
            return;
        }
        canvas.applyShading(celllayout.getShading());
        RenderHelper.applyCellShading(celllayout.getOffsetBounds(), celllayout.getShading(), canvas);
        com.drarorel.tika.asp.words.internal.ValueNode valuenode = canvas.pushLayer(0x2000000);
        com.drarorel.tika.asp.words.internal.DrawCanvas canvas1 = canvas.pushTransform(celllayout.getLength(), false);
        // The SourcedNode links the cell bounds to the pushed transform node and becomes the
        // layer's value.
        SourcedNode sourcednode = new SourcedNode(celllayout.getBounds(), canvas1);
        valuenode.setValue(sourcednode);
        com.drarorel.tika.asp.words.internal.RectF k = celllayout.getCachedBounds();
        // A suppressed cell pushes RectF.EMPTY, so enterHeader will not clip paragraph shading to
        // it.
        if (celllayout.isSuppressed())
        {
            sourcednode.setSourceNode(((ResizableEntity) celllayout.source).applyTextDirection(null));
            k = com.drarorel.tika.asp.words.internal.RectF.EMPTY;
        }
        shapeStack.push(k);
    }

    /**
     * Its signature declares no checked exceptions, so any Exception is wrapped in a
     * RuntimeException.
     */
    @Override
    final void leaveTextBox(TableCellLayout celllayout)
    {
        try
        {
            // A merge start pops twice, transform then layer, matching the two pushes in
            // enterTextBox.
            canvas.pop();
            if (celllayout.isMergeStart())
            {
                canvas.pop();
            }
            if (celllayout.isRendered())
            {
                // Rendered cells add their borders to the enclosing row's builder, and
                // leaveRowNode resolves them.
                BorderBuilder bordercontext = currentContext();
                setCellBorders(bordercontext, (ResizableEntity) celllayout.source, false);
            }
            if (celllayout.isMergeStart())
            {
                canvas.flush();
            }
            listener.leaveTableCell(celllayout);
            styleHandler.writeEnd(celllayout);
            // Runs before shapeStack is popped, so this cell's bounds stay on the stack during the
            // nested visit.
            processNestedCell(celllayout);
            if (celllayout.isMergeStart())
            {
                shapeStack.pop();
            }
        } catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Only merge type 3 is handled. It visits a TableCellLayout built from a copy of the source
     * cell, which drives enterTextBox and leaveTextBox again.
     */
    private void processNestedCell(TableCellLayout celllayout)
            throws Exception
    {
        if (celllayout.getMergeType() != 3)
        {
            return;
        } else
        {
            celllayout = new TableCellLayout(RenderHelper.copyCell((ResizableEntity) celllayout.source), (ResizableEntity) celllayout.source);
            celllayout.accept(this);
            return;
        }
    }

    /**
     * When flag is true, a hairline border is passed as the default to every resolveBorder call,
     * otherwise null.
     */
    static void setCellBorders(BorderBuilder bordercontext, ResizableEntity resizableentity, boolean flag)
            throws Exception
    {
        TableCellBox cellnode = (TableCellBox)resizableentity.getOwner();
        cellnode = (TableCellBox)cellnode.getPrev();
        com.drarorel.tika.asp.words.internal.RectF rectf = TableCellLayout.computeCellBounds(resizableentity);
        Border border = flag ? NodeUtils.toBorder(BorderStyle.hairlineBorder) : null;
        Border border2;
        Border border3;
        // For a vertical merge start, sides 6 and 7 are taken from the merge end returned in ref2.
        // Every other side always comes from the cell itself.
        if (resizableentity.isVerticalMergeStart())
        {
            Ref ref = new Ref(null);
            Ref ref2 = new Ref(null);
            RenderHelper.findVerticalMergeEnds(resizableentity, ref, ref2);
            ref.get();
            ResizableEntity mergeend = (ResizableEntity)ref2.get();
            border2 = TableCellLayout.resolveBorder(mergeend, 6, border);
            border3 = TableCellLayout.resolveBorder(mergeend, 7, border);
        } else
        {
            border2 = TableCellLayout.resolveBorder(resizableentity, 6, border);
            border3 = TableCellLayout.resolveBorder(resizableentity, 7, border);
        }
        int j;
        // A nonzero edge state is adjusted by the container's position. Head and tail together
        // give 0, head only with state 2 gives 1, and tail only gives 3. For example, state 2 on a
        // head that is not a tail becomes 1; other cases keep their value.
        if ((j = ((TableCellBox)resizableentity.getOwner()).getEdgeState()) != 0)
        {
            boolean flag1 = resizableentity.getContainer().isContainerHead();
            boolean flag2 = resizableentity.getContainer().isContainerTail();
            if (flag1 && flag2)
            {
                j = 0;
            } else
            if (flag1 && j == 2)
            {
                j = 1;
            } else
            if (flag2)
            {
                j = 3;
            }
        }
        bordercontext.addShadowedBoxBorders(rectf, TableCellLayout.resolveBorder(resizableentity, 1, border), TableCellLayout.resolveBorder(resizableentity, 2, border),
                TableCellLayout.resolveBorder(resizableentity, 3, border), TableCellLayout.resolveBorder(resizableentity, 0, border),
                border2, border3, j);
    }

    /**
     * Pushes a layer, then shading, then a transform that honours right-to-left. leaveHeader pops
     * the transform and later the layer.
     */
    @Override
    final void enterHeader(ParagraphLayoutEntity header)
            throws Exception
    {
        styleHandler.writeStart(header);
        listener.visitParagraphLayout(header);
        canvas.pushLayer(0x4000000);
        canvas.applyShading(header.getShading());
        // A line made only of markers (field characters and the like) shows no paragraph shading.
        if (!((LineNode) header.source).isFieldMarker())
        {
            // Shading is drawn only when the paragraph has visible borders or the canvas reports
            // it can optimize this shading.
            if (header.hasVisibleBorders() || canvas.canOptimize(header.getShading()))
            {
                com.drarorel.tika.asp.words.internal.RectF rectf = com.drarorel.tika.asp.words.internal.RectF.EMPTY;
                // The top of shapeStack is the innermost merge-start cell's bounds. Each clip
                // region is intersected with it unless it is empty, which happens with no
                // enclosing merge cell or a suppressed one.
                if (shapeStack.size() > 0)
                {
                    rectf = shapeStack.peek();
                }
                for (int j = 0; j < header.getClipRegions().getCount(); j++)
                {
                    com.drarorel.tika.asp.words.internal.RectF rectf1 = header.getClipRegions().get(j);
                    if (!rectf.isEmpty())
                    {
                        rectf1 = com.drarorel.tika.asp.words.internal.RectF.intersect(rectf1, rectf);
                    }
                    RenderHelper.applyCellShading(rectf1, header.getShading(), canvas);
                }
            }
        }
        canvas.pushTransform(header.getLength(), header.isRightToLeft());
        addOutlineEntries(header.getListLabels());
    }

    /**
     * Null entries and titles that are blank after normalization are skipped. Each remaining
     * Heading is placed at canvas.addOffset(0L), taken inside the header's transform pushed just
     * before this call.
     */
    private void addOutlineEntries(ArrayList<OutlineTitle> arraylist)
    {
        if (arraylist == null)
        {
            return;
        }
        Iterator iterator = arraylist.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            OutlineTitle tocentry;
            if ((tocentry = (OutlineTitle)iterator.next()) != null && com.drarorel.tika.asp.words.internal.StringUtil2.isNotBlank(com.drarorel.tika.asp.words.internal.MessageFormatter.normalize(tocentry.getTitle())))
            {
                com.drarorel.tika.asp.words.internal.Heading heading = new com.drarorel.tika.asp.words.internal.Heading(canvas.addOffset(0L), tocentry.getLevel(), tocentry.getTitle());
                canvas.addElement(heading);
            }
        } while (true);
    }

    @Override
    final void leaveHeader(ParagraphLayoutEntity header)
            throws Exception
    {
        // Pending style content is flushed before the transform pop, so it closes within the
        // header's frame.
        styleHandler.flushPending();
        canvas.pop();
        // Tab rectangles and borders are added after the transform pop, in the layer's frame, and
        // before the flush.
        addRectangles(header.getTabPositions());
        processRowBorders(header);
        canvas.flush();
        if (!canvas.getOwner().getStrokeColor().isEmpty())
        {
            canvas.addFill(header.getBounds3(), canvas.getOwner().getStrokeColor());
        }
        // This second pop removes the layer pushed in enterHeader.
        canvas.pop();
        listener.leaveParagraphLayout(header);
        styleHandler.writeEnd(header);
    }

    private void addRectangles(Iterable<LayoutKey> iterable)
    {
        for (LayoutKey v: iterable) {
            canvas.addElement(createRectangle(v.keyAtOrigin(), v.keyAtBottom()));
        }
    }

    /**
     * Builds a shape between two packed points with an empty-color stroke, the same style
     * addTabStops uses.
     */
    static com.drarorel.tika.asp.words.internal.ShapeNode createRectangle(long l, long l1)
    {
        com.drarorel.tika.asp.words.internal.ShapeNode shapenode;
        (shapenode = com.drarorel.tika.asp.words.internal.ShapeNode.ofRange(l, l1)).setStroke(new com.drarorel.tika.asp.words.internal.StrokeStyle(com.drarorel.tika.asp.words.internal.Color2.EMPTY));
        return shapenode;
    }

    /**
     * With visible borders, the builder is refilled with this paragraph's sides. Inside a table
     * row it returns without resolving, leaving the segments for leaveField or leaveCell.
     * Otherwise it resolves now, and without visible borders it resolves whatever the builder
     * already holds.
     */
    private void processRowBorders(ParagraphLayoutEntity header)
            throws Exception
    {
        if (header.hasVisibleBorders())
        {
            borderContext.reset();
            borderContext.addBoxBorders(header.getRegions(), header.getLeftBorder(), header.getRightBorder(), header.getTopBorder(),
                    header.getBottomBorder());
            if (header.isInTableRow())
            {
                return;
            }
        }
        borderContext.resolveBorders(canvas);
    }

    @Override
    final void visitShape(FieldRun fieldrun)
            throws Exception
    {
        ElementBase.notifyLayout(fieldrun.source, 10);
        shapeRenderer.render(fieldrun);
        styleHandler.processContent(fieldrun);
    }

    /**
     * This reverses visitShape's steps: content end, renderer finish, then notify 11.
     */
    @Override
    final void leaveShape(FieldRun fieldrun)
            throws Exception
    {
        styleHandler.finishContent(fieldrun);
        shapeRenderer.finish();
        ElementBase.notifyLayout(fieldrun.source, 11);
    }

    @Override
    final void visitTextRun(TextRunNode textrun)
    {
        // Text runs, breaks and tabs are only queued. They are emitted when the renderer flushes,
        // as visitSimple forces.
        shapeRenderer.queuePending(textrun);
    }

    @Override
    final void visitBreak(SpecialCharRun breakrun)
    {
        shapeRenderer.queuePending(breakrun);
    }

    @Override
    final void visitImage(PlainRun plainrun)
            throws Exception
    {
        // Unlike text runs, this draws right away instead of queuing.
        shapeRenderer.drawBoxGlyph(plainrun);
    }

    @Override
    final void visitTab(TabNode tabnode)
    {
        shapeRenderer.queuePending(tabnode);
    }

    @Override
    final void visitComment(ObjectTypeRun run) throws Exception
    {
        shapeRenderer.renderEndOfLine(run);
    }

    @Override
    final void visitHyperlink(ShapeRunConverter converter) throws Exception
    {
        shapeRenderer.renderDrawingObject(converter);
    }

    /**
     * Only bookmark starts produce anchors; bookmark ends are ignored.
     */
    @Override
    final void visitSymbol(BookmarkRun bookmarkrun)
            throws Exception
    {
        if (bookmarkrun.isBookmarkStart())
        {
            shapeRenderer.renderAnchor(bookmarkrun);
        }
    }

    @Override
    final void visitControl(AbstractFormFieldRun formfieldrun) throws Exception {
        shapeRenderer.renderFormField(formfieldrun);
    }

    @Override
    final void visitSimple(SimpleNode simplenode) throws Exception
    {
        // Queued runs are flushed before the field is written, so their output comes before the
        // field.
        shapeRenderer.flushPendingRuns();
        styleHandler.writeField(simplenode);
    }

    @Override
    final void visitNote(PlaceholderRun placeholderrun) throws Exception
    {
        shapeRenderer.renderHighlightBox(placeholderrun);
    }

    /**
     * Paired with visitEnd, which pops this layer.
     */
    @Override
    final void visitDepth(int j)
    {
        canvas.pushLayer(j);
    }

    @Override
    final void visitEnd()
    {
        canvas.pop();
    }

    /**
     * Returns the builder of the innermost open row node pushed by enterRowNode.
     */
    private BorderBuilder currentContext()
    {
        return borderStack.peek();
    }

    final RenderState getCanvas()
    {
        return canvas;
    }

    /**
     * Returns the flag passed to the constructor.
     */
    @Override
    final boolean isSkipped()
    {
        return debugFlag;
    }

    /**
     * Replaced by each beginPage or beginSpanningPage call.
     */
    private RenderState canvas;
    private com.drarorel.tika.asp.words.internal.ObjectStack<BorderBuilder> borderStack;
    /**
     * Shared by paragraphs and resolved in leaveField, leaveCell or processRowBorders.
     */
    private BorderBuilder borderContext;
    /**
     * Used only by applyBorders, which resets it before each use.
     */
    private BorderBuilder cellContext;
    private TableBorderDrawer separatorPainter;
    private FixedPageVisitor listener;
    private PageRenderer shapeRenderer;
    private ContentRangeWriter styleHandler;
    private boolean debugFlag;
    /**
     * Holds one entry per open merge-start cell, read by enterHeader to clip paragraph shading.
     */
    private com.drarorel.tika.asp.words.internal.ObjectStack<com.drarorel.tika.asp.words.internal.RectF> shapeStack;
}
