/*
 * Adds to the point-based functions a way to find where the first selected node sits among its
 * siblings. The sibling list comes from a two-stage PointIterator walk that starts at that node.
 * The result feeds the first, last, even and odd position functions.
 */
package tika.words;

import java.util.ArrayList;

abstract class PositionFunction extends FunctionWithPoints {

    protected PositionFunction(DiagramNavigator navigator, DiagramPart
                                       currentNode, SolverArrays params) {
        super(navigator, currentNode, params);
    }

    /**
     * Returns 0 when the selection is empty, when no siblings are found, or when the node is
     * missing from its own sibling list; otherwise it returns a 1-based position. With siblings
     * [a, b, c] and first = a, the forward result is 1 and the reverse result is 3 - 0 = 3.
     */
    protected final int getPositionIndex(boolean reverse) {

        var result = getSelection();
        if (result.size() == 0) {
            return 0;
        }

        var first = result.get(0);
        result = getSiblings(first);
        if (result.size() == 0) {
            return 0;
        }

        for (int i = 0; i < result.size(); i++) {
            // The match uses reference identity, not equals.
            if (result.get(i) == first) {
                return (reverse) ? result.size() - i : i + 1;
            }
        }
        return 0;
    }

    private ArrayList<DiagramPart> getSiblings(DiagramPart node) {

        var args = new SolverArrays();
        args.setOrder(new int[]{8, 2});
        args.setVisited(new boolean[]{false, true});
        // The second stage keeps only nodes whose type matches the rank code derived from the
        // start node's type.
        args.setRank(new int[]{0, mapPointType(node.getType())});
        // Parent 1, upper 1 and lower 0 make each slice start at the first node with step 1 and no
        // count limit.
        args.setParent(new int[]{1, 1});
        args.setUpper(new int[]{1, 1});
        args.setLower(new int[]{0, 0});

        return iterator.iterate(args, node);
    }

    /**
     * Only point types 0 to 5 are mapped; any other type throws.
     */
    private static int mapPointType(int type) {
        switch (type) {
            case 2:
                return 3;
            case 1:
                return 2;
            case 0:
                return 1;
            case 5:
                return 9;
            case 4:
                return 8;
            case 3:
                return 7;
            default:
                throw new IllegalStateException("Unexpected point type.");
        }
    }
}
