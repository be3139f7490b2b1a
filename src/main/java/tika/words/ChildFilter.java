/*
 * Splits a canvas tree in two by visiting it. Value nodes whose id shares a bit with the mask go
 * to the extracted list, and their children are not visited. Reference, list, flagged, text field,
 * word info, layout, inline, shape and anchor nodes go to the remaining list. split detaches the
 * extracted nodes and copies the canvas. It then removes the remaining nodes from the original and
 * reattaches the extracted ones. Slot 0 is the copy without extracted nodes; slot 1 is the
 * original, which keeps the extracted nodes but not the remaining ones.
 */
package tika.words;

import tika.words.internal.AnchorNode;
import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContainerNode;
import tika.words.internal.FlaggedEntry;
import tika.words.internal.Glyph2;
import tika.words.internal.ImageField;
import tika.words.internal.InlineNode;
import tika.words.internal.LayoutNode;
import tika.words.internal.ListEntry;
import tika.words.internal.ReferenceNode;
import tika.words.internal.ShapeElement;
import tika.words.internal.TextFieldModel;
import tika.words.internal.ValueNode;
import tika.words.internal.WordInfo;

import java.util.ArrayList;

/**
 * A visitor to extract the children from a canvas.
 *
 */
final class ChildFilter extends ImageField{
	static Canvas2[] split(Canvas2 canvas, int mask)throws Exception{
		ChildFilter filter = new ChildFilter(mask);
		canvas.accept(filter);
		Canvas2[] res = new Canvas2[2];		
		// When nothing matches, no copy is made: slot 0 is the original canvas and slot 1 is null.
		if(filter.extracted.size() == 0){ // none extracted
			res[0] = canvas;
			res[1] = null; 
			return res;
		} // end if

		// Each parent is saved before detaching so the node can be reattached with addChild, which
		// is not given the former index.
		ContainerNode[] parents = new ContainerNode[filter.extracted.size()];
		for (int i = 0; i < filter.extracted.size(); i += 1){ // link to the old parents, then remove 
		
			Glyph2 r = filter.extracted.get(i);
			parents[i] = r.getParent();
			parents[i].removeAt(parents[i].indexOfChild(r));
		} //end for
		// The copy is taken while extracted nodes are detached but remaining nodes are still
		// attached, so it keeps the remaining nodes.
		res[0] = (Canvas2)canvas.copy(); // a copy without the extracted nodes
		removeFromParents(filter.remaining);
		for (int i = 0; i < filter.extracted.size(); i += 1){ // re-link parents and children
			parents[i].addChild(filter.extracted.get(i));
		}
		res[1] = canvas;
		return res;
	}

	private static void removeFromParents(ArrayList<Glyph2> list){
		for(Glyph2 item : list){
			Glyph2 e = item;
            int idx;
			// Skips null entries, entries without a parent, and entries their parent no longer
			// lists, where the index is negative.
			if((e != null) && (e.getParent() != null) && (idx = e.getParent().indexOfChild(e)) >= 0){
			    e.getParent().removeAt(idx);
			}
        }
    }

	private ChildFilter(int mask){
		this.mask = mask;
	}

	/**
	 * Collects a value node whose id matches the mask and skips its children.
	 */
	@Override
	public final boolean visit(ValueNode node){
		// Bit test: mask 0x4 with id 0x6 gives 0x4, so the node is extracted; id 0x1 gives 0, so
		// visiting continues into its children.
		if((mask & node.getId()) != 0){
			CollectionUtil.add(extracted, node);
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Each of these node kinds is queued for removal from the original regardless of the mask.
	 */
	@Override
	public final void visit(ReferenceNode r){
		CollectionUtil.add(remaining, r);
	}

	@Override
	public final void visit(ListEntry m){
		CollectionUtil.add(remaining, m);
	}

	@Override
	public final void visit(FlaggedEntry n){
		CollectionUtil.add(remaining, n);
	}

	@Override
	public final void visit(TextFieldModel zy){
		CollectionUtil.add(remaining, zy);
	}

	@Override
	public final void visit(WordInfo zx){
		CollectionUtil.add(remaining, zx);
	}

	@Override
	public final void visit(LayoutNode a){
		CollectionUtil.add(remaining, a);
	}

	@Override
	public final void visit(InlineNode zz){
		CollectionUtil.add(remaining, zz);
	}

	@Override
	public final void visit(ShapeElement zz){
		CollectionUtil.add(remaining, zz);
	}

	@Override
	public final void visit(AnchorNode zz){
		CollectionUtil.add(remaining, zz);
	}

	private ArrayList<Glyph2> remaining = new ArrayList<Glyph2>();
	private ArrayList<Glyph2> extracted = new ArrayList<Glyph2>();

	private int mask;
}
