/*
 * Moves an element out of an enclosing p or h1–h6 element, together with any div ancestors that
 * directly wrap it, and splits that element into shallow copies that hold the children before and
 * after it.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;

class DivParagraphMover extends AbstractTask
{
    DivParagraphMover(Element target)
    {
        if (!"hr".equals(target.getName()))
            target.getName();

        this.element = target;
    }

    private Element element;

    @Override
    final void run()
    {
        Element pn = this.element;
        // Climbs while the parent is a div, so pn ends as the outermost wrapping div, or as the
        // element itself when no div wraps it.
        while ((pn.getParentElement() != null) && ("div".equals(pn.getParentElement().getName())))
            pn = pn.getParentElement();

        Element pa = pn.getParentElement();
        if ((pa != null) && ("p".equals(pa.getName()) || "h1".equals(pa.getName()) || "h2".equals(pa.getName()) || "h3".equals(pa.getName()) || "h4".equals(pa.getName()) || "h5".equals(pa.getName()) || "h6".equals(pa.getName())))
        {
            ArrayList<Element> divs = new ArrayList<Element>();
            int idx = pa.getChildNodes().indexOf(pn);

            // Counts the children after pn; for example, children [a, b, div, c] give idx 2 and
            // followers 1.
            int followers = pa.getChildNodes().getCount() - idx - 1;
            if (followers > 0)
            {
                Element after = pa.shallowCopy();
                for (int j = 0; j < followers; j++)
                {
                    HtmlOutputNode jn = pa.getChildNodes().get(idx + 1);
                    pa.getChildNodes().remove(jn);
                    after.getChildNodes().add(jn);
                }

                NodeUtils.addTo(divs, after);
            }

            pa.getChildNodes().remove(pn);
            NodeUtils.addTo(divs, pn);
            // Once the followers and pn are removed, only the idx earlier children remain, and
            // each is taken from index 0.
            if (idx > 0)
            {
                Element before = pa.shallowCopy();
                for (int j = 0; j < idx; j++)
                {
                    HtmlOutputNode jn = pa.getChildNodes().get(0);
                    pa.getChildNodes().remove(jn);
                    before.getChildNodes().add(jn);
                }

                NodeUtils.addTo(divs, before);
            }

            Element grandParent = pa.getParentElement();
            int paIdx = grandParent.getChildNodes().indexOf(pa);
            grandParent.getChildNodes().remove(pa);
            // divs holds after, pn and before in that order, and inserting each at paIdx reverses
            // them, leaving before, pn, after where pa stood.
            for (Element p : divs)
                grandParent.getChildNodes().insert(paIdx, p);
        }
    }

    @Override
    final boolean canFollow(AbstractTask other)
    {
        // Two movers for the same element may follow each other.
        DivParagraphMover task = NodeUtils.cast(other, DivParagraphMover.class);
        if (task != null && this.element == task.element)
            return true;
        else
            return false;
    }
}
