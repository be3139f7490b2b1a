/*
 * Holds the constraint graph of one layout and solves it. Vertices are stored by integer type, and
 * pair vertices by a string key built from their border token. Edges link two shapes with a
 * factor, and limit constraints set a position when unsatisfied. solve resets every vertex,
 * applies the layout engine's keyframes that concern this layout, enforces limits and relaxes
 * edges. solveAll walks every edge path and marks shapes on damped cycles for relayout. commit
 * hands pair items to the engine. Callers fill edges and constraints through the live lists that
 * the getters return.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MessageFormatter;

final class LayoutSolver
{

    public LayoutSolver(Element2 node, RenderContext2 renderer)
    {
    	this.root = node;
    	this.context = renderer;

        this.vertexByType = new FloatArrayMap<LayoutVertex>();
        this.pairVertices = new ExtensionList<SectionNode2>();
        this.constraints = new ArrayList<LimitConstraint>();
        this.edges = new ArrayList<RelationConstraint>();
        this.arcs = new ArrayList<PathEntry> ();
    }

    ////////////////////////////////////////////////////////////
    // Properties
    ////////////////////////////////////////////////////////////

    /// Returns vertex for the specified vertex type.
    public final LayoutVertex getVertex(int type)
    {
        return this.vertexByType.get(type);
    }

    /// Creates, adds and returns new vertex to the graph.
    public final LayoutVertex createVertex(int type)
    {
        // Replaces any vertex already stored for this type; the return value is read back from the
        // map.
        this.vertexByType.set(type, new LayoutVertex(type, this.root));
        return this.vertexByType.get(type);
    }

    /// Returns pair vertex for the specified layout border item.
    public final SectionNode2 getPairVertex(TextToken border)
    {
        return this.pairVertices.get(pairKey(border));
    }

    public final void addPairVertex(SectionNode2 v)
    {
        // A later pair whose border yields the same key replaces the earlier one.
        this.pairVertices.set(pairKey(v.getBorder()), v);
    }

    public final BoxShape lookup(TextToken id)
    {
        // Level-2 tokens name typed vertices; any other level is looked up by pair key.
        if (id.getLevel() == 2)
            return getVertex(id.getType());

        return getPairVertex(id);
    }

    ////////////////////////////////////////////////////////////
    // Static methods
    ////////////////////////////////////////////////////////////

    private static String pairKey(TextToken id)
    {
        // Joins type, level, text and extra with dashes, so tokens equal in all four share one
        // slot.
        return MessageFormatter.format("{0}-{1}-{2}-{3}", id.getType(), id.getLevel(), id.getText(), id.getExtra());
    }

    /**
     * Every vertex and pair vertex starts its own path with factor 1, so each cycle is found once
     * from each of its members.
     */
    public final void solveAll()
    {
    	// walk paths from every vertex
        for (LayoutVertex v : this.vertexByType.values())
        {
            // start a path at the vertex
            ArrayList<BoxShape> path = new ArrayList<BoxShape>();
            path.add(v);

            // continue search
            walkPaths(path, 1);
        }

        // walk paths from every pair vertex
        for (SectionNode2 v : this.pairVertices.values())
        {
            // start a path at the vertex
            ArrayList<BoxShape> path = new ArrayList<BoxShape>();
            path.add(v);

            // continue search
            walkPaths(path, 1);
        }
    }

    /**
     * The factor is the product of edge factors along the path. For example, A→B with factor 0.5
     * and B→A with factor 1 give path A, B, A with factor 0.5, so A and B are marked. A cycle with
     * factor 1 or more marks nothing.
     */
    private void walkPaths(ArrayList<BoxShape> path, float factor)
    {
        BoxShape first = path.get(0);
        BoxShape last = path.get(path.size()-1);
        if (path.size() != 1)
        {
            if (last == first)
            {
                // the path closed a cycle; a damped cycle marks its items for relayout
                if (factor < 1)
                {
                    finalizePaths(path);
                }
                return;
            }

            // Stops paths that revisit an inner shape: for path A, B, C, B the check at position 1
            // finds B and returns. The second-to-last position is not checked.
            for (int i = 1; i < path.size() - 2; i++)
            {
                if (path.get(i) == last)
                    return; // cycle detected
            }
        }

        for (RelationConstraint edge : edgesFrom(last))
        {
        		BoxShape nextBox = edge.getSecondVariable();
                CollectionUtil.add(path, nextBox);
                walkPaths(path, factor * edge.getFactor());
                // The one path list is reused across branches, so the step appended for this edge
                // is removed before the next edge is tried.
                path.remove(path.size()-1);
        }

    }

    private static void finalizePaths(ArrayList<BoxShape> path)
    {
        // The closing shape equals the first, so it receives relayout twice.
        for (BoxShape elem : path)
        {
        	BoxShape base = (BoxShape)elem;
        	base.relayout();
        }
    }

    ////////////////////////////////////////////////////////////
    //

    private ArrayList<RelationConstraint> edgesFrom(BoxShape vertex)
    {
        ArrayList<RelationConstraint> result = new ArrayList<RelationConstraint>();
        // Linear scan of all edges, matching the first variable by reference.
        for (RelationConstraint edge : this.edges)
        {
            if (edge.getFirstVariable() == vertex)
                CollectionUtil.add(result, edge);
        }
        return result;
    }

    ////////////////////////////////////////////////////////////
    //

    /// Solves layout graph.
    public final void solve()
    {
        // Keyframes targeting shapes owned by this layout run before those on its label and value
        // children; limits then seed values that relaxation propagates.
        resetAll();

        applyInnerEdges();

        applyRootEdges();


        applyConstraints();

        relaxEdges();
    }



    private void applyRootEdges()
    {
        // Only PeakKeyframes whose target is the label child, compared by reference, run here;
        // those for the value child follow.
        ArrayList<Keyframe> edges = this.context.getLayoutEngine().getKeyframes();
        for (Keyframe edge : edges)
        {
        	if(edge.getTarget() == this.root.getLabelChild() && edge instanceof PeakKeyframe)
            {
                edge.apply();
            }
        }

        edges = this.context.getLayoutEngine().getKeyframes();
        for (Keyframe edge : edges)
        {
            if (edge.getTarget() == this.root.getValueChild() && edge instanceof PeakKeyframe)
            {
                edge.apply();
            }
        }
    }

    private void applyInnerEdges()
    {
        ArrayList<Keyframe> edges = this.context.getLayoutEngine().getKeyframes();
        for (Keyframe edge : edges)
        {
            // Runs every non-peak keyframe whose target shape belongs to this layout.
            if (edge.getTarget().getBorderStyle() == this.root && !(edge instanceof PeakKeyframe))
            {
                edge.apply();
            }
        }
    }

    /// Applies the edges repeatedly until none changes anything,
    /// at most one pass more than there are edges.
    private void relaxEdges()
    {
        // With three edges, t runs from 0 to 3, allowing at most four passes. With no edges, one
        // empty pass returns at once. If edges still change after the last pass, the current
        // values stay.
        int t = 0;
        do
        {
            boolean flag = true;
            for (RelationConstraint edge : this.edges)
            {
                if (edge.apply())
                    flag = false;
            }

            if (flag)
                return;

            t++;

        } while (t <= this.edges.size());
    }

    private void applyConstraints()
    {
        for (LimitConstraint jt : this.constraints)
        {
            // One pass only; for a LayoutVertex, setLeft clamps the limit by vertex type.
            if(!jt.isSatisfied())
                jt.getTarget().setLeft(jt.getLimit());
        }
    }

    private void resetAll()
    {
        // vertices
        for (LayoutVertex jt : this.vertexByType.values())
        {
            // A LayoutVertex returns to distance infinity, or to the clamp of 0 after relayout;
            // its hidden and locked flags are cleared and its slack becomes infinity.
            jt.refresh();
        }

        // pair nodes
        for (SectionNode2 jt : this.pairVertices.values())
        {
            jt.refresh();
        }
    }

    /// Commits layout changes for the node items.
    public final void commit()
    {
        // The root is attached to its renderer before any items are queued and flushed after all
        // are.
        this.root.getRenderer().attach(this.root);

        // disabled pairs first
        for (SectionNode2 jt : this.pairVertices.values())
        {
            // Items of disabled pairs are queued before those of enabled pairs.
            if (!jt.isEnabled())
                this.context.getLayoutEngine().enqueueAll(jt.getItems());
        }

        // then enabled pairs
        for (SectionNode2 jt : this.pairVertices.values())
        {
            if (jt.isEnabled())
                this.context.getLayoutEngine().enqueueAll(jt.getItems());
        }

        this.root.getRenderer().flush();
    }

    public final void applyFlag(boolean flag)
    {
        ArrayList<Keyframe> edges = collectFlagged(flag);
        this.context.getLayoutEngine().enqueueAll(edges);
    }

    public final boolean hasFlag(boolean flag)
    {
        ArrayList<Keyframe> edges = collectFlagged(flag);
        if (edges.size() > 0)
            return true;

        return false;
    }

    /**
     * Skips pairs whose flag type differs from the flag, pairs without an owner, and owners the
     * engine already has queued.
     */
    private ArrayList<Keyframe> collectFlagged(boolean flag)
    {
        ArrayList<Keyframe> result = new ArrayList<Keyframe>();
        for (SectionNode2 pair : this.pairVertices.values())
        {
            if(flag != NodeUtils.isFlagType(pair.getType()))
                continue;

            ValueKeyframe frame = pair.getOwner();
            if (frame == null)
                continue;

            if (this.context.getLayoutEngine().isQueued(frame))
                continue;

            CollectionUtil.add(result, frame);
        }
        return result;
    }

    ////////////////////////////////////////////////////////////
    // Properties
    ////////////////////////////////////////////////////////////

    /// Returns the collection of layout vertices.
    public final FloatArrayMap<LayoutVertex> getVertices()
    {
        return this.vertexByType;
    }

    /// Returns the collection of layout constraints.
    public final ArrayList<LimitConstraint> getConstraints()
    {
        return this.constraints;
    }

    /// Returns the collection of layout edges.
    public final ArrayList<RelationConstraint> getEdges()
    {
        // Returns the live list, so additions by callers take part in solve and solveAll.
        return this.edges;
    }

    public final ArrayList<PathEntry> getArcs()
    {
        return this.arcs;
    }

    ////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////

    private RenderContext2 context;
    private Element2 root;

    private FloatArrayMap<LayoutVertex> vertexByType;
    private ExtensionList<SectionNode2> pairVertices;
    private ArrayList<LimitConstraint> constraints;
    private ArrayList<RelationConstraint> edges;

    /**
     * Exposed through getArcs; this class only creates the list, empty.
     */
    private ArrayList<PathEntry> arcs;
}
