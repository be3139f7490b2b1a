/*
 * Answers structural queries over a DataModelContainer's points and transitions with linear scans
 * that return the first match or null. Only type-0 transitions count as a point's incoming or
 * outgoing links, while points of types 3 and 5 name a transition through their target key.
 * getDepth, getTargetPoint and getSourcePoint chain these lookups together.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Collections;

final class DataModel
{
    private DataModelContainer dmc;

    public DataModel(DataModelContainer model)
    {
        this.dmc = model;
    }

    /**
     * Returns the first point of type 1 and throws IllegalStateException if the container has
     * none.
     */
    public final DiagramNode getDocumentPoint()
    {
        for (DiagramNode p : this.dmc.getPoints())
        {
            if (p.getType() == 1)
            {
                return p;
            }
        }
        throw new IllegalStateException("No document point in data model.");
    }

    public final ArrayList<Transition> getOutgoingTransitions(Key source)
    {
        ArrayList<Transition> links = new ArrayList<>();
        for (Transition link : this.dmc.getTransitions())
        {
            if (link.getSource().equals(source) && link.getType() == 0)
            {
                com.drarorel.tika.asp.words.internal.NodeUtils.add(links, link);
            }
        }
        // A new list is built and sorted with ZOrderComparator on every call, so callers may
        // change it; nextSiblingTransition depends on this order.
        Collections.sort(links, new ZOrderComparator());
        return links;
    }

    /**
     * Returns the first type-0 transition targeting the key, or null; any later matches are
     * ignored.
     */
    public final Transition getIncomingTransition(Key target)
    {
        for (Transition link : this.dmc.getTransitions())
        {
            if (link.getTarget().equals(target) && link.getType() == 0)
            {
                return link;
            }
        }
        return null;
    }

    public final DiagramNode findPoint(Key key)
    {
        for (DiagramNode point : this.dmc.getPoints())
        {
            if (point.getOwner().equals(key))
            {
                return point;
            }
        }
        return null;
    }

    public final Transition findTransition(Key key)
    {
        for (Transition trans : this.dmc.getTransitions())
        {
            if (trans.getId().equals(key))
            {
                return trans;
            }
        }
        return null;
    }

    /**
     * Recurses toward the type-1 point, which has depth 0. A type-2 point steps through its
     * incoming transition, and types 3 and 5 step through the transition their target key names.
     * Each step adds 1 to the depth of the point owning that transition's source, so a type-2
     * point linked from the type-1 point has depth 1. Other types throw.
     */
    public final int getDepth(DiagramNode cp)
    {
        if (cp.getType() == 1)
        {
            return 0;
        }
        Transition transition;
        switch (cp.getType())
        {
            case 2:
                transition = this.getIncomingTransition(cp.getOwner());
                break;
            case 3:
                transition = this.findTransition(cp.getTarget());
                break;
            case 5:
                transition = this.findTransition(cp.getTarget());
                break;
            default:
                throw new IllegalStateException("Unexpected point type.");
        }
        return this.getDepth(this.findPoint(transition.getSource())) + 1;
    }

    /**
     * Searches only type-4 points that have an effect style, matching the text style's first entry
     * against shapeId and its label against nodeName; returns null when none match.
     */
    public final DiagramNode findNamedPoint(Key shapeId, String nodeName)
    {
        for (DiagramNode cp : this.dmc.getPoints())
        {
            if (cp.getType() == 4)
            {
                if (cp.getEffectStyle() != null)
                {
                    if (shapeId.equals(cp.getEffectStyle().getTextStyle().getFirstEntry()))
                    {
                        if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(nodeName, cp.getEffectStyle().getTextStyle().getLabel()))
                        {
                            return cp;
                        }

                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the point owning the effect style's first text-style entry, or null when the point
     * has no effect style.
     */
    public final DiagramNode getParentPoint(DiagramNode cp)
    {
        if (cp.getEffectStyle() == null)
        {
            return null;
        }
        return this.findPoint(cp.getEffectStyle().getTextStyle().getFirstEntry());
    }

    /**
     * Static table that uses no model state: from 0 anything is allowed; 1 allows 0, 2 allows 1,
     * 3, 4 and 6 allow 2, 7 allows 3, 8 allows 4 and 9 allows 5; 5 and any other value allow
     * nothing.
     */
    public static boolean isAllowedTransition(int from, int to)
    {
        switch (from)
        {
            case 0:
                return true;
            case 1:
                if (to == 0)
                {
                    return true;
                }
                return false;
            case 2:
                if (to == 1)
                {
                    return true;
                }
                return false;
            case 3:
                if (to == 2)
                {
                    return true;
                }
                return false;
            case 4:
                if (to == 2)
                {
                    return true;
                }
                return false;
            case 5:
                return false;
            case 6:
                if (to == 2)
                {
                    return true;
                }
                return false;
            case 7:
                if (to == 3)
                {
                    return true;
                }
                return false;
            case 8:
                if (to == 4)
                {
                    return true;
                }
                return false;
            case 9:
                if (to == 5)
                {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * For type 3, returns the point owning the referenced transition's source; for type 5, the
     * point owning that transition's target; any other type throws.
     */
    public final DiagramNode getTargetPoint(DiagramNode cp)
    {
        switch (cp.getType())
        {
            case 3:
                return this.sourceOfTransition(cp);
            case 5:
                return this.targetOfTransitionFromLink(cp);
            default:
                throw new IllegalStateException("Unexpected transition type.");
        }
    }

    /**
     * For type 3, returns the point owning the referenced transition's target; for type 5, the
     * target point of the transition that follows the referenced one among its source's outgoing
     * links.
     */
    public final DiagramNode getSourcePoint(DiagramNode cp)
    {
        switch (cp.getType())
        {
            case 3:
                return this.targetOfTransition(cp);
            case 5:
                return this.nextTargetOfTransition(cp);
            default:
                throw new IllegalStateException("Unexpected transition type.");
        }
    }

    private DiagramNode sourceOfTransition(DiagramNode followingCp)
    {
        Transition transition = this.findTransition(followingCp.getTarget());
        transition.getType();
        return this.findPoint(transition.getSource());
    }

    private DiagramNode targetOfTransition(DiagramNode followingCp)
    {
        Transition transition = this.findTransition(followingCp.getTarget());
        transition.getType();
        return this.findPoint(transition.getTarget());
    }

    private DiagramNode targetOfTransitionFromLink(DiagramNode followingSiblingCp)
    {
        Transition transition = this.findTransition(followingSiblingCp.getTarget());
        transition.getType();
        return this.findPoint(transition.getTarget());
    }

    private DiagramNode nextTargetOfTransition(DiagramNode followingSiblingCp)
    {
        Transition transition = this.findTransition(followingSiblingCp.getTarget());
        transition.getType();
        return this.findPoint(this.nextSiblingTransition(transition).getTarget());
    }

    /**
     * Finds the transition's position among its source's outgoing transitions and returns the next
     * one, wrapping from the last back to the first: with [t0, t1, t2], t1 gives t2 and t2 gives
     * t0. indexOf compares with equals, which Transition does not override, so it matches the same
     * instance.
     */
    private Transition nextSiblingTransition(Transition transition)
    {
        ArrayList<Transition> outgoingTransitions = this.getOutgoingTransitions(transition.getSource());
        outgoingTransitions.contains(transition);
        int transIndex = outgoingTransitions.indexOf(transition);
        if (transIndex == outgoingTransitions.size() - 1)
        {
            return outgoingTransitions.get(0);
        }
        return outgoingTransitions.get(transIndex + 1);
    }
}
