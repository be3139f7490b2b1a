/*
 * Walks a diagram in stages: starting from one node, each stage maps every current node through an
 * axis, a type filter and a slice, and the union of the results becomes the input to the next
 * stage. The SolverArrays params describe the stages, one per entry of the order array.
 */
package tika.words;

import java.util.ArrayList;

final class PointIterator {

    private DiagramNavigator evaluator;

    public PointIterator(DiagramNavigator eval) {
        evaluator = eval;
    }

    /**
     * The number of stages equals getOrder().length; with an empty order array, the result is just
     * the start node.
     */
    public final ArrayList<DiagramPart> iterate(SolverArrays params, DiagramPart startNode) {

        var result = new PointCollection();
        result.add(startNode);

        for (int i = 0; i < params.getOrder().length; i++) {

            var order = params.getOrder()[i];
            // Other arrays may be shorter than order; missing entries fall back to visited true,
            // rank 0, parent 1, upper 1 and lower 0.
            var visited = (i >= params.getVisited().length) || params.getVisited()[i];
            var rank = (i >= params.getRank().length) ? 0 : params.getRank()[i];
            var parent = (i >= params.getParent().length) ? 1 : params.getParent()[i];
            var upper = (i >= params.getUpper().length) ? 1 : params.getUpper()[i];
            var lower = (i >= params.getLower().length) ? 0 : params.getLower()[i];

            var current = new PointCollection();
            for (var node : result.getPoints()) {
                current.addAll(iterateStep(node, order, rank, visited, parent, upper, lower));
            }
            // Each stage replaces the working set, so if any stage yields nothing, every later
            // stage and the final result are empty.
            result = current;
        }
        return result.getPoints();
    }

    private ArrayList<DiagramPart> iterateStep(DiagramPart node, int order, int rank,
                                               boolean visited, int parent, int upper, int lower) {

        var axis = Axis.createAxis(evaluator, order, visited);
        // parent, upper and lower feed slice as its start, step and count.
        return slice(filterByType(axis.select(node), rank), parent, upper, lower);
    }

    /**
     * Picks up to count nodes, beginning at a 1-based start and moving by step.
     */
    private static ArrayList<DiagramPart> slice(ArrayList<DiagramPart> nodes, int start, int step, int count) {

        if (count < 0) {
            throw new IllegalStateException("Invalid 'cnt' value in iterator attributes.");
        }

        // A count of 0 means no limit, so every node reachable from the start index with this step
        // is taken.
        var cnt = (count == 0) ? nodes.size() : count;
        var stIdx = start - 1;

        // A start of 0 acts like 1, and a negative start counts from the end: with 5 nodes, -2
        // gives index 3. A start below -5 gives index 6, and a start past the end also lies out of
        // range, so the loop adds nothing.
        if (start == 0) {
            stIdx = 0;
        } else if (start < 0 && start >= -nodes.size()) {
            stIdx = nodes.size() + start;
        } else if (start < -nodes.size()) {
            stIdx = nodes.size() + 1;
        }

        // A step of 0 becomes 1, and a negative step jumps by the whole list size, so only the
        // start node is taken; for example, 5 nodes with start -2, step 2 and count 0 yield only
        // index 3.
        var stp = (step == 0) ? 1 : (step < 0) ? nodes.size() : step;

        var output = new ArrayList<DiagramPart>();
        for (int idx = stIdx, cur = 0; idx < nodes.size() && cur < cnt; idx += stp, cur++) {
            tika.words.internal.CollectionUtil.add(output, nodes.get(idx));
        }
        return output;
    }

    /**
     * Keeps nodes in their input order when DiagramNavigator.isAllowedParentType accepts their
     * type for the given rank code.
     */
    private static ArrayList<DiagramPart> filterByType(ArrayList<DiagramPart>
                                                                                  input, int type) {
        var output = new ArrayList<DiagramPart>();
        for (var node : input) {
            if (DiagramNavigator.isAllowedParentType(type, node.getType())) {
                tika.words.internal.CollectionUtil.add(output, node);
            }
        }
        return output;
    }
}
