package tika.words;

/**
 * Returned by ScaleRule.of for a zero ratio. isScaling reports false so callers can tell that
 * apply changes nothing.
 */
final class NoScaleRule extends ScaleRule
{
	//#region 方法\函数
	
	/** 将此规则应用于指定的一对顶点及其绘制上下文。
	 @param even 叶顶点。边上的距离到内部顶点
	 @param odd 布局中的内部顶点
	 @param ctx 呈现的上下文
	*/
	@Override
	public final void apply(LayoutVertex even, LayoutVertex odd, RenderContext2 ctx)
	{
	}
	
	/** 此规则进行一些更改吗？
	*/
	@Override
	public final boolean isScaling()
	{
		return false;
	}
	
	//#endregion
}
