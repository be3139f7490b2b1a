/*
 * Walks a Canvas2 tree and records, for each canvas or layout node that carries a field, the
 * node's bounds in root coordinates as a HyphenTarget grouped by nesting depth. collect is the
 * entry point: it builds a collector, lets the root accept it, then flattens the per-depth lists.
 * visit and endVisit for canvases share depth and pendingDepth, so they must come in matched
 * pairs. When a canvas is visited outside a pending region, its bounds are subtracted from every
 * target already stored at its depth or shallower.
 */
package tika.words;

import tika.words.internal.AttributeKeyMap;
import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;
import tika.words.internal.ImageField;
import tika.words.internal.LayoutNode;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.PenSource;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;

import java.util.ArrayList;

final class ElementCollector extends ImageField
{
	private ElementCollector(Canvas2 root)
	{
		this.root = root;
		this.elementsByDepth = new AttributeKeyMap<Integer, ArrayList<HyphenTarget>>();
		// depth starts at -1 so the root canvas becomes depth 0 on its first increment; a
		// pendingDepth of -1 means no canvas with a field is open.
		this.depth = -1;
		this.pendingDepth = -1;
	}
	
	static ArrayList<HyphenTarget> collect(Canvas2 root) throws Exception
	{
		ElementCollector collector = new ElementCollector(root);
		root.accept(collector);
		return collector.gatherElements();
	}
	
	@Override
	public final void visit(Canvas2 canvas) throws Exception
	{
		depth++;
		super.visit(canvas);
		Rect element = buildElement(canvas, root);
		// While a canvas with a field is open, nested canvases do not cut into earlier targets.
		if (!isPending())
			pruneElements(element);
		if (canvas.getField() == null)
			return;
		addElement(canvas, element);
		// Only the outermost such canvas sets pendingDepth; endVisit clears it when leaving that
		// same depth.
		updatePendingDepth();
	}
	
	@Override
	public final void endVisit(Canvas2 canvas) throws Exception
	{
		if (depth == pendingDepth)
			pendingDepth = -1;
		depth--;
		super.endVisit(canvas);
	}
	
	@Override
	public final void visit(LayoutNode node) throws Exception
	{
		depth++;
		super.visit(node);
		if (node.getField() != null)
			addElement(node, buildElement(node, root));
		// Layout nodes get no matching endVisit here, so depth is restored within the same call.
		depth--;
	}
	
	private void updatePendingDepth()
	{
		if (!isPending())
			pendingDepth = depth;
	}
	
	private boolean isPending()
	{
		return pendingDepth >= 0;
	}
	
	private ArrayList<HyphenTarget> gatherElements()
	{
		ArrayList<HyphenTarget> allElements = new ArrayList<HyphenTarget>();
		// Walks the map from its last entry to its first and each list from its end, so targets
		// added later come out earlier.
		for (int i = elementsByDepth.getCount() - 1; i >= 0; i--)
		{
			ArrayList<HyphenTarget> targets = elementsByDepth.values().get(i);
			for (int k = targets.size() - 1; k >= 0; k--)
				CollectionUtil.add(allElements, targets.get(k));
		}
		return allElements;
	}
	
	private ArrayList<HyphenTarget> getOrCreateList(int depth)
	{
		if (elementsByDepth.containsKey(this.depth))
			return elementsByDepth.get(this.depth);
		ArrayList<HyphenTarget> list = new ArrayList<HyphenTarget>();
		elementsByDepth.put(depth, list);
		return list;
	}
	
	private void addElement(Glyph2 node, Rect element)
	{
		ArrayList<HyphenTarget> elements = getOrCreateList(depth);
		ImageField f;
		if ((f = getParentTarget(node)) == null)
			return;
		elements.add(new HyphenTarget(f.getTarget(), element));
	}
	
	private void pruneElements(Rect element)
	{
		for (int i = 0; i < elementsByDepth.getCount(); i++)
		{
			int key = elementsByDepth.keys().get(i);
			// Deeper entries are skipped; each shallower target splits its rectangles around the
			// new bounds.
			if (key > depth)
				continue;
			ArrayList<HyphenTarget> elements;
			for (HyphenTarget target : (elements = elementsByDepth.get(key)))
				target.subtractElement(element);
		}
	}
	
	private static Rect buildElement(Glyph2 node, Glyph2 root) throws Exception
	{
		ShapeBuilder builder = new ShapeBuilder();
		Rect rect = builder.build(node);
		// The origin is packed into one long whose low 32 bits hold x as float bits, which is why
		// x is read back with intBitsToFloat on the int cast. For a node at (5, 5) under two pens
		// shifting by (10, 0) and (0, 20), the result origin is (15, 25).
		long x = PackedPoint.packFloats(rect.getX(), rect.getY());
		Glyph2 n = node.getParent();
		// Offset the position by every pen between the node and the root.
		while (n != null && n != root)
		{
			if (n instanceof PenSource && ((PenSource)n).getPen() != null)
			{
				Matrix m = ((PenSource)n).getPen();
				x = PackedPoint.packFloats(Float.intBitsToFloat((int)x) + m.getDx(), PackedPoint.unpackY(x) + m.getDy());
			}
			n = n.getParent();
		}
		return new Rect(Float.intBitsToFloat((int)x), PackedPoint.unpackY(x), rect.getWidth(), rect.getHeight());
	}
	
	private static ImageField getParentTarget(Glyph2 node)
	{
		if (node instanceof LayoutNode)
			return ((LayoutNode)node).getField();
		if (node instanceof Canvas2)
			return ((Canvas2)node).getField();
		return null;
	}
	
	private AttributeKeyMap<Integer, ArrayList<HyphenTarget>> elementsByDepth;
	private int depth;
	private int pendingDepth;
	private Canvas2 root;
}
