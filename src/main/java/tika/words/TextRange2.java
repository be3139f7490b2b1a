/*
 * Lays out a range of text parts inside a story section against the owning run's insets.
 * layoutParagraph sets its height and top, and trimTo cuts it to a height limit, recording in
 * anchor the first part left out. isRangeBefore and containsNode then compare other parts against
 * that anchor. Several methods assume the parent node is a StorySection.
 */
package tika.words;

import java.util.ArrayList;

class TextRange2 extends BranchNode
{
    @Override
    final int getPartType()
    {
        return 1024;
    }

    @Override
    final boolean isLeaf()
    {
        return false;
    }

    @Override
    final CompositeLayoutEntity getContainer()
    {
        CompositeLayoutEntity vm;

        // Without a container from the base class, falls back to the start paragraph of the parent
        // story section.
        if ((vm = super.getContainer()) == null)
        {
            if (getOwner() != null)
            {
                getOwner().getOwner();
            }

            vm = ((StorySection) this.getParentNode()).getStoryStart();
        }

        return vm;
    }

    @Override
    final boolean applyAction(int act) throws Exception
    {
        // When the base class does not handle the action, the anchor is cleared and the range is
        // truncated from the action.
        if (super.applyAction(act))
        {
            return true;
        }

        anchor = null;
        NodeUtils.truncateFrom(act, this);
        return false;
    }

    @Override
    final tika.words.internal.Glyph2 getAps() throws Exception
    {
        if (null == super.getAps())
        {
            tika.words.internal.Canvas2 canvas = NodeUtils.canvasFor(this, false);
            canvas.setPathList(tika.words.internal.PathList.fromRect(tika.words.internal.CollectionUtil.toRect(
                                NodeUtils.measureRange(this, 0, this.getHeight()))));

            super.setAps(canvas);
        }

        return super.getAps();
    }

    final void resetExtent() throws Exception
    {
        setLeft(findSection().getSpacingBefore());

        // The extent packs two positions into the high and low 32 bits
        long extent = ((StorySection) this.getParentNode()).getStartRun().measureRun(2, false);

        // Width is high minus low, clamped at zero: high 500 and low 120 give 380, while a low
        // above the high gives 0.
        setWidth(Math.max(0, (int) (extent >> 32) - (int) extent));

        setHeight(1073741823);
    }

    final void layoutParagraph() throws Exception
    {
        isEmpty();

        Cursor cursor = locateFirst(null);
        int height = cursor == null ? 0 : Math.max(0, cursor.getBottom());
        setHeight(height);

        ChainRoot run = ((StorySection) this.getParentNode()).getStartRun();
        NodeProperties attr = (NodeProperties) run.getOwner2();

        if (((StorySection) this.getParentNode()).isSpecialStory())
        {
            attr.getTopInset();
            setTop(attr.getTopInset());
        }
        else
        {
            attr.getBottomInset();
            attr.getAvailableHeight();

            // Special stories sit at the top inset; others are bottom-aligned, e.g. available
            // 1000, height 300 and bottom inset 50 give top 650, clamped at 0.
            setTop(Math.max(0, attr.getAvailableHeight() - height - attr.getBottomInset()));
        }

        this.getRoot().getCurrentSection().updateLayout(this);
    }

    final static void truncateAt(TextRange2 paraRange, int height) throws Exception
    {
        if (paraRange != null)
        {
            paraRange.trimTo(height);
        }
    }

    private void trimTo(int maxHeight) throws Exception
    {
        // A range that already fits is left unchanged, anchor included.
        if (getHeight() <= maxHeight)
        {
            return;
        }

        Object[] traceArgs = { this, maxHeight };

        int topInset;
        ChainRoot run = ((StorySection) this.getParentNode()).getStartRun();
        NodeProperties attr = (NodeProperties) run.getOwner2();

        run = ((StorySection) this.getParentNode()).getStartRun();
        attr = (NodeProperties) run.getOwner2();

        int availHeight = attr.getAvailableHeight();

        // topInset holds the top inset for special stories and the bottom inset otherwise.
        if (((StorySection) this.getParentNode()).isSpecialStory())
        {
            topInset = attr.getTopInset();
        }
        else
        {
            topInset = attr.getBottomInset();
        }

        int targetHtLimit = maxHeight + topInset;

        Cursor cursor = locateFirst(null);
        Container container = null;

        // Walk back until the range fits, remembering the last container passed over
        while (cursor != null)
        {
            setHeight(cursor.getBottom());

            if (getHeight() <= maxHeight)
            {
                break;
            }

            // The cast yields null for non-container parts, so container ends as the non-fitting
            // part visited just before the fitting one, or null.
            container = tika.words.internal.CollectionUtil.cast(cursor, Container.class);

            cursor = findPrevious(cursor);
        }

        boolean trailSelect = (cursor == null);

        if (!trailSelect && (container != null))
        {
            int trim = maxHeight - this.getHeight();
            int fillFrac = -1;

            // That container is measured into the remaining space only under fixed layout, when it
            // does not span, or when its wrap height fits; the range is locked meanwhile.
            if (getProperties().isFixedLayout() ||
                     !container.isSpanning() || (container.getWrapHeight() <= trim))
            {
                setLocked(true);
                fillFrac = NodeUtils.measureContainer(container, trim);
                setLocked(false);
            }

            // Example: limit 200 and fitting bottom 150 leave trim 50; a fill of 30 raises height
            // to 180, relays out the next sibling, and the part after the container becomes the
            // anchor.
            if (fillFrac > 0)
            {
                setHeight(getHeight() + fillFrac);


                NodeUtils.relayout((Container) container.getNextSibling());
                cursor = container;
            }
        }

        // When nothing fits, a placeholder first child collapses the range to height 0, with the
        // anchor taken from locateNext.
        if (trailSelect && NodeUtils.isPlaceholder(getFirstChild()))
        {
            setHeight(0);

            cursor = locateNext(null);
        }
        else if (trailSelect && (getFirstChild().getPartType() == 8) &&
                !getProperties().isFixedLayout())
        {
            // A first child of part type 8 outside fixed layout is kept whole, so the limit
            // becomes its height and the anchor its next part.
            maxHeight = getHeight();
            cursor = getFirstChild().getNextPart();
        }
        else if (!trailSelect)
        {
            cursor = cursor.getNextPart();
        }

        // Example for an ordinary story: available 1000, limit 200, height 180 and bottom inset 50
        // give top 770.
        setTop(((StorySection) this.getParentNode()).isSpecialStory() ?
               Math.min(targetHtLimit, topInset) :
               availHeight - Math.min(maxHeight, getHeight()) - topInset);

        updateTables(cursor);

        anchor = cursor;
        Object[] traceArgsAfter = { this, maxHeight, anchor };
    }

    private void updateTables(Cursor cursor) throws Exception
    {
        if (cursor == null)
        {
            return;
        }

        ParagraphEntity para = findSection();
        SpanEditor span = para.getSpanEditor(false);

        ElementList3[] lists = new ElementList3[] { para.getFrontList(false),
                                                    para.getBackList(false) };

        // In the front and back lists, the entry owned by the cut part is removed through the span
        // editor and earlier entries committed; index 3 removes entry 3 and commits 0 to 2.
        for (int i = 0; i < 2; i++)
        {
            ElementList3 list;
            if ((list = lists[i]) != null)
            {
                int ix = list.indexOfOwner((LayoutNode2) cursor);

                if (ix < list.getCount())
                {
                    list.removeFast(list.get(ix).getKey(), span);
                }

                for (int j = 0; j < ix; j++)
                {
                    list.get(j).commit();
                }
            }
        }
    }

    final boolean isRangeBefore(ShapeEntity sender)
    {
        sender.findAncestorOfType(1024);

        if (!hasAnchor())
        {
            return false;
        }

        anchor.getContainer();
        Cursor senderRoot = sender.getContainer();

        // Inside tables the sender is climbed to the ancestor whose container is the range, so it
        // can be found among this range's direct parts.
        if (sender.countTableLevels() > 0)
        {
            while (senderRoot.getContainer().getPartType() != 1024)
            {
                senderRoot = senderRoot.getContainer();
            }
        }

        // Returns true when the anchor comes first among the parts, false when the sender's part
        // does, and throws if neither is found.
        for (Cursor current = getFirstChild(); current != null; current = current.getNextPart())
        {
            if (current == anchor)
            {
                return true;
            }
            else if (current == senderRoot)
            {
                return false;
            }
        }

        throw new IllegalStateException();
    }

    public final boolean containsNode(Cursor node)
    {
        if (node != null)
        {
            node.getContainer();
        }

        // True when node is the anchor or comes after it; false without an anchor, when node comes
        // first, or when neither is found.
        if (hasAnchor())
        {
            if (node == anchor)
            {
                return true;
            }

            for (Cursor current = this.getFirstChild(); current != null; current = current.getNextPart())
            {
                if (current == anchor)
                {
                    return true;
                }
                else if (current == node)
                {
                    return false;
                }
            }
        }

        return false;
    }

    final boolean hasAnchor()
    {
        return anchor != null;
    }

    @Override
    final void remove()
    {

    }

    @Override
    final void handleAsyncMessage(Object sender, Instruction lp) throws Exception
    {
        if (!hasStory())
        {
            return;
        }

        ParagraphEntity para;

        // Kind 6 flushes the containing paragraph; kind 4 processes a snapshot of the first
        // argument's style and kind 5 the first argument as a list, both through the section
        // paragraph's span editor.
        switch (lp.getKind())
        {
            case 6:
            {
                NodeUtils.flush((ParagraphEntity) this.getContainer());
                break;
            }

            case 4:
            {
                Builder style = (Builder) lp.getArgs()[0];
                processElement(Builder.snapshot(style),
                    (para = findSection()).getSpanEditor(true), 1024);
                break;
            }

            case 5:
            {
                processList((ArrayList) lp.getArgs()[0],
                    (para = findSection()).getSpanEditor(true));
                break;
            }

            default:
                break;
        }
    }

    final boolean isHeader()
    {
        return ((StorySection)this.getParentNode()).isSpecialStory();
    }

    /**
     * First part past the trim point set by trimTo; cleared by applyAction.
     */
    private Cursor anchor;
}
