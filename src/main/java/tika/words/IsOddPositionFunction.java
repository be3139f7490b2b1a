/*
 * Reports whether the first selected node sits at an odd 1-based position among its siblings.
 */
package tika.words;

final class IsOddPositionFunction extends PositionFunction {

    public IsOddPositionFunction(DiagramNavigator navigator, DiagramPart
                                         currentNode, SolverArrays params) {
        super(navigator, currentNode, params);
    }

    
    @Override
    public final int evaluate() {

        var pos = getPositionIndex(false);
        // The zero check matters because 0 means not found; without it, 0 % 2 would still give
        // false, but only by chance.
        return (pos == 0) ? asInt(false) : asInt(pos % 2 == 1);
    }
}
