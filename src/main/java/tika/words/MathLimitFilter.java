/*
 * Filter reporting math object type 29 that accepts what the base filter accepts, plus any type-35
 * node whose OfficeMath math object has type 25.
 */
package tika.words;

final class MathLimitFilter extends MathObjectBase {
    @Override
    final boolean accepts(Node node) {
        if (super.accepts(node)) {
            return true;
        } else {
            if (node.getNodeType() == 35) {
                OfficeMath nodeOMath = (OfficeMath)node;
                if (nodeOMath.getMathObject().getMathObjectType() == 25) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    final int getMathObjectType() {
        return 29;
    }
}
