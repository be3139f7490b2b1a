/*
 * Lays out a table row as a floating frame. fromNode resolves the row and its start and end
 * cursors from a node inside a table, and computeLayout sizes the frame. The row's parts are laid
 * out at a trial width, the frame width is taken from the format or from a shrink-to-content
 * measure into endPos, and the height goes into startPos; the two swap roles when the orientation
 * gives a non-zero direction sign. computeExtras then derives border extents into extraRight and
 * extraBottom, applyWrapMargins adds these to the wrap distances, and computeFrame turns endPos
 * and startPos into the frame's region.
 */
package tika.words;

final class WrappedFrame extends Builder {
    /**
     * Creates a floating frame for the table row that holds the specified
     * node, or returns null when there is none.
     */
    static WrappedFrame fromNode(Cursor lastInvalid) {
        // Only a Container, through its holder's binding, or a BorderBox, through its source,
        // yields a row. Any other cursor, or a node outside a table, gives null.
        if (NodeUtils.getTableDepth(lastInvalid) <= 0)
            return null;

        TableRow row = null;

        Container container;
        if ((container = tika.words.internal.CollectionUtil.as(
                lastInvalid, Container.class)) != null) {
            ElementHolder holder = (ElementHolder) container.getSource();
            row = NodeUtils.getRow((Binding) holder
                    .getSource());
        } else {
            BorderBox box;
            if ((box = tika.words.internal.CollectionUtil.as(
                    lastInvalid, BorderBox.class)) != null)
                row = (TableRow) box.getSource();
        }

        if (row == null)
            return null;

        Cursor startContext = NodeUtils.getStartNode(row);
        Cursor endContext = NodeUtils.getEndNode(row);

        // When the row ends in a Container, the row is taken again from the binding reached
        // through getAncestor(8), while the start and end cursors found for the first row are
        // kept.
        if (endContext instanceof Container) {
            row = NodeUtils.getRow((Binding) endContext.getAncestor(8)
                    .getSource().getSource());
        }

        return new WrappedFrame(row, endContext, startContext);
    }

    /**
     * The order of steps matters: widths and heights are fixed first, computeExtras then reads the
     * laid-out nodes, and positionFloats lays the paragraphs out again with the final sizes.
     * Example: with no format width, a container width of 5000 and a measured content width of
     * 3200, the parts are laid out again at 3200 and endPos becomes 3200.
     */
    @Override
    final void computeLayout() throws Exception {
        int width = getFrameFormat().getWidth() > 0
                ? getFrameFormat().getWidth()
                : getFirstNode().getContainer().getWidth();

        int desiredWidth = computeOffset(width);
        boolean hasExtra = desiredWidth >= 0;
        if (hasExtra) {
            removeAll();
            layoutWithWidth(desiredWidth);
            endPos = desiredWidth;
        } else {
            endPos = width;
        }

        startPos = computeAvailable();
        boolean isCentered = getDirectionSign() != 0;
        // With orientation 1, 3 or 5 the roles swap: a measured width moves into startPos and
        // endPos takes the laid-out content height. Without a measure, the parts are laid out
        // again at the available height.
        if (isCentered) {
            if (desiredWidth >= 0) {
                startPos = endPos;
                endPos = getLastNode().getBottom() - getFirstNode().getTop();
            } else {
                removeAll();
                layoutWithWidth(startPos);
            }
        }

        computeExtras();
        syncChildren();
        adjustHeight();
        positionFloats();
    }

    @Override
    final int getTypeId() {
        return 21537;
    }

    final int getExtraRight() {
        return extraRight;
    }

    final int getExtraBottom() {
        return extraBottom;
    }

    @Override
    final int getDefaultMargin() {
        return DEFAULT_MARGIN;
    }

    /**
     * Despite its name, this yields a vertical position. It is the bottom of the nearest preceding
     * node that is not ignorable, or the container's spacing after when there is none, plus the
     * upper 32 bits of the container's translated offset.
     */
    @Override
    protected final int computeWidth() throws Exception {
        Cursor next = getFirstNode().getPreceding();
        while (next != null) {
            if (!NodeUtils.isIgnorable(next))
                return next.getBottom()
                        + (int) (getFirstNode()
                        .getContainer()
                        .getTranslatedOffset() >> 32);
            next = next.getPreceding();
        }

        return getFirstNode().getContainer().getSpacingAfter()
                + (int) (getFirstNode().getContainer().getTranslatedOffset() >> 32);
    }

    @Override
    final void adjustFrame() throws Exception {
        // Keeps the current vertical position: the recomputed region is shifted to the present
        // frame's Y, so only its X and size can change. setFrame is called only when the result
        // differs.
        if (isLocked())
            return;

        if (!hasFrame())
            return;

        Region frame = computeFrame();
        Region frame2 = getFrame();
        Region frame3 = frame.translate(0, frame2.getY() - frame.getY());

        if (!frame2.sameAs(frame3))
            setFrame(frame3);
    }

    /**
     * endPos is the region width and startPos its height. Under horizontal relation 1, alignment 1
     * moves left by the left distance but not below 0, and alignment 3 moves right by the right
     * distance but not past the section width minus the frame width. Example: scaledX 100 with a
     * left distance of 150 gives 0.
     */
    @Override
    protected final Region computeFrame() throws Exception {
        int scaledX = toScaledX(endPos);
        if (getFrameFormat().getHorizontalRelation() == 1) {
            int leftDistance = getFrameFormat().getDistanceLeft();
            int rightDistance = getFrameFormat().getDistanceRight();
            if (getFrameFormat().getHorizontalAlignment() == 1)
                scaledX = Math.max(0, scaledX
                        - getFrameFormat().getDistanceLeft());
            else if (getFrameFormat().getHorizontalAlignment() == 3) {
                scaledX = Math.min(scaledX
                        + getFrameFormat().getDistanceRight(), findSection().getWidth() - endPos);
            }
        }

        int scaledY = computeYPos();

        Region tempRegion = new Region(scaledX, scaledY, endPos, startPos);
        return finishFrame(tempRegion);
    }

    /**
     * extraRight and extraBottom are added to the left and right distances passed to inflate, so
     * the border overhang from computeExtras widens the wrap area. The top and bottom distances
     * are used unchanged.
     */
    @Override
    protected final Region applyWrapMargins(Region region) {
        Region wrapRegion = region.expandForWrap(getFrameFormat().getWrapType(), 2);
        wrapRegion = wrapRegion.inflate(
                getFrameFormat().getDistanceLeft() + extraRight,
                getFrameFormat().getDistanceTop(),
                getFrameFormat().getDistanceRight() + extraBottom,
                getFrameFormat().getDistanceBottom());
        wrapRegion.normalize();
        return wrapRegion;
    }

    @Override
    protected final boolean isFloating() {
        return true;
    }

    private void syncChildren() throws Exception {
        if (!hasContent())
            return;

        // Walks from the first node to the last, jumping over each container as a whole through
        // skipContainer.
        Cursor n = getFirstNode();
        while (n != null) {
            Container shape_;
            if ((shape_ = tika.words.internal.CollectionUtil.as(n,
                        Container.class)) != null)
                n = NodeUtils.skipContainer(shape_);
            if (n == getLastNode())
                break;

            n = n.getFollowing();
        }
    }

    /**
     * Only a last node of part type 32 is stretched, and it is only ever grown. Example: a desired
     * height of 2000 against 1800 laid out adds 200 to the last node's height, while taller
     * content is left as is. The desired height is endPos when the direction sign is non-zero,
     * because computeLayout swapped the roles.
     */
    private void adjustHeight() throws Exception {
        if (getLastNode().getPartType() != 32)
            return;

        int desiredHeight = getDirectionSign() != 0 ? endPos : startPos;
        int actualHeight = getLastNode().getBottom()
                - getFirstNode().getTop();
        int heightDifference = desiredHeight - actualHeight;
        if (heightDifference > 0)
            getLastNode().setHeight(
                    getLastNode().getHeight() + heightDifference);
    }

    /**
     * Callers only test for non-zero, so orientations 1, 3 and 5 all swap width and height; the
     * sign itself is never used.
     */
    private int getDirectionSign() {
        switch (getFrameFormat().getOrientation()) {
            case 1:
            case 5:
                return 1;
            case 3:
                return -1;
        }

        return 0;
    }

    private void computeExtras() {
        int w0 = 0;
        int h0 = 0;
        int w1 = 0;
        int h1 = 0;

        // Retrieve the end node and collect the border widths of cells and rows.
        Cursor end = ((LayoutNode2) getLastNode()).getNext();
        boolean tabHidden = getFirstNode().getOptions().isSimplified();

        NodeWriter node = getFirstNode().getSource();
        while (node != null && (end == null || node != end.getSource())) {
            switch (node.getLayoutType()) {
                case 8: {
                    // For cells, the left border of the first cell and the right border of the
                    // cell after the last one count, each as the larger of half the line plus the
                    // padding and the full line. Example: a 30-wide left border with padding 100
                    // gives max(15 + 100, 30) = 115. This is skipped when the options are
                    // simplified.
                    if (!tabHidden) {
                        ElementHolder holder = (ElementHolder) node;
                        TableCellNode cell = (TableCellNode) holder.getFirstCell();
                        TableCellNode cell1 = (TableCellNode) ((ElementHolder)
                                node).getLastCell();

                        int border1 = ((CellFormat) cell.getOwner2()).getBorders()
                                .getBorder(1).getLineWidth();
                        int border2 = ((CellFormat) ((TableCellNode) cell1.getNextNode())
                                .getOwner2()).getBorders().getBorder(2).getLineWidth();

                        w1 = Math.max(w1,
                                (border1 / 2)
                                        + ((CellFormat) cell.getOwner2()).getLeftPadding());
                        h1 = Math.max(h1,
                                (border2 / 2)
                                        + ((CellFormat) ((TableCellNode) cell1.getNextNode())
                                        .getOwner2()).getRightPadding());

                        w1 = Math.max(w1, border1);
                        h1 = Math.max(h1, border2);
                    }

                    break;
                }
                case 32: {
                    TableRow lead = (TableRow) node;
                    Border2 borders = ((CellProperties) lead.getOwner2()).getBorders();

                    // For rows, a visible side border counts its line width plus the default
                    // space, less the row's indent on that side. A large indent can make the value
                    // negative, which leaves 0 as the maximum.
                    int left = 0;
                    int right = 0;
                    if (borders.getBorder(1).isVisible()) {
                        left = borders.getBorder(1).getLineWidth()
                                + BorderSpec2.getDefaultSpace();
                        left -= ((CellProperties) lead.getOwner2())
                                .getLeftIndent();
                    }

                    if (borders.getBorder(2).isVisible()) {
                        right = borders.getBorder(2).getLineWidth()
                                + BorderSpec2.getDefaultSpace();
                        right -= ((CellProperties) lead.getOwner2())
                                .getRightIndent();
                    }

                    w0 = Math.max(w0, left);
                    h0 = Math.max(h0, right);

                    break;
                }
                default:
                    throw new IllegalStateException
                            ("Unexpected layout type.");
            }

            node = node.getLayoutTarget();
        }

        // The cell and row extents are combined by maximum, never summed.
        extraRight = Math.max(w1, w0);
        extraBottom = Math.max(h1, h0);
    }

    private int computeOffset(int availWidth) throws Exception {
        // Always lays out at availWidth first, so the parts are laid out even when -1 is returned
        // for a fixed format width. A first node of part type 8 uses computeMaxGap. Otherwise a
        // width is measured only for a single-node frame or, when not simplified, for one whose
        // first span is an image drawing with wrap type 0 and a text code other than 5121,
        // followed by nothing or only text-kind spans.
        layoutWithWidth(availWidth);

        boolean isFixed = getFrameFormat().getWidth() > 0;
        if (isFixed)
            return -1;

        boolean isRow = getFirstNode().getPartType() == 8;
        if (isRow)
            return computeMaxGap();

        getFirstNode();

        boolean applies = false;
        if ((applies = getFirstNode() == getLastNode()) != true) {
            if (!getFirstNode().getOptions().isSimplified()) {
                BorderBox box = (BorderBox) getFirstNode();
                SpanEntity sp = box.findSpan(true, true);
                boolean isImageSpan = sp.getTypeCode() == 25604
                        && sp.getProperties().getWrapping()
                        .getWrapType() == 0
                        && sp.getTextCode() != 5121
                        && ((DrawingSpan) sp).getDrawing().hasImage();

                if (isImageSpan) {
                    sp = (SpanEntity) sp.getNextSibling();
                    if (sp != null)
                        sp = RangeCursor.findNext(
                                sp, (SpanEntity) box.getLastChild());
                    applies = sp == null
                            || CharKindTable.isTextKind(sp.getTypeCode());
                }
            }
        }

        int offset = -1;
        if (applies) {
            BorderBox box = (BorderBox) getFirstNode();

            // The measured width is the box's left plus its indent plus the row's right offset. A
            // result of -1 means no measure, and computeLayout then keeps the full width.
            offset = box.getLeft() + BorderBox.getIndent(box);
            offset += ((TableRow) box.getSource()).getRightOffset();
        }

        return offset;
    }

    /**
     * Takes the largest cell right edge, less its border offset, over all part-type-8 nodes from
     * first to last inclusive. With no such node the result stays Integer.MIN_VALUE, which
     * computeLayout treats like -1 because it is negative.
     */
    private int computeMaxGap() throws Exception {
        getFirstNode();

        int portion = Integer.MIN_VALUE;
        boolean hidden = getFirstNode().getOptions().isSimplified();
        Cursor end = getLastNode().getFollowing();

        for (Cursor node = getFirstNode(); node != end; node = node.getFollowing()) {
            if (node.getPartType() == 8) {
                Container cell = (Container) node;

                int offset = hidden
                        ? 0
                        : NodeUtils.getBorderOffset((TableCellNode) ((TableCellNode)
                        ((ElementHolder) cell.getSource()).getLastCell()).getNextNode());
                portion = Math.max(portion, cell.getRight() - offset);
            }
        }

        return portion;
    }

    /**
     * Swaps the container width for tempWidth while each part is rebound to this frame and its
     * breaks are resolved with unlimited height. The width is restored afterwards so the container
     * keeps its own width. The loop continues from the node the resolver returns, which is also
     * the one added.
     */
    private void layoutWithWidth(int tempWidth) throws Exception {
        int origWidth = getFirstNode().getContainer().getWidth();
        getFirstNode().getContainer().setWidth(tempWidth);

        BreakResolver resolver = new BreakResolver();
        Cursor endContext = ((LayoutNode2) getLastNode()).getNext();
        LayoutNode2 part;

        for (part = (LayoutNode2) getFirstNode(); part != endContext; part = part
                .getNext()) {
            part.bindContainer(getFirstNode().getContainer());
            part.setContainer(this);

            resolver.resolve(part, Integer.MAX_VALUE, true);
            if (resolver.getNode() != null)
                resolver.getNode().hasStory();

            part = resolver.getNode();
            addPart(part);
        }

        alignVerticals();
        getFirstNode().getContainer().setWidth(origWidth);
    }

    /**
     * Repositions only part-type-32 boxes whose row alignment is non-zero; the walk stops after
     * the last node.
     */
    private void alignVerticals() throws Exception {
        for (Cursor node = getFirstNode(); node != null; node = node.getFollowing()) {
            if (node.getPartType() == 32) {
                BorderBox box = (BorderBox) node;
                TableRow lead = (TableRow) box.getSource();
                int jc = ((CellProperties) lead
                        .getOwner2()).getAlignment();

                if (jc != 0)
                    ParagraphLayout2.positionFromStart(
                            (BorderBox) node);
            }

            if (node == getLastNode())
                break;
        }
    }

    /**
     * Lays out each part-type-32 paragraph again, with the box and its container set to the
     * frame's line width (startPos when swapped, else endPos, fitted by FieldCodes). Both widths
     * are put back afterwards.
     */
    private void positionFloats() throws Exception {
        for (Cursor node = getFirstNode(); node != null; node = node.getFollowing()) {
            if (node.getPartType() == 32) {
                BorderBox box = (BorderBox) node;
                int width = box.getWidth();
                int width2 = box.getContainer().getWidth();
                int width3 = getDirectionSign() != 0 ? startPos : endPos;
                box.setWidth(
                        FieldCodes.fitWidth(box, width3, FieldCodes.getTextIndent(box)));
                box.getContainer().setWidth(width3);
                ParagraphLayout2.layoutParagraph(box);
                box.setWidth(width);
                box.getContainer().setWidth(width2);
            }

            if (node == getLastNode())
                break;
        }
    }

    /**
     * A positive format height is taken as is, zero means the content height, and a negative
     * height is a minimum. Example: -500 with 300 of content gives 500. The result never exceeds
     * the host height.
     */
    private int computeAvailable() throws Exception {
        int availHeight = getFrameFormat().getHeight();
        if (availHeight <= 0) {
            int contentHeight = getLastNode().getBottom()
                    - getFirstNode().getTop();
            availHeight = availHeight == 0
                    ? contentHeight
                    : Math.max(-availHeight, contentHeight);
        }

        return Math.min(availHeight, getHost().getHeight());
    }

    private int computeYPos() throws Exception {
        int scaledY = toScaledY(startPos);
        scaledY = clampToBounds(scaledY);
        checkOverflow();
        return scaledY;
    }

    /**
     * Applies only to hidden frames with size mode 2, where the host must be a ParagraphEntity.
     * Overflow is set when startPos plus the value of computeWidth lies beyond the host's content
     * bottom.
     */
    private void checkOverflow() throws Exception {
        if (!isHidden())
            return;

        boolean autoFit = getFrameFormat().getSizeMode() == 2;
        if (!autoFit)
            return;

        ParagraphEntity holder = (ParagraphEntity) getHost();
        int width = computeWidth();
        boolean noWrap = startPos + width <= holder.getContentBottom(false);
        setOverflow(!noWrap);
    }

    /**
     * Ensures that the floating frame stays inside of its bounds.
     */
    private int clampToBounds(int scaledY) throws Exception {
        // Example: startPos 400 and scaledY 800 against a host height of 1000 overshoot by 200, so
        // the frame moves up to 600. It never moves above 0.
        int bottom = startPos + scaledY;
        int boundary = getHost().getHeight();

        int delta = bottom - boundary;
        if (delta > 0) {
            scaledY = Math.max(0, scaledY - delta);
        }

        return scaledY;
    }

    /**
     * Takes its frame properties from the row's properties; initialize is called once the base
     * constructor has returned.
     */
    private WrappedFrame(TableRow row, Cursor endNode, Cursor startNode) {
        super(row, ((CellProperties) row.getOwner2())
                        .getFrameProperties(true),
                endNode, startNode);

        initialize();
    }

    /**
     * Once computeLayout has run, endPos holds the frame width and startPos its height, with the
     * roles swapped for a non-zero direction sign. Both hold Integer.MIN_VALUE until then.
     */
    private int endPos = Integer.MIN_VALUE;
    private int startPos = Integer.MIN_VALUE;
    /**
     * Set by computeExtras and read by applyWrapMargins and the two getters.
     */
    private int extraRight;
    private int extraBottom;

    /**
     * Returned by getDefaultMargin; converted once from 72 points.
     */
    private static int DEFAULT_MARGIN = tika.words.internal.CollectionUtil.fromPoints(72.0);
}
