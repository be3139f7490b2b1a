package tika.words;

final class RatioScaleRule extends ScaleRule
{
	//#region 构造函数
	
	/** 构造函数
	 @param ratio 缩放比例
	*/
	public RatioScaleRule(float ratio)
	{
		this.ratio = ratio;
	}
	
	//#endregion
	
	
	//#region 方法\函数
	
	/** 将此规则应用于指定的一对顶点及其绘制上下文。
	 @param odd 叶顶点。边上的距离到内部顶点
	 @param even 布局中的内部顶点
	 @param ctx 呈现的上下文
	*/
	@Override
	public final void apply(LayoutVertex odd, LayoutVertex even, RenderContext2 ctx)
	{
		// 如果任一边定义较差，则不执行任何操作
		if (Float.isInfinite(odd.getDistance()) || Float.isInfinite(even.getDistance()))
		{
			return;
		}

		// 检查尺度约束，如果有
		if (odd.getDistance() > even.getDistance() * ratio)
		{
			ctx.getLayoutEngine().setDistance(even.getDistance() * ratio, odd);
		}
		else
		{
			ctx.getLayoutEngine().setDistance(odd.getDistance() / ratio, even);
		}
	}
	
	/** 此规则进行一些更改吗？
	*/
	@Override
	public final boolean isScaling()
	{
		return true;
	}
	
	//#endregion
	
	
	//#region 属性
	
	/** 这个属性规定了与第二个操作数的缩放关系的。
	*/
	private float ratio;
	
	//#endregion
}
