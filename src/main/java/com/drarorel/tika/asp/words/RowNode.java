package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * 表示一个渲染表格行的节点。
 */
final class RowNode extends LayoutEntity {
    /**
     * 初始化行节点的新实例。
     *
     * @param source 表格部件，必须不能是null参数。
     */
    RowNode(DocumentPart source) throws Exception {
        super(source);
        BoxLayout row;
        // Offsets are set only when the row's table floats (it has a floater record, looked up by
        // the table below) and a matching record is found; otherwise they keep their base values.
        if (((Column) ((RowBox) (row = ((BoxLayout) source)).getOwner()).getOwner()).isFloating()) {
            ColumnSourceList columns = null;
            // Inside a container of part type 16 the borders come from that cell; otherwise they
            // come from the page the box stands on.
            if (source.getContainer().getPartType() == 16) {
                ResizableEntity parent = (ResizableEntity) source.getContainer();
                columns = parent.getOrCreateBorders(false);
            } else {
                columns = source.asSection().getOrCreateBorders(false);
            }
            if (columns != null) {
                // The column is two levels up: from the box to the row box, then to the column.
                Column column = (Column) ((RowBox) row.getOwner()).getOwner();
                ColumnSource columnFormatData = columns.findByKey(column);
                if (columnFormatData != null) {
                    columnFormatData.recalc();
                    Polygon polygon = columnFormatData.getShape();
                    setStartOffset(polygon.getX());
                    setEndOffset(polygon.getY());
                }
            }
        }
    }


    /**
     * 使指定的访问器访问该表格行。
     *
     * @param visitor 要使用的指定访问器。
     */
    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception {
        int cutState;
        // Cut state 3 skips the row entirely, with no enter or leave calls.
        if ((cutState = getCutState((BoxLayout) (source))) == 3) {
            return;
        } else {
            visitor.enterRowNode(this);
        }
        boolean finished = false;
        nextEntity = (BoxLayout) (source);
        while (finished == false && nextEntity != null) {
            // Cut state 2 defers to each sibling. Once a sibling gives another value, that value
            // holds for the rest of the walk.
            if (cutState == 2) {
                cutState = getCutState(nextEntity);
            }
            if (cutState != 3) {
                new TableRowLayout(nextEntity).accept(visitor);
            }
            // The walk ends after the sibling whose parent is first in its story, or when the
            // siblings run out.
            finished = nextEntity.getContainer().isFirstInStory();
            nextEntity = nextEntity.getNextSibling();
        }
        visitor.leaveRowNode(this);
    }

    /**
     * 获取节点视觉偏移量（部件中的最后一个节点的偏移量）。
     *
     * @param partNode 部件，不能是null参数。
     * @return 长整数打包的偏移量。
     */
    static long getCellOffset(BoxLayout partNode) throws Exception {
        BoxLayout lastPart;
        lastPart = partNode.getLastSibling();
        // The left and top of the last sibling are packed into one long.
        return NodeUtils.packPair(lastPart.getLeft(), lastPart.getTop());
    }

    /**
     * 获取部件的描述。
     */
    final String getDescription3() {
        BoxLayout box = (BoxLayout) source;
        RowBox retTuple = (RowBox) box.getOwner();
        return ((Column) retTuple.getOwner()).getFormat().getDescription();
    }
}
