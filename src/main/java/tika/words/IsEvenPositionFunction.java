/*
 * Reports whether the first selected node sits at an even 1-based position among its siblings.
 */
package tika.words;

final class IsEvenPositionFunction extends PositionFunction {

    public IsEvenPositionFunction(DiagramNavigator navigator, DiagramPart
                                          currentNode, SolverArrays params) {
        super(navigator, currentNode, params);
    }

    
    @Override
    public final int evaluate() {

        var pos = getPositionIndex(false);
        // Position 0 means nothing was found and counts as false; position 4 gives asInt(true),
        // and position 3 gives asInt(false).
        return (pos == 0) ? asInt(false) : asInt(pos % 2 == 0);
    }
}
