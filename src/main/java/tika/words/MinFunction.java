/*
 * Returns the smallest navigator depth among the selected nodes.
 */
package tika.words;

final class MinFunction extends FunctionWithPoints {

    public MinFunction(DiagramNavigator navigator, DiagramPart
                               currentNode, SolverArrays params) {
        super(navigator, currentNode, params);
    }

    
    @Override
    public final int evaluate() {

        var result = getSelection();
        // An empty selection returns 0 rather than the Integer.MAX_VALUE seed.
        if (result.size() == 0) {
            return 0;
        }

        // For nodes at depths 3, 1 and 2, the minimum reaches 1.
        var minValue = Integer.MAX_VALUE;
        for (var node : result) {
            var index = navigator.depthOf(node);
            minValue = Math.min(minValue, index);
        }
        return minValue;
    }
}
