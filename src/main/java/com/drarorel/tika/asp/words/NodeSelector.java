/*
 * Evaluates a selector against a diagram data model. resolveTargets runs the steps in order: each
 * step walks one axis from every point reached so far, keeps the points of the chosen type, may
 * drop a trailing sibling transition, and picks by start, count and step. Per-step results are
 * concatenated without removing duplicates, so a point reached from two sources appears twice.
 * Tree structure comes only from the model's transitions, through childrenOf and parentOf.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Resolves the points of a diagram's data model that a layout definition's forEach, condition or
 * presentation-of selects: a chain of steps, each an axis from the points reached so far (self,
 * children, descendants, parent, ancestors, siblings, root), a point type filter, and a start,
 * count and step over the points found. The children of a point are, for each of its outgoing
 * connections in order, the connection's parent transition point, the child and the sibling
 * transition point.
 */
final class NodeSelector
{
    /**
     * The model is queried on every call; nothing is cached.
     */
    NodeSelector(DataModel model)
    {
        this.model = model;
    }

    /**
     * The points the selector reaches from the current point. Each step of the selector takes the
     * points of the step before (the current point at first); an empty selector gives the current
     * point.
     */
    final ArrayList<DiagramNode> resolveTargets(AxisSelector selector, DiagramNode current)
    {
        ArrayList<DiagramNode> points = new ArrayList<DiagramNode>();
        // A null current point gives an empty list whatever the selector holds.
        if (current == null)
            return points;
        points.add(current);
        if (selector == null)
            return points;

        // The step count follows the longer of the axis and type arrays. Shorter arrays fall back
        // to defaults: self axis, all types, start 1, count 0, step 1, and dropping the trailing
        // transition when a flag is missing.
        int steps = Math.max(selector.getSourceIndices().length, selector.getTargetIndices().length);
        for (int i = 0; i < steps; i++)
        {
            int axis = valueAt(selector.getSourceIndices(), i, AXIS_NONE);
            int pointType = valueAt(selector.getTargetIndices(), i, TYPE_ALL);
            int start = valueAt(selector.getStartIndices(), i, 1);
            int count = valueAt(selector.getEndIndices(), i, 0);
            int step = valueAt(selector.getOrderIndices(), i, 1);
            boolean hideLastTransition = i < selector.getFlags().length ? selector.getFlags()[i] : true;

            ArrayList<DiagramNode> next = new ArrayList<DiagramNode>();
            for (DiagramNode point : points)
            {
                // found holds the matches of one source point only, so start, count and step apply
                // separately to each source point.
                ArrayList<DiagramNode> found = new ArrayList<DiagramNode>();
                for (DiagramNode candidate : walk(point, axis))
                    if (matchesType(candidate, pointType))
                        found.add(candidate);
                // The trailing sibling transition is dropped after type filtering and before
                // select, so a negative start counts from the last point that remains.
                if (hideLastTransition && !found.isEmpty() && found.get(found.size() - 1).getType() == SIB_TRANS)
                    found.remove(found.size() - 1);
                next.addAll(select(found, start, count, step));
            }
            // Each step replaces the working set; once the set is empty, every later step also
            // gives nothing.
            points = next;
        }
        return points;
    }

    private static int valueAt(int[] values, int index, int defaultValue)
    {
        return index < values.length ? values[index] : defaultValue;
    }

    /**
     * The points at start (1-based; a negative start counts from the end), then every step-th
     * point, at most count of them (0: all).
     */
    private static ArrayList<DiagramNode> select(ArrayList<DiagramNode> found, int start, int count, int step)
    {
        ArrayList<DiagramNode> result = new ArrayList<DiagramNode>();
        if (found.isEmpty())
            return result;
        // Example: five points with start 2, step 2, count 0 pick indices 1 and 3; start -1, step
        // -1, count 2 pick indices 4 and 3; start 0 begins at index 0.
        int index = start > 0 ? start - 1 : start < 0 ? found.size() + start : 0;
        int stride = step == 0 ? 1 : step;
        // The walk stops as soon as the index leaves the list, so a start past the end gives
        // nothing.
        while (index >= 0 && index < found.size() && (count <= 0 || result.size() < count))
        {
            result.add(found.get(index));
            index += stride;
        }
        return result;
    }

    private ArrayList<DiagramNode> walk(DiagramNode point, int axis)
    {
        ArrayList<DiagramNode> result = new ArrayList<DiagramNode>();
        switch (axis)
        {
            case AXIS_ANCESTOR:
            case AXIS_ANCESTOR_OR_SELF:
                // Ancestors are listed nearest first, ending at the point that has no parent.
                if (axis == AXIS_ANCESTOR_OR_SELF)
                    result.add(point);
                for (DiagramNode p = parentOf(point); p != null; p = parentOf(p))
                    result.add(p);
                break;
            case AXIS_CHILD:
                result.addAll(childrenOf(point));
                break;
            case AXIS_DESCENDANT:
            case AXIS_DESCENDANT_OR_SELF:
                if (axis == AXIS_DESCENDANT_OR_SELF)
                    result.add(point);
                addDescendants(point, result, 0);
                break;
            case AXIS_FOLLOWING:
            case AXIS_PRECEDING:
            {
                ArrayList<DiagramNode> all = new ArrayList<DiagramNode>();
                // Both axes build the whole tree from the document point in document order. A
                // point absent from that tree gives an empty result, and preceding points are
                // listed nearest first.
                DiagramNode root = model.getDocumentPoint();
                all.add(root);
                addDescendants(root, all, 0);
                int at = all.indexOf(point);
                if (at >= 0)
                {
                    if (axis == AXIS_FOLLOWING)
                        result.addAll(all.subList(at + 1, all.size()));
                    else
                        for (int i = at - 1; i >= 0; i--)
                            result.add(all.get(i));
                }
                break;
            }
            case AXIS_FOLLOWING_SIBLING:
            case AXIS_PRECEDING_SIBLING:
            {
                DiagramNode parent = parentOf(point);
                // A point with no parent gives no siblings.
                if (parent == null)
                    break;
                ArrayList<DiagramNode> siblings = childrenOf(parent);
                int at = siblings.indexOf(point);
                if (at >= 0)
                {
                    if (axis == AXIS_FOLLOWING_SIBLING)
                        result.addAll(siblings.subList(at + 1, siblings.size()));
                    else
                        for (int i = at - 1; i >= 0; i--)
                            result.add(siblings.get(i));
                }
                break;
            }
            case AXIS_PARENT:
            {
                DiagramNode parent = parentOf(point);
                if (parent != null)
                    result.add(parent);
                break;
            }
            case AXIS_ROOT:
                // The root axis always yields the document point, whatever the current point is.
                result.add(model.getDocumentPoint());
                break;
            default: // none and self
                result.add(point);
                break;
        }
        return result;
    }

    /** Depth-first, in document order; the depth limit guards against a cyclic data model. */
    private void addDescendants(DiagramNode point, ArrayList<DiagramNode> result, int depth)
    {
        // Depth 0 adds the point's children, so at most 65 levels below the point are listed.
        if (depth > MAX_DEPTH)
            return;
        for (DiagramNode child : childrenOf(point))
        {
            result.add(child);
            addDescendants(child, result, depth + 1);
        }
    }

    private ArrayList<DiagramNode> childrenOf(DiagramNode point)
    {
        ArrayList<DiagramNode> children = new ArrayList<DiagramNode>();
        // Transition points have no children.
        if (point.getType() == PAR_TRANS || point.getType() == SIB_TRANS)
            return children;
        // The children come from the outgoing transitions of the point's owner; keys that are null
        // or not found in the model are skipped.
        for (Transition link : model.getOutgoingTransitions(point.getOwner()))
        {
            addPoint(children, link.getFirstChild());
            addPoint(children, link.getTarget());
            addPoint(children, link.getNextSibling());
        }
        return children;
    }

    private void addPoint(ArrayList<DiagramNode> points, Key key)
    {
        if (key == null)
            return;
        DiagramNode point = model.findPoint(key);
        if (point != null)
            points.add(point);
    }

    /**
     * The parent of a point: the source of its incoming connection; a parent transition point
     * belongs to the source of its connection, a sibling transition point to the parent of the
     * child before it.
     */
    private DiagramNode parentOf(DiagramNode point)
    {
        switch (point.getType())
        {
            case DOC:
                return null;
            case PAR_TRANS:
                return model.getTargetPoint(point);
            case SIB_TRANS:
            {
                DiagramNode before = model.getTargetPoint(point);
                // A sibling transition takes the parent of the point the model gives as its
                // target; with no such point it has no parent.
                return before == null ? null : parentOf(before);
            }
            default:
            {
                Transition link = model.getIncomingTransition(point.getOwner());
                // Other points take the source of their owner's incoming transition, or no parent
                // when there is no such transition or the source is not in the model.
                return link == null ? null : model.findPoint(link.getSource());
            }
        }
    }

    /**
     * Point type filter codes (Alignments.parsePtType): all 0, asst 1, doc 2, node 3, nonAsst 4,
     * nonNorm 5, norm 6, parTrans 7, pres 8, sibTrans 9. Point types (Alignments.parsePointType):
     * asst 0, doc 1, node 2, parTrans 3, pres 4, sibTrans 5.
     */
    private static boolean matchesType(DiagramNode point, int pointType)
    {
        int type = point.getType();
        switch (pointType)
        {
            case TYPE_ALL:
                return true;
            case 1:
                return type == ASSISTANT;
            case 2:
                return type == DOC;
            case 3:
                // Filter 3 accepts both node and assistant points; filter 4 accepts every type
                // except assistant, and filter 5 every type except node.
                return type == NODE || type == ASSISTANT;
            case 4:
                return type != ASSISTANT;
            case 5:
                return type != NODE;
            case 6:
                return type == NODE;
            case 7:
                return type == PAR_TRANS;
            case 8:
                return type == PRES;
            case 9:
                return type == SIB_TRANS;
            default:
                // Unknown filter codes match nothing.
                return false;
        }
    }

    /** Axis codes (Alignments.parseAxis). */
    private static final int AXIS_ANCESTOR = 0;
    private static final int AXIS_ANCESTOR_OR_SELF = 1;
    private static final int AXIS_CHILD = 2;
    private static final int AXIS_DESCENDANT = 3;
    private static final int AXIS_DESCENDANT_OR_SELF = 4;
    private static final int AXIS_FOLLOWING = 5;
    private static final int AXIS_FOLLOWING_SIBLING = 6;
    /**
     * The default axis code; walk's default case treats it like self.
     */
    private static final int AXIS_NONE = 7;
    private static final int AXIS_PARENT = 8;
    private static final int AXIS_PRECEDING = 9;
    private static final int AXIS_PRECEDING_SIBLING = 10;
    private static final int AXIS_ROOT = 11;

    /**
     * Filter code meaning every point type.
     */
    private static final int TYPE_ALL = 0;

    /**
     * Point type codes compared with DiagramNode.getType().
     */
    private static final int ASSISTANT = 0;
    private static final int DOC = 1;
    private static final int NODE = 2;
    private static final int PAR_TRANS = 3;
    private static final int PRES = 4;
    private static final int SIB_TRANS = 5;

    /**
     * Recursion limit used by addDescendants.
     */
    private static final int MAX_DEPTH = 64;

    private final DataModel model;
}
