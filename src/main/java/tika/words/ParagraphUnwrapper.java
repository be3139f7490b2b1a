/*
 * Lifts a node out of an enclosing paragraph or heading. It first climbs through any chain of div
 * ancestors. If the element above is p or h1–h6, that element is split into up to three siblings:
 * a copy holding the earlier children, the climbed node, and a copy holding the later children.
 * They are put where the original stood. matches treats two tasks as equal only when they hold the
 * same node instance.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

class ParagraphUnwrapper extends Task
{
    private ElementNode5 node;

    ParagraphUnwrapper(ElementNode5 node)
    {
        if ("hr".equals(node.getName()) == false)
        {
            node.getName();
        }

        this.node = node;
    }

    @Override
    final void run()
    {
        ElementNode5 node = this.node;

        // From here on, node is the outermost div of the chain, or the original node when its
        // parent is not a div.
        while (
            node.getParent() != null &&
            "div".equals(node.getParent().getName()))
        {
            node = node.getParent();
        }

        ElementNode5 parent = node.getParent();

        if (
            parent == null ||
            (
            "p".equals(parent.getName()) == false &&
            "h1".equals(parent.getName()) == false &&
            "h2".equals(parent.getName()) == false &&
            "h3".equals(parent.getName()) == false &&
            "h4".equals(parent.getName()) == false &&
            "h5".equals(parent.getName()) == false &&
            "h6".equals(parent.getName()) == false))
        {
            return;
        }

        ArrayList<ElementNode5> replacements = new ArrayList();
        int index;
        int beforeCount;
        int afterCount;

        // For children [a, X, b, c] with X at index 1, beforeCount is 1 and afterCount is 2.
        beforeCount = index = parent.getChildNodes().indexOf(node);
        afterCount = parent.getChildNodes().getCount() - index - 1;

        if (afterCount > 0)
        {
            Object clone = parent.copyNode();
            Node5 child;
            ElementNode5 target = (ElementNode5)clone;

            for (int i = 0 ; i < afterCount ; i++)
            {
                // Each removal shifts the next later child into index + 1, so the same index is
                // read on every pass.
                child = parent.getChildNodes().get(index + 1);
                parent.getChildNodes().remove(child);
                target.getChildNodes().add(child);
            }

            CollectionUtil.addItem(replacements, target);
        }

        parent.getChildNodes().remove(node);
        CollectionUtil.addItem(replacements, node);

        if (beforeCount > 0)
        {
            Object clone = parent.copyNode();
            Node5 child;
            ElementNode5 target = (ElementNode5)clone;

            for (int i = 0 ; i < beforeCount ; i++)
            {
                // Once the node and later children are gone, the earlier children sit from index 0
                // in their original order.
                child = parent.getChildNodes().get(0);
                parent.getChildNodes().remove(child);
                target.getChildNodes().add(child);
            }

            CollectionUtil.addItem(replacements, target);
        }

        // Move the paragraphs we just created into the document.

        ElementNode5 grandParent = parent.getParent();
        int position = grandParent.getChildNodes().indexOf(parent);
        grandParent.getChildNodes().remove(parent);

        // The list holds after, node, before; inserting each at the same position pushes the
        // earlier ones right, giving before, node, after.
        for (ElementNode5 r : replacements)
        {
            grandParent.getChildNodes().insert(position, r);
        }
    }

    @Override
    final boolean matches(Task other)
    {
        ParagraphUnwrapper o = CollectionUtil.safeCast(other, ParagraphUnwrapper.class);

        if (o == null || this.node != o.node)
            return false;

        return true;
    }
}
