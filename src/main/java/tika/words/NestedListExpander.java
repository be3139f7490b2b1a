/*
 * Walks a canvas tree and replaces each shape in a container with the shapes of the text box built
 * from that shape. The visitor keeps a stack of containers and a parallel stack of slot arrays,
 * because containers nest: each container gets one slot per child, each visited shape fills the
 * slot at its own index, and the container's end visit splices the recorded lists in. The original
 * shapes are replaced only after all the container's children have been visited.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.FormatPair;
import tika.words.internal.ImageField;
import tika.words.internal.InternalUtil;
import tika.words.internal.ObjectStack;
import tika.words.internal.ShapeElement;
import tika.words.internal.TextBox;
import tika.words.internal.TextStyle;
import tika.words.internal.ValueNode;

import java.util.ArrayList;

// Replaces each shape of a container by the shapes of its text box once the container has been visited.
final class NestedListExpander extends ImageField
{
    static void expand(Canvas2 p) throws Exception
    {
        // A new visitor is created for each call, so the stacks always start empty.
        NestedListExpander e;
        p.acceptVisitor(e = new NestedListExpander());
    }

    @Override public final boolean visitNode(ValueNode cnt)
    {
        // Returns false for every value node.
        return false;
    }

    @Override public final void visitContainer(Canvas2 cnt) throws Exception
    {
        // The outer container and its slots are saved before being replaced, so that nested
        // containers do not overwrite the outer container's pending replacements.
        containerStack.push(this.currentContainer);
        this.currentContainer = cnt;

        this.slotsStack.push(this.slots);
        // Slots are sized to the child count before the children are visited, so each shape's
        // index fits.
        this.slots = new Object[cnt.getCount()];
        super.visitContainer(cnt);
    }

    @Override public final void visitShape(ShapeElement shape) throws Exception
    {
        TextBox cnt;
        FormatPair b;
        // A shape without geometry is converted with default borders.
        b = shape.getGeometry() == null ? new FormatPair() : shape.getGeometry().getBorders();
            ArrayList<ShapeElement> l;
        // A null shape list is turned into an empty list, so that shape is removed without a
        // replacement.
        if ((l = (cnt = InternalUtil.toTextBox(shape, new TextStyle(b, false, false, false))).getShapes()) == null)
            l = new ArrayList<>();
        // The index is taken before any splice, which is correct because splicing happens only in
        // endVisit.
        this.slots[this.currentContainer.indexOf(shape)] = l;
        super.visitShape(shape);
    }

    @Override public final void endVisit(Canvas2 cnt) throws Exception
    {
        int i;
        ArrayList<ShapeElement> l;
        int offset = 0;
        // The offset follows how far later children have moved: replacing index 0 with 3 shapes
        // gives an offset of 2, so the next recorded slot 2 is found at 4; an empty list gives −1.
        for (i = 0; i < this.slots.length; i++)
            if ((l = (ArrayList<ShapeElement>) this.slots[i]) != null)
            {
                cnt.removeAt(i + offset);
                int index = i + offset;
                for (ShapeElement o : l)
                    cnt.insert(index++, o);
                offset += l.size() - 1;
            }

        // The outer state is restored before the base end visit runs.
        this.currentContainer = containerStack.pop();
        this.slots = this.slotsStack.pop();
        super.endVisit(cnt);
    }

    private Canvas2 currentContainer;


    private ObjectStack<Canvas2> containerStack = new ObjectStack<>();
    private Object[] slots;
    private ObjectStack<Object[]> slotsStack = new ObjectStack<>();
}
