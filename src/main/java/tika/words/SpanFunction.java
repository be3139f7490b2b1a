/*
 * Returns how many depth levels the selected nodes cover, counting both ends.
 */
package tika.words;

final class SpanFunction extends FunctionWithPoints {

    public SpanFunction(DiagramNavigator navigator, DiagramPart
                                currentNode, SolverArrays params) {
        super(navigator, currentNode, params);
    }

    
    @Override
    public final int evaluate() {

        var result = getSelection();
        if (result.size() == 0) {
            // An empty selection counts as a span of 1, not 0.
            return 1;
        }

        var minIndex = Integer.MAX_VALUE;
        var maxIndex = 0;
        for (var node : result) {
            var index = navigator.depthOf(node);
            minIndex = Math.min(minIndex, index);
            maxIndex = Math.max(maxIndex, index);
        }
        // For nodes at depths 2, 5 and 3, min is 2 and max is 5, so the result is 5 - 2 + 1 = 4.
        return (maxIndex - minIndex + 1);
    }
}
