package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FillStyle;
import tika.words.internal.PackedPoint;
import tika.words.internal.PathPoint;
import tika.words.internal.PathShape;
import tika.words.internal.PointList;
import tika.words.internal.PointList2;
import tika.words.internal.StrokeStyle;
import java.util.ArrayList;

/** 负责构建路径的基类。
*/
abstract class PathBuilder2
{
	//#region 构造函数
	
	/** 以给定的宽度和高度初始化。
	 @param width 宽度
	 @param height 高度
	*/
	protected PathBuilder2(float width, float height)
	{
		this.width = width;
		this.height = height;
		segments = new ArrayList<PathShape>();
	}
	
	//#endregion
	
	
	//#region 方法\函数
	
	/** 设置一个轮廓（外边框）的样式
	 @param stroke 应用到的外边框
	*/
	final void setStroke(FillStyle stroke)
	{
		this.stroke = stroke;
	}
	
	/** 设置填充（内边框）的样式
	 @param fill 应用到的内边框
	*/
	final void setFill(StrokeStyle fill)
	{
		this.fill = fill;
	}
	
	/** 开始一个新的路径段，使用默认样式
	 @param x 起始位置
	*/
	final void beginSegment(float x)
	{
		startSegment(x, null, null);
	}
	
	/** 开始一个新的路径段
	 @param x 起始位置
	 @param stroke 笔画样式，或空用于默认值
	 @param fill 填充样式，或空用于默认值
	*/
	final void startSegment(float x, StrokeStyle stroke, FillStyle fill)
	{
		// Finishes and stores any open segment first. The new segment's index is the number of
		// segments stored before it.
		flush();
		segmentX = x;
		currentSegment = new PathShape(1, segments.size(), stroke, fill);
		// The builder-wide stroke is also applied to every new segment.
		currentSegment.applyStroke(this.stroke);
	}
	
	/** 添加一组点到当前段
	 @param pts 要添加的数据对集合<x, y>
	 @param move 是否是移动的
	*/
	final void addPoints(PointList pts, boolean move)
	{
		PointList2 t = new PointList2(pts.getCount(), move);
		for (int i = 0; i < pts.getCount(); i++)
		{
			long pt = pts.getPoint(i);
			// Each point takes the segment's starting value as its third coordinate.
			t.add(new PathPoint(Float.intBitsToFloat((int) pt), PackedPoint.unpackY(pt), segmentX));
		}

		// 没有当前段则新建一个
		if (currentSegment == null)
		{
			// Adding points with no open segment opens one starting at 0.
			startSegment(0.0F, null, null);
		}

		// 添加到当前段
		currentSegment.add(trimClosing(t));
	}
	
	/** 完成处理一个段。
	 @param s 要处理的段
	*/
	private void finishSegment(PathShape s)
	{
		// 测定各子路径是否被其他子路径遮挡
		boolean[] hidden = new boolean[s.getCount()];
		// A subpath is hidden when every one of its points lies inside another visible subpath.
		// All others are shown, so earlier hide calls are undone.
		markVisibility(s, hidden);

		// 更新的状态
		for (int i = 0; i < s.getCount(); i++)
		{
			PointList2 t = s.get(i);
			if (hidden[i])
			{
				t.hide();
			}
			else
			{
				t.show();
			}
		}
	}
	
	/** 标记被其他子路径遮挡的子路径
	 @param s 段
	 @param hidden 每个子路径是否隐藏
	*/
	private static void markVisibility(PathShape s, boolean[] hidden)
	{
		// 检查每个可见子路径的对
		for (int i = 0; i < s.getCount(); i++)
		{
			// A subpath already hidden is not used to hide others, so the outcome depends on index
			// order.
			if (hidden[i])
			{
				continue;
			}

			PointList2 t = s.get(i);
			for (int j = 0; j < s.getCount(); j++)
			{
				markOverlap(i, j, hidden, s, t);
			}
		}
	}
	
	private static void markOverlap(int i, int j, boolean[] hidden, PathShape s, PointList2 t)
	{
		// 标记j是否需要隐藏，由于i
		if (i == j || hidden[j])
		{
			return;
		}

		PointList2 u;
		// Empty subpaths are never hidden.
		if ((u = s.get(j)).getCount() == 0)
		{
			return;
		}
		else
		{
			// 首点是否位于t内？
			hidden[j] = CollectionUtil.isInside(u.get(0), t);

			// 其余各点
			for (int k = 1; k < u.getCount() && hidden[j]; k++)
			{
				// Stops at the first point outside t, leaving hidden[j] false.
				hidden[j] = CollectionUtil.isInside(u.get(k), t);
			}
		}
	}
	
	/** 若最后一点与第一点相同，则删除最后一点。
	 @param pts 一段的点列表
	 @return 修剪后的点列表
	*/
	private static PointList2 trimClosing(PointList2 pts)
	{
		if (pts.getCount() > 1)
		{
			PathPoint first = pts.get(0);
			PathPoint last = pts.get(pts.getCount() - 1);
			// Compares all three coordinates exactly. Only one trailing duplicate is removed, and
			// single-point lists are left alone.
			if (first.getX() == last.getX() && first.getY() == last.getY() && first.getZ() == last.getZ())
			{
				pts.removeAt(pts.getCount() - 1);
			}
		}
		return pts;
	}
	
	/** 取出已完成的段并清空列表
	 @return 生成的段
	*/
	protected final PathShape[] takeSegments()
	{
		flush();
		// flush does not clear currentSegment, so it is cleared here to keep the same segment from
		// being stored again on the next call.
		currentSegment = null;

		PathShape[] result = (PathShape[])segments.toArray(new PathShape[0]);
		// A fresh list is used, so later segments never reach the returned array.
		segments = new ArrayList<PathShape>();
		return result;
	}
	
	/** 完成当前段并将其加入列表
	*/
	private void flush()
	{
		if (currentSegment != null)
		{
			finishSegment(currentSegment);
			CollectionUtil.add(segments, currentSegment);
		}
	}
	
	//#endregion
	
	
	//#region 段\Segment\字/段/部分
	
	/** 当前画笔样式
	*/
	protected FillStyle stroke;
	
	/** 当前填充样式
	*/
	protected StrokeStyle fill;
	//#endregion
	
	
	//#region 段\Segment\字/段/部分
	
	/** 当前段的起始值
	*/
	private float segmentX;
	
	/** 完成的段的列表
	*/
	private ArrayList<PathShape> segments;
	
	/** 当前段
	*/
	private PathShape currentSegment;
	
	/** 宽度
	*/
	protected float width;
	
	/** 高度
	*/
	protected float height;
	//#endregion
}
