package tika.words;

import tika.words.internal.MathUtil;

abstract class ScaleRule
{
	//#region 静态方法
	
	/** 建立一个新的缩放规则
	 @param ratio 指定的缩放，或不缩放
	 @return 一个新的缩放规则
	*/
	public static ScaleRule of(float ratio)
	{
		// A zero ratio means no scaling. Every other value, negatives included, gets a ratio rule,
		// so RatioScaleRule never gets zero from here.
		if (MathUtil.isZero(ratio))
		{
			return new NoScaleRule();
		}
		return new RatioScaleRule(ratio);
	}
	
	//#endregion
	
	
	//#region 方法\函数
	
	/** 将此规则应用于指定的一对顶点及其绘制上下文。
	 @param since 叶顶点。边上的距离到内部顶点
	 @param go 布局中的内部顶点
	 @param ctx 呈现的上下文
	*/
	public abstract void apply(LayoutVertex since, LayoutVertex go, RenderContext2 ctx);
	
	/** 此规则进行一些更改吗？
	*/
	public abstract boolean isScaling();
	
	//#endregion
}
