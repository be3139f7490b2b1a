package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import java.util.ArrayList;

/** 线
*/
final class LineEndpoints
{
	//#region 构造函数
	
	/** 构造函数
	 @param start 起始坐标
	 @param end 终点坐标
	 @param startBounds 起点所在的边界
	 @param endBounds 终点所在的边界
	*/
	public LineEndpoints(long start, long end, Rect startBounds, Rect endBounds)
	{
		// Both endpoints store x as float bits in the low 32 bits, and unpackY gives y. Length and
		// both side lists are computed once here and never recomputed.
		this.start = start;
		this.end = end;
		length = CollectionUtil.distance(this.start, this.end);
		startSides = collectSides(start, startBounds);
		endSides = collectSides(end, endBounds);
	}
	
	/** 返回点所落在的边界各边的编号
	*/
	private static Iterable<Integer> collectSides(long pos, Rect bounds)
	{
		// Side numbers are top 2, bottom 3, left 0 and right 1, matched with tolerance. A corner
		// point gets two numbers, e.g. top-left yields [2, 0]. A point on no side yields an empty
		// list.
		ArrayList<Integer> sides = new ArrayList<Integer>();
		// Check each side of the bounds to see if the point intersects it
		if (MathUtil.nearlyEquals(PackedPoint.unpackY(pos), bounds.getTop()))
		{
			CollectionUtil.add(sides, 2);
		}
		if (MathUtil.nearlyEquals(PackedPoint.unpackY(pos), bounds.getBottom()))
		{
			CollectionUtil.add(sides, 3);
		}
		if (MathUtil.nearlyEquals(Float.intBitsToFloat((int) pos), bounds.getLeft()))
		{
			CollectionUtil.add(sides, 0);
		}
		if (MathUtil.nearlyEquals(Float.intBitsToFloat((int) pos), bounds.getRight()))
		{
			CollectionUtil.add(sides, 1);
		}
		return sides;
	}
	
	//#endregion
	
	
	//#region 属性
	
	/** 起始点坐标
	*/
	public final long getStart()
	{
		return start;
	}
	private long start = 0;
	
	/** 终点坐标
	*/
	public final long getEnd()
	{
		return end;
	}
	private long end = 0;
	
	/** 长度
	*/
	public final float getLength()
	{
		return length;
	}
	private float length;
	
	/** 角度
	*/
	public final double getAngle()
	{
		// Radians from atan2(dy, dx), in -π..π. E.g. start (0,0) and end (0,1) gives π/2.
		return Math.atan2(PackedPoint.unpackY(end) - PackedPoint.unpackY(start), Float.intBitsToFloat((int) end) - Float.intBitsToFloat((int) start));
	}
	
	/** 起始边集合
	*/
	public final Iterable<Integer> getStartSides()
	{
		return startSides;
	}
	private Iterable<Integer> startSides;
	
	/** 结束边集合
	*/
	public final Iterable<Integer> getEndSides()
	{
		return endSides;
	}
	private Iterable<Integer> endSides;
	
	//#endregion
}
