/*
 * Returns the 1-based position of the first selected node among its siblings, or 0 when nothing is
 * found.
 */
package tika.words;

final class FirstPositionFunction extends PositionFunction {

    public FirstPositionFunction(DiagramNavigator navigator, DiagramPart
                                         currentNode, SolverArrays params) {
        super(navigator, currentNode, params);
    }

    
    @Override
    public final int evaluate() {
        return getPositionIndex(false);
    }
}
