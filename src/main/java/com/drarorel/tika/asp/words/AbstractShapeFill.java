package com.drarorel.tika.asp.words;

/**
 * 抽象形状填充
 */
abstract class AbstractShapeFill extends ShapeWrapper implements StyleSheetHolder
{
	/**
	 * 创建对象的副本
	 */
	@Override
	ShapeWrapper duplicate(boolean isCloneChildren, NodePairListener pairListener)
	{
		AbstractShapeFill copy = (AbstractShapeFill) super.duplicate(isCloneChildren, pairListener);
		
		// Only a non-null fill or effect is replaced in the copy; a null one stays as the base
		// duplicate left it.
		if (fill != null)
		{
			copy.fill = fill.copy();
		}
		
		if (effect != null)
		{
			copy.effect = effect.copyList();
		}
		
		return copy;
	}
	
	/**
	 * 获取填充，未设置时创建默认填充
	 */
	public final FormatSource getFillFormat()
	{
		// A default ResolverDelegate is created lazily, so this getter never returns null.
		if (fill == null)
		{
			fill = new ResolverDelegate();
		}
		
		return fill;
	}
	
	/**
	 * 设置填充
	 */
	public final void setFillFormat(FormatSource value)
	{
		this.fill = value;
	}
	
	/**
	 * 获取效果列表
	 */
	public EffectList getEffectList()
	{
		return effect;
	}
	
	/**
	 * 设置效果列表
	 */
	public void setEffectList(EffectList effectList)
	{
		this.effect = effectList;
	}
	
	/**
	 * 是否存在背景透明
	 */
	public boolean hasTransparency() throws Exception
	{
		if (getFillFormat() != null)
		{
			// Reading the fill through getFillFormat creates a default fill if none was set. Either
			// opacity or effective alpha below 1.0 counts as transparent.
			if (getFillFormat().getOpacity() < 1.0 || getFillFormat().getScaleX() < 1.0)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 获取填充格式；组填充时取父形状的填充
	 */
	@Override
	public final FormatSource getStyleSheet()
	{
		// A group fill (kind 6) defers to the parent shape's fill, and that lookup repeats upward while
		// parents also use group fills.
		if (getFillFormat().getFillType() != 6)
		{
			return getFillFormat();
		}
		
		ShapeBase base;
		if ((base = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(getParentNode(), ShapeBase.class)) != null
				&& base.getShapeData() instanceof StyleSheetHolder)
		{
			return ((StyleSheetHolder) base.getShapeData()).getStyleSheet();
		}
		
		// Reached when the parent is not a ShapeBase or its shape data holds no style sheet.
		return null;
	}
	
	/** 形状填充 */
	private FormatSource fill;
	/** 有形状的效果列表 */
	protected EffectList effect;
}
