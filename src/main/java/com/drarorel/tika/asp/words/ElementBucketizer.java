/*
 * Walks a node tree from a given root and collects drawing shapes that need anchoring into six
 * buckets. Only value nodes with index 33554432 are collected, and the bucket is chosen by the
 * shape's locked, behind-text and inline flags. When the visitor leaves the root, each root child
 * that is a value node whose index matches a non-empty bucket has its value replaced. The
 * replacement is that bucket's shapes, sorted by z-order and removed from their old place. A shape
 * may also be wrapped in a canvas that carries the combined transform of its ancestors. install
 * creates a fresh instance per root, so bucket state is never shared between calls.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompositeNode2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PageCanvas;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.ValueNode;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;

final class ElementBucketizer extends ImageUtil
{
	private ElementBucketizer(CompositeNode2 root)
	{
		this.root = root;

		// The six keys are exactly the values bucketFor can return, so the bucketMap.get call in
		// registerInBucket always finds a list.
		bucketMap = new HashMap<Integer, ArrayList<DrawingShape>>();
		NodeUtils.put(bucketMap, 524288, new ArrayList<DrawingShape>());
		NodeUtils.put(bucketMap, 1048576, new ArrayList<DrawingShape>());
		NodeUtils.put(bucketMap, 2097152, new ArrayList<DrawingShape>());
		NodeUtils.put(bucketMap, 4194304, new ArrayList<DrawingShape>());
		NodeUtils.put(bucketMap, 8388608, new ArrayList<DrawingShape>());
		NodeUtils.put(bucketMap, 16777216, new ArrayList<DrawingShape>());
	}

	static void install(CompositeNode2 root) throws Exception
	{
		ElementBucketizer eb = new ElementBucketizer(root);

		root.accept(eb);
	}

	@Override
	public final void leaveSection(PageCanvas shp) throws Exception
	{
		// Rewriting happens only when leaving the root itself, after the whole subtree has been
		// visited and every bucket is filled; nested sections pass through unchanged.
		if (shp == root)
			rewriteChildren(shp);
	}

	@Override
	public final void leaveParagraph(DrawCanvas shp) throws Exception
	{
		if (shp == root)
			rewriteChildren(shp);
	}

	@Override
	public final boolean visitBlock(ValueNode vn) throws Exception
	{
		if (vn.getIndex() != 33554432)
			return true;

		// A registered shape answers false to the visitor; any other node, including a
		// non-anchoring shape, answers true.
		if (registerInBucket(vn))
			return false;

		return true;
	}

	private void rewriteChildren(CompositeNode2 shp) throws Exception
	{
		for (int i = 0; i < shp.getCount(); ++i)
		{
			ValueNode vn = NodeUtils.castOrNull(shp.getChild(i), ValueNode.class);
			if (vn == null)
				continue;

			ArrayList<DrawingShape> bucket;
			Ref<ArrayList<DrawingShape>> refBucket = new Ref<ArrayList<DrawingShape>>(null);
			NodeUtils.tryGetValue(bucketMap, vn.getIndex(), refBucket);

			bucket = refBucket.get();
			// A child whose index has no bucket, or an empty bucket, keeps its existing value.
			if (bucket != null && bucket.size() > 0)
				vn.setValue(buildChildren(bucket));
		}
	}

	private ArrayList<Drawable> buildChildren(ArrayList<DrawingShape> bucket) throws Exception
	{
		// Sorting comes before wrapping, so the new content list follows the shapes' z-order.
		ShapeZOrderComparator.sortByZOrder(bucket);
		ArrayList<Drawable> content = new ArrayList<Drawable>();
		for (DrawingShape shape : bucket)
		{
			Drawable d = wrapWithInline(shape);

			// The shape is detached from its old parent after its drawable is taken, so it appears
			// only in the new content list.
			shape.getShape().remove();
			NodeUtils.add(content, d);
		}

		return content;
	}

	private boolean registerInBucket(ValueNode vn) throws Exception
	{
		DrawingShape shape = NodeUtils.castOrNull(vn.getValue(), DrawingShape.class);
		if (shape == null) return false;
		if (! shape.getDrawing().needsAnchoring()) return false;

		NodeUtils.add(bucketMap.get(bucketFor(shape)), shape);
		return true;
	}

	private static int bucketFor(DrawingShape shape) throws Exception
	{
		if (shape.isLocked())
		{
			if (shape.isBehindText())
				return 4194304;
			else if (shape.isInlineImage())
				return 8388608;
			else
				return 16777216;
		}
		else
		{
			if (shape.isBehindText())
				return 524288;
			else if (shape.isInlineImage())
				return 1048576;
			else
				return 2097152;
		}
	}

	private Drawable wrapWithInline(DrawingShape shape) throws Exception
	{
		shape.getShape().getCount();
		Drawable canvas = shape.getShape().getChild(0);

		// Shapes whose image info is not inline are used as their first child, with no ancestor
		// transform applied.
		if (! shape.getImageInfo().isInline())
			return canvas;

		// The search starts at the owner's parent and climbs to the root. If no ancestor has a
		// transform, or the combined transform is the identity, the canvas is returned unwrapped.
		Transform g = collectShading(shape.getOwner().getParent());
		if (g == null || g.isIdentity())
			return canvas;

		DrawCanvas canvas2 = new DrawCanvas();
		canvas2.setTransform(g);
		canvas2.append(canvas);
		if (shape.getChildren() != null)
			attachText(shape, canvas2);
		return canvas2;
	}

	private static void attachText(DrawingShape shape, DrawCanvas canvas2)
	{
		// Without a set value, the children go directly onto the wrapper; otherwise they are
		// placed in an inner canvas clipped to that value's rectangle, mapped through the owner
		// canvas's transform.
		if (!shape.isValueSet())
		{
			canvas2.setChildren(shape.getChildren());
			return;
		}

		DrawCanvas canvas3 = new DrawCanvas();
		canvas3.setTransform(new Transform());

		Path p = Path.createFromRectangle(NodeUtils.castOrNull(shape.getOwner(), DrawCanvas.class).getTransform().transformRect(shape.getValue()));
		canvas3.setClip(p);

		canvas3.setChildren(shape.getChildren());
		canvas2.append(canvas3);
	}

	// Combines the transforms of all ancestors below the root.
	private Transform collectShading(CompositeNode2 node)
	{
		// Recursion stops at the root, so the root's own transform is excluded. Transforms combine
		// from the top down: for root > A(tA) > B(tB), the result is a copy of tA multiplied by
		// tB. The copy keeps A's stored transform from being changed.
		if (node == root) return null;

		Transform result = collectShading(node.getParent());
		DrawCanvas p = NodeUtils.castOrNull(node, DrawCanvas.class);
		if (p == null)
			return result;
		Transform g = p.getTransform();
		if (g == null)
			return result;

		if (result == null)
			return g;

		result = result.copy();
		result.multiply(g);
		return result;
	}

	private CompositeNode2 root;

	private HashMap<Integer, ArrayList<DrawingShape>> bucketMap;
}
