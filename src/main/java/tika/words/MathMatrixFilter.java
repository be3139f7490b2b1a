/*
 * Filter reporting math object type 26 that accepts what the base filter accepts, plus any type-35
 * node whose OfficeMath math object has type 24 or 25.
 */
package tika.words;

final class MathMatrixFilter extends MathObjectBase {
    @Override
    final boolean accepts(Node node) {
        if (super.accepts(node)) {
            return true;
        } else {
            if (node.getNodeType() == 35) {
                OfficeMath nodeOMath = (OfficeMath)node;
                int nodeType = nodeOMath.getMathObject().getMathObjectType();
                if (nodeType == 24 || nodeType == 25) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    final int getMathObjectType() {
        return 26;
    }
}
