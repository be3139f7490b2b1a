package com.drarorel.tika.asp.words;

/**
 * 单元格的行列定位器
 */
final class CellPosition2 {
	private int row, column;

	/**
	 * 创建一个行列位置定位器
	 */
	public CellPosition2() {}
	/**
	 * 创建一个行列位置定位器
	 * @param row 行位置
	 * @param column 列位置
	 */
	CellPosition2(int row, int column)
	{
		this.row = row;
		this.column = column;
	}
	/** 获取当前定位器对象的哈希编码值 */
	@Override
	public final int hashCode()
    {
        // XOR makes swapped positions collide: (1,2) and (2,1) both hash to 3. Equal positions
        // still hash equally.
        return row ^ column;
    }

    /**
     * 检查传递的对象是否与当前对象的标识相等
     * @param obj 要比较的对象
     * @return 如果当前对象的标识与 obj 的标识相等，则为 true；否则为 false
     */
    @Override
    public final boolean equals(Object obj)
    {
        // Classes must match exactly, so null and subclasses are never equal.
        if (obj == null || getClass() != obj.getClass())
        {
        	return false;
        }
        return isSamePosition((CellPosition2) obj);
    }
    
    //-----------------------------------------------------------------
    //------------------------ Non-public API -------------------------
    //-----------------------------------------------------------------

    /**
     * 检查两个行列位置定位器的位置信息是否相同
     * @param posApp 要检查的行列位置定位器
     * @return 如果当前定位器与要检查的定位器的位置信息相同，则为 true；否则为 false
     */
    private boolean isSamePosition(CellPosition2 posApp)
    {
        if (this.row == posApp.row &&
            this.column == posApp.column)
        {
            return true;
        }
        return false;
    }
}
