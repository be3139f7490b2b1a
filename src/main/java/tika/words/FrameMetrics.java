/*
 * Takes a snapshot of a frame's margins, line spacing, rotation and offset. Each value is read
 * once from a fixed vertex of the layout solver in the constructor, and the getters only return
 * these stored floats.
 */
package tika.words;

/** 文本框度量。
*/
final class FrameMetrics
{
	//#region 构造函数
	
	/** 构造函数
	 @param solver 提供各顶点的布局求解器
	*/
	public FrameMetrics(LayoutSolver solver)
	{
		marginLeft = NodeUtils.readLength(solver.getVertex(8));
		marginTop = NodeUtils.readLength(solver.getVertex(4));
		marginRight = NodeUtils.readLength(solver.getVertex(15));
		// The bottom margin, rotation and offset use readValue, while the other values use
		// readLength. Later changes to the solver are not reflected, because nothing is read
		// again.
		marginBottom = NodeUtils.readValue(solver.getVertex(16));
		lineSpacing = NodeUtils.readLength(solver.getVertex(13));
		rotation = NodeUtils.readValue(solver.getVertex(62));
		offset = NodeUtils.readValue(solver.getVertex(17));
	}
	
	//#endregion
	
	
	//#region 属性
	
	/** 左边距
	*/
	public final float getMarginLeft()
	{
		return marginLeft;
	}
	private float marginLeft;
	
	/** 上边距
	*/
	public final float getMarginTop()
	{
		return marginTop;
	}
	private float marginTop;
	
	/** 右边距
	*/
	public final float getMarginRight()
	{
		return marginRight;
	}
	private float marginRight;
	
	/** 下边距
	*/
	public final float getMarginBottom()
	{
		return marginBottom;
	}
	private float marginBottom;
	
	/** 垂直行间距
	*/
	public final float getLineSpacing()
	{
		return lineSpacing;
	}
	private float lineSpacing;
	
	/** 旋转角
	*/
	public final float getRotation()
	{
		return rotation;
	}
	private float rotation;
	
	/** 偏移量
	*/
	public final float getOffset()
	{
		return offset;
	}
	private float offset;
	
	//#endregion
}
