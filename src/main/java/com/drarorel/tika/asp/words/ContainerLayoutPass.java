/*
 * Stacks the child parts of a container from the top down, dispatching each part to its layouter
 * before reading its height, and stops at the first part that would pass the height limit. Every
 * entry point funnels into layout, which resets the per-pass results, records the container and
 * leaves usedHeight, placedCount and pending for the getters. keepFlag persists across passes and
 * decides whether an oversized first part of a head may be forced in. The getters report only the
 * most recent pass.
 */
package com.drarorel.tika.asp.words;

/**
 * One layout pass over the parts of a container (a story, a balloon, a text box or note area):
 * the parts are laid out one below the other from the top of the container, each through the
 * PartLayouter of its type, until the next part would go past the height limit. The pass keeps
 * what it used (the height of the parts it placed) and whether parts were left over.
 */
final class ContainerLayoutPass
{
    /**
     * Lays out the parts of node within maxHeight. A container head (head) takes its first part
     * even when that part alone is too tall, unless keep is set, so a column never stays empty.
     * With markEnd the container is closed when all of its parts were placed.
     */
    final void layout(ContainerNode node, int maxHeight, boolean head, boolean markEnd) throws Exception
    {
        // Results are reset before the null check, so a null node leaves an empty pass with
        // nothing pending and a null current container.
        beginPass();
        container = node;
        if (node == null)
            return;

        int y = 0;
        int placed = 0;
        for (DocumentPart part = node.getFirstChild(); part != null; part = part.getNextSibling())
        {
            // Each part starts where the previous placed part ended, and its top is set before it
            // is dispatched.
            part.setTop(y);
            dispatcher.dispatch(part);
            // A negative height counts as 0, so y never moves upward.
            int height = Math.max(part.getHeight(), 0);
            boolean fits = y + height <= maxHeight;
            // Example with maxHeight 100 and parts of 60 and 50: the first fits, the second gives
            // 110, so the pass stops with pending set and usedHeight 60. A first part of 120 in a
            // head without keepFlag is placed anyway.
            if (!fits && !(placed == 0 && head && !keepFlag))
            {
                pending = true;
                break;
            }
            y += height;
            placed++;
            // Only the forced first part of a head gets here without fitting.
            if (!fits)
            {
                // The first part of a head went past the limit: nothing more can follow it.
                pending = part.getNextSibling() != null;
                break;
            }
        }

        // usedHeight includes a forced oversized part, so it can exceed maxHeight.
        usedHeight = y;
        placedCount = placed;
        // With markEnd the node is closed when nothing was left over and marked open otherwise.
        if (markEnd)
            node.setClosed(!pending);
    }

    /**
     * A layout pass that is only measured: the height the parts take is read with
     * getContentHeight.
     */
    final void measure(ContainerNode node, int maxHeight, boolean head, boolean markEnd) throws Exception
    {
        layout(node, maxHeight, head, markEnd);
    }

    /**
     * Lays out the paragraph's container within maxHeight; true when all of its parts fitted.
     */
    final boolean layOut(ContainerNode paragraph, int maxHeight, boolean head, boolean markEnd) throws Exception
    {
        layout(paragraph, maxHeight, head, markEnd);
        // The result is the opposite of pending from this same pass.
        return !pending;
    }

    /**
     * Lays out the container again within limit; true when all of its parts fitted.
     */
    final boolean tryFit(ContainerNode node, int limit, boolean head, boolean markEnd) throws Exception
    {
        layout(node, limit, head, markEnd);
        return !pending;
    }

    /**
     * Starts a new pass: nothing used, nothing left over. The keep flag and the container stay.
     */
    final void beginPass()
    {
        usedHeight = 0;
        placedCount = 0;
        pending = false;
    }

    /**
     * When set, a part that does not fit is never placed, not even the first part of a head.
     */
    final void setKeepFlag(boolean value)
    {
        keepFlag = value;
    }

    /** True when the last pass left parts that did not fit. */
    final boolean isPending()
    {
        return pending;
    }

    /** True when the last pass placed at least one part. */
    final boolean hasContent()
    {
        return placedCount > 0;
    }

    /** Height taken by the parts the last pass placed. */
    final int getUsedHeight()
    {
        return usedHeight;
    }

    /**
     * Same value as getUsedHeight.
     */
    final int getLength()
    {
        return usedHeight;
    }

    /**
     * Same value as getUsedHeight, which is what measure callers read.
     */
    final int getContentHeight()
    {
        return usedHeight;
    }

    /** The container the last pass laid out. */
    final ContainerNode getCurrentContainer()
    {
        return container;
    }

    /**
     * One layouter, shared by all passes of this instance.
     */
    private final PartLayouter dispatcher = new PartLayouter();
    private ContainerNode container;
    private int usedHeight;
    private int placedCount;
    private boolean pending;
    private boolean keepFlag;
}
