package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

/** 描述对齐规则如何在框内放置对象。
*/
final class Alignment
{
	//#region 构造函数
	
	/** 构造函数
	 @param h 水平对齐方式
	 @param v 垂直对齐方式
	*/
	private Alignment(int h, int v)
	{
		horzAlign = h;
		vertAlign = v;
	}
	
	/** 解析
	*/
	public static Alignment parse(AttrMap<String> attrs)
	{
		// Without attributes the object is centred both ways (h 0, v 1).
		int h = 0;
		int v = 1;
		if (attrs.containsKey("horzAlign"))
		{
			h = EnumParser.parseHorzAlign(attrs.get("horzAlign"));
		}
		if (attrs.containsKey("vertAlign"))
		{
			v = EnumParser.parseVertAlign(attrs.get("vertAlign"));
		}
		return new Alignment(h, v);
	}
	
	//#endregion
	
	
	//#region 方法\函数
	
	/** 按对齐方式把指定大小的对象放在给定框内。
	 @param obj 对象的大小
	 @param box 目标框
	 @return 对象放置后的边界
	*/
	public final Rect place(long obj, Rect box)
	{
		// obj holds width in the low 32 bits and height via unpackY. The returned Rect keeps obj
		// as its size.
		float x;
		switch (horzAlign)
		{
			case 0: // ST_HorizontalAlignment 居中
				// E.g. box x 10, width 100 and object width 40 give x 40 when centred and x 70
				// when right-aligned. An object wider than the box starts left of it.
				x = box.getX() + (box.getWidth() - Float.intBitsToFloat((int) obj)) / 2;
				break;
			case 1: // ST_HorizontalAlignment 左
			case 2: // ST_HorizontalAlignment 齐
				x = box.getX();
				break;
			case 3: // ST_HorizontalAlignment 右
				x = box.getX() + (box.getWidth() - Float.intBitsToFloat((int) obj));
				break;
			default:
				// Values outside 0..3 from either parse end here instead of falling back to a
				// default.
				throw new IllegalStateException("Unexpected alignment.");
		}
		
		float y;
		switch (vertAlign)
		{
			case 0: // ST_VerticalAlignment 底部
				y = box.getY() + (box.getHeight() - PackedFloatPair.unpackY(obj));
				break;
			case 1: // ST_VerticalAlignment 居中
				y = box.getY() + (box.getHeight() - PackedFloatPair.unpackY(obj)) / 2;
				break;
			case 2: // ST_VerticalAlignment 最上
			case 3: // ST_VerticalAlignment 齐
				y = box.getY();
				break;
			default:
				throw new IllegalStateException("Unexpected alignment.");
		}
		return new Rect(PackedPoint.packFloats(x, y), obj);
	}
	
	//#endregion
	
	
	//#region 属性
	
	/** 水平对齐方式
	*/
	private int horzAlign;

	/** 垂直对齐方式
	*/
	private int vertAlign;
	
	//#endregion
}
