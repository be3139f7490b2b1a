/*
 * Wraps one cell entity as a layout entity and classifies it as a start, middle, end or link cell.
 * Only start and link cells have their child nodes and borders visited. The first constructor
 * derives the type from the owner box's edge state and its container's tail flag. The second marks
 * a link cell and shifts its offsets by the distance between two containers. Bounds are computed
 * once and cached; getOffsetBounds adds this layout's own start and end offsets to them.
 */
package com.drarorel.tika.asp.words;

final class TableCellLayout extends LayoutEntity
{
    TableCellLayout(ResizableEntity source, boolean topRowFlag) throws Exception {
        super(source);
        // topRowFlag must be assigned before computeMergeType, which reads it, and super(source)
        // must run first because the computation reads super.source.
        this.topRowFlag = topRowFlag;
        computeMergeType();
    }

    TableCellLayout(ResizableEntity source, ResizableEntity link) throws Exception {
        super(source);

        mergeType = LinkCell;

        // Shift by the distance between the linked cell's container and this one, in thousandths.
        setStartOffset(getStartOffset() - (((BoxLayout)link.getContainer()).getLeft() - super.source.getContainer().getLeft()) / 1000f);
        // The start offset takes the horizontal shift and the end offset the vertical one,
        // matching how getOffsetBounds adds them to x and y. For example, container lefts of 5000
        // and 2000 lower the start offset by 3.
        setEndOffset(getEndOffset() - (((BoxLayout)link.getContainer()).getTop() - super.source.getContainer().getTop()) / 1000f);
    }

    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception {
        ResizableEntity source = (ResizableEntity)super.source;

        source.isContinuation();

        // Enter and leave are always paired, so the visitor sees a box for every cell, even when
        // its contents are skipped.
        visitor.enterTextBox(this);

        if (isMergeStart()) {
            processNodes(visitor, source.getFirstChild());
            processElements(visitor, source.getOrCreateBorders(false));
        }

        visitor.leaveTextBox(this);
    }

    @Override
    final com.drarorel.tika.asp.words.internal.RectF getBounds() throws Exception {
        return getCachedBounds();
    }

    final com.drarorel.tika.asp.words.internal.RectF getCachedBounds() throws Exception {
        // EMPTY serves as the not-yet-computed marker, so a cell whose computed bounds are empty
        // is recomputed on every call.
        if (cachedBounds.isEmpty()) {
            cachedBounds = computeCellBounds((ResizableEntity)super.source);
        }

        return cachedBounds;
    }

    final com.drarorel.tika.asp.words.internal.RectF getOffsetBounds() throws Exception {
        com.drarorel.tika.asp.words.internal.RectF bounds = getCachedBounds();
        return new com.drarorel.tika.asp.words.internal.RectF(bounds.getX() + getStartOffset(), bounds.getY() + getEndOffset(), bounds.getWidth(), bounds.getHeight());
    }

    final boolean isSuppressed() {
        return ((TableCellBox)((ResizableEntity)super.source).getOwner()).isHorizontal();
    }

    final Shading getShading() {
        // A new Shading is built on each call: fill becomes the foreground pattern colour and
        // stroke the background.
        TextureState src = ((LayoutCellFormat)((TableCellBox)((ResizableEntity)super.source).getOwner()).getFrameProps()).getShading();
        Shading dest = new Shading();

        dest.setForegroundPatternColorData(src.getFill());
        dest.setBackgroundPatternColorData(src.getStroke());
        dest.setTexture(src.getTexture());

        return dest;
    }

    final int getMergeType() {
        return mergeType;
    }

    final boolean isMergeStart() {
        return mergeType == StartCell || mergeType == LinkCell;
    }

    final boolean isRendered() throws Exception {
        // A container of zero or negative height is never rendered, whatever the type. Link cells
        // also return false through the default branch.
        if (((BoxLayout)((ResizableEntity)super.source).getContainer()).getHeight() <= 0) {
            return false;
        }

        switch (mergeType) {
            case StartCell:
            case MiddleCell:
            case EndCell:
                return true;

            default:
                return false;
        }
    }

    static Border resolveBorder(ResizableEntity cell, int face, Border border) {
        TableCellBox owner = (TableCellBox)cell.getOwner();

        // A border passed in wins. Otherwise faces 0 and 3 are resolved against this cell through
        // the shared borders, and any other face is read from them directly.
        if (border != null) {
            return border;
        }

        Borders shared = ((LayoutCellFormat)owner.getFrameProps()).getBorders();

        if (face != 3 && face != 0) {
            return NodeUtils.toBorder(shared.getBorder(face));
        }
        else {
            return NodeUtils.toBorder(shared.resolveBorder(face, cell));
        }
    }

    static com.drarorel.tika.asp.words.internal.RectF computeCellBounds(ResizableEntity cell) throws Exception {
        com.drarorel.tika.asp.words.internal.RectF baseBounds = NodeUtils.getBaseBounds(cell);
        TableRowLayout cellGroup = new TableRowLayout((BoxLayout)cell.getContainer());

        // Cell coordinates are stored in thousandths. For example, a left of 1500 adds 1.5, plus
        // the start offset of a row layout built fresh from the container.
        float xOffset = cell.getLeft() / 1000f + cellGroup.getStartOffset();
        float yOffset = cell.getTop() / 1000f + cellGroup.getEndOffset();

        return new com.drarorel.tika.asp.words.internal.RectF(baseBounds.getX() + xOffset, baseBounds.getY() + yOffset, baseBounds.getWidth(), baseBounds.getHeight());
    }

    private void computeMergeType() throws Exception {
        ResizableEntity source = (ResizableEntity)super.source;

        // Edge state 0 gives a start cell and 3 an end cell. States 1 and 2 give a middle cell
        // unless the container is a tail, in which case 1 gives a start cell and 2 an end cell.
        // Any other state throws.
        switch (((TableCellBox)source.getOwner()).getEdgeState()) {
            case 0:
                mergeType = StartCell;
                break;

            case 1:
                mergeType = source.getContainer().isContainerTail() ? StartCell : MiddleCell;
                break;

            case 2:
                mergeType = source.getContainer().isContainerTail() ? EndCell : MiddleCell;
                break;

            case 3:
                mergeType = EndCell;
                break;

            default:
                throw new IllegalStateException("Unexpected cell merge type.");
        }

        RowBox row = (RowBox)((TableCellBox)source.getOwner()).getOwner();

        // A middle cell in a mergeable row becomes an end cell when topRowFlag is set and the
        // previous row exists and is not mergeable.
        if (mergeType == MiddleCell && row.isMergeableRow() && topRowFlag && !row.isFirst() && !((RowBox)row.getPrev()).isMergeableRow()) {
            mergeType = EndCell;
        }

        if (mergeType == MiddleCell) {
            // A middle cell followed only by zero-height cells up to the merge end becomes the end cell.
            for (TableCellBox owner = ((TableCellBox)source.getOwner()).getNextSibling();
                 owner != null && ((BoxLayout)owner.getFirstCell().getContainer()).getHeight() <= 0;
                 owner = owner.getNextSibling()) {
                // The scan stops at the first sibling whose container has positive height. Before
                // that, a sibling with edge state 3 or a tail container ends the merge here.
                if (owner.getEdgeState() == 3 || ((BoxLayout)owner.getFirstCell().getContainer()).isContainerTail()) {
                    mergeType = EndCell;
                    break;
                }
            }
        }
    }

    private static final int StartCell = 0x1;
    private static final int MiddleCell = 0x2;
    private static final int EndCell = 0x3;
    private static final int LinkCell = 0x4;

    /**
     * Every constructor sets this to one of the four constants or throws, so its default of 0 is
     * never kept.
     */
    private int mergeType;
    private com.drarorel.tika.asp.words.internal.RectF cachedBounds = com.drarorel.tika.asp.words.internal.RectF.EMPTY;
    /**
     * Read only by computeMergeType; the link constructor leaves it false.
     */
    private boolean topRowFlag;
}
