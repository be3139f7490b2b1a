/*
 * Groups elements into entries whose bounds take their location from the element's constraint set
 * and their size from the element, and keeps the union of those bounds. Callers can test whether
 * the group fits a size, shrink the constraint sets to fit, apply guides, shift entry bounds so
 * the group's top-left lies at the origin, and write entry locations back to the elements. nodeMap
 * is shared with the caller and needs a constraint set for each added element, because lookupNode
 * results are dereferenced without a check.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import java.util.ArrayList;
import java.util.HashMap;

/** 形状分组
*/
final class ShapeGroup
{
	//#region 构造函数
	
	/** 构造函数
	 @param nodeMap 二维直线元素映射为节点属性集合的字典
	*/
	public ShapeGroup(HashMap<Element2, ConstraintSet> nodeMap)
	{
		this.nodeMap = nodeMap;
	}
	
	//#endregion
	
	
	//#region 方法\函数
	
	/** 块添加一个指定的元素，并把其边界扩张到包含该元素边界内
	 @param d 二维直线
	*/
	public final void add(Element2 d)
	{
		ShapeEntry lr = createEntry(d);
		CollectionUtil.add(entries, lr);
		// The first union is taken with the default-constructed Rect that bounds starts as.
		bounds = Rect.union(bounds, lr.getBounds());
	}
	
	private ShapeEntry createEntry(Element2 d)
	{
		ShapeEntry lr = new ShapeEntry(d);
		// The location comes from the constraint set's computed bounds and the size from the
		// element itself.
		lr.setBounds(new Rect(lookupNode(lr).computeBounds().getLocation(), d.getSize()));
		return lr;
	}
	
	/**
	 @return 元素对应的约束集合; 没有则返回null
	*/
	private ConstraintSet lookupNode(ShapeEntry lr)
	{
		return nodeMap.get(lr.getKey());
	}
	
	/** 
	 @param pos 给定的尺寸
	 @return 块的宽和高都不超过给定尺寸则返回true; 否则返回false
	*/
	public final boolean contains(long pos)
	{
		// Both dimensions must fit. The low 32 bits of pos hold the width as float bits, and
		// unpackY gives the height.
		return bounds.getWidth() <= Float.intBitsToFloat((int) pos) && bounds.getHeight() <= PackedFloatPair.unpackY(pos);
	}
	
	/** 缩放此块和其元素以匹配给定的大小
	 @param pos 块的目标大小
	 @param preserveAspectRatio 为true时两个方向使用相同的缩放比例
	*/
	public final void scaleToFit(long pos, boolean preserveAspectRatio)
	{
		// This only shrinks: a dimension already within the target keeps scale 1. For bounds of
		// 200x100 and a target of 100x100, xScale is 0.5 and yScale is 1; with preserveAspectRatio
		// both become 0.5.
		float xScale = Float.intBitsToFloat((int) pos) < bounds.getWidth() ? Float.intBitsToFloat((int) pos) / bounds.getWidth() : 1.0F;
		float yScale = PackedFloatPair.unpackY(pos) < bounds.getHeight() ? PackedFloatPair.unpackY(pos) / bounds.getHeight() : 1.0F;
		
		if (xScale >= 1.0F && yScale >= 1.0F)
		{
			// Nothing needs shrinking, so the constraint sets are left untouched.
			return;
		}

		if (preserveAspectRatio)
		{
			xScale = yScale = Math.min(xScale, yScale);
		}
		// Only the constraint sets are scaled; the entry bounds and the group bounds keep their
		// old sizes.
		applyScale(xScale, yScale);
	}
	
	/** 缩放该形状
	*/
	private void applyScale(float xScale, float yScale)
	{
		for (ShapeEntry lr : entries)
		{
			lookupNode(lr).scale(xScale, yScale);
		}
	}
	
	public final void applyPositions()
	{
		for (ShapeEntry lr : entries)
		{
			lookupNode(lr).applyGuides();
		}
	}
	
	/** 平移块和其元素，使其边界的左上角移到原点。
	*/
	public final void moveToOrigin()
	{
		// 计算平移向量
		long offset = PackedFloatPair.packFloats(-bounds.getLeft(), -bounds.getTop());
		
		// 偏移该块的元素
		for (ShapeEntry lr : entries)
		{
			// Each entry keeps its size and moves by the negated group top-left. With a group left
			// of 10 and a top of 20, an entry at (15, 30) moves to (5, 10).
			lr.setBounds(new Rect(PackedPoint.addPacked(lr.getBounds().getLocation(), offset), lr.getBounds().getSize()));
		}
		
		// 偏移这边界
		bounds = new Rect(0L, bounds.getSize());
	}
	
	/** 把各条目的位置写回到其元素
	*/
	public final void resetAll()
	{
		for (ShapeEntry lr : entries)
		{
			// Only locations are written back; sizes are not.
			lr.getKey().setOrigin(lr.getBounds().getLocation());
		}
	}
	
	public final void forEachEntry(ConstraintTracer cw)
	{
		for (ShapeEntry lr : entries)
		{
			// Passes each element with its current entry bounds to the tracer, in insertion order.
			cw.logLocation(lr.getKey(), lr.getBounds());
		}
	}
	
	//#endregion
	
	
	//#region 属性、索引器
	
	/** 当前块的二维直线元素。
	*/
	private ArrayList<ShapeEntry> entries = new ArrayList<ShapeEntry>();
	
	/** 获取块的边界
	*/
	public final Rect getBounds()
	{
		return bounds;
	}
	private Rect bounds = new Rect();
	
	private HashMap<Element2, ConstraintSet> nodeMap;
	
	//#endregion
}
