/*
 * Returns the selected node's position counted from the end of its sibling list, or 0 when nothing
 * is found.
 */
package tika.words;

final class LastPositionFunction extends PositionFunction {

    public LastPositionFunction(DiagramNavigator navigator, DiagramPart
                                        currentNode, SolverArrays params) {
        super(navigator, currentNode, params);
    }

    
    @Override
    public final int evaluate() {
        return getPositionIndex(true);
    }
}
