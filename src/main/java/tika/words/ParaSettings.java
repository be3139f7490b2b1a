/*
 * Paragraph settings: load builds the scale rule from the ar attribute, using 0.0 when it is
 * absent, and parses the alignment.
 */
package tika.words;

import tika.words.internal.AttrMap;

final class ParaSettings
{
	//#region 方法\函数
	
	public final void load(AttrMap<String> attrs)
	{
		// A zero ratio gives NoScaleRule; any other ratio gives RatioScaleRule.
		scale = ScaleRule.of((float)NodeUtils.getDouble(attrs, "ar", 0.0));
		alignment = Alignment.parse(attrs);
	}
	
	//#endregion
	
	
	//#region 属性
	
	public final ScaleRule getScale()
	{
		return scale;
	}
	private ScaleRule scale;
	
	public final Alignment getAlignment()
	{
		return alignment;
	}
	private Alignment alignment;
	
	//#endregion
}
