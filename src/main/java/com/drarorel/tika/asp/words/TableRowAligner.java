/*
 * Moves the cells of a row layout down to align them vertically in the owner's content area.
 * layout flattens the rows into cells and finds the lowest cell bottom. It then takes the free
 * space down to the content bottom, halving it when alignMode is 1, and shifts every cell by it.
 * Footnote and endnote parts move too unless the layout is locked, and so do borders that
 * needsAlignment accepts.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Rect;

import java.util.ArrayList;

/**
 * 表单元格垂直对齐定位器
 */
final class TableRowAligner extends BorderedBlockLayout {
	private boolean trailingAlign;
	private int alignMode;
	
	/**
	 * 创建一个表单元格垂直对齐定位器
	 * @param layoutEntity 所属的版式实体
	 * @param alignFlag 相对于版面的对齐方式
	 */
	TableRowAligner(ParagraphEntity layoutEntity, int alignFlag)
	{
		super(layoutEntity);
		alignMode = alignFlag;
		// The trailing flag is set for right-to-left entities and is used by needsAlignment.
		trailingAlign = !layoutEntity.isLeftToRight();
	}

	/**
	 * 计算单元格的垂直对齐方式
	 */
	@Override
	final void layout() throws Exception {
		int maxHeight = 0;
		ArrayList<ContainerEntity> cells = collectRowCells(getNodes());
		for (ContainerEntity entity : cells)
			maxHeight = Math.max(measureCellHeight(entity) + entity.getTop(), maxHeight);

		// For example, a content top of 100 and height of 500 give a bottom of 600. A lowest cell
		// at 450 leaves 150, which becomes 75 when alignMode is 1.
		int bottom = getOwner().getContentArea().getTop() + getOwner().getContentArea().getHeight();
		int inteval = bottom - maxHeight;

		// With no free space, or cells already overflowing, nothing moves.
		if (inteval <= 0)
			return;
		
		// 居中时只移动一半的剩余空间
		if (alignMode == 1)
			inteval /= 2;
		
		for (ContainerEntity entity : cells)
		{
			entity.applyShift(inteval);
			if (!isLocked())
			{
				if (entity.getFootnotePart() != null)
					entity.getFootnotePart().offsetBy(inteval);
				if (entity.getEndnotePart() != null)
					entity.getEndnotePart().offsetBy(inteval);
			}
		}

		for (ColumnSource border : getBorders())
			if (needsAlignment(border))
				border.offsetBy(inteval);
	}
	
    private boolean needsAlignment(ColumnSource border)
    {
        // Unanchored borders always move. Anchored ones stay put when the vertical offset is 5, or
        // 1 with vertical alignment 3, or 6 or 7 while trailingAlign is set.
        if (!border.isAnchored())
            return true;

        int alignTop = border.getFormat().getVerticalOffset();
        int valign = border.getFormat().getVerticalAlignment();

        int align;
        if (((alignTop != 5) &&
        		(alignTop != 1 || valign != 3) &&
        		(alignTop != 7 || !trailingAlign)) &&
            (alignTop != 6 || !trailingAlign))
        {
            align = 0;
        }
        else
            align = 1;

        return align == 0;
    }
    
    private int measureCellHeight(ContainerEntity entity) throws Exception {
    	if (entity.isEmpty())
    		return 0;

    	DocumentPart cursor;
    	// The cursor bottom comes from resolveTarget on the last child and its previous sibling,
    	// and is 0 when that gives null.
    	int cursorBottom = (cursor = resolveTarget(entity.getLastChild(), entity.getLastChild().getPrevSibling())) == null ? 0 : cursor.getBottom();
    	Rect rect = calcBox(entity, entity.getBottom());
    	int borderHeight = maxBorderWidth(rect) - rect.getTop();

    	// Height is the larger of the content bottom and the border extent, plus the border space;
    	// an empty cell measures 0.
    	return Math.max(cursorBottom, borderHeight) + getBorderSpace(entity);
    }
    
    private static ArrayList<ContainerEntity> collectRowCells(ArrayList<ContainerEntity> nodes) {
    	ArrayList<ContainerEntity> localNodes = new ArrayList<ContainerEntity>();
    	for (ContainerEntity node : nodes)
    	{
    		NodeUtils.addAll(localNodes, node.getCells());
    	}
        return localNodes;
    }
    
    /**
     * 检查展开后的所有单元格是否都通过 allowsBorder 检查
     * @param nodes 待检查的单元格列表
     * @return 全部通过时为 true，否则为 false
     */
    static boolean allCellsMatch(ArrayList<ContainerEntity> nodes) {
    	// An empty list returns true, since no cell can fail the check.
    	for (ContainerEntity node : collectRowCells(nodes))
    	{
    		if (!allowsBorder(node))
    			return false;
    	}
    	return true;
    }
}
