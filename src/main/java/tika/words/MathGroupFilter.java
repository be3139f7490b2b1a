/*
 * Filter reporting math object type 18 that accepts what the base filter accepts, plus any type-35
 * node whose OfficeMath math object has type 16.
 */
package tika.words;

final class MathGroupFilter extends MathObjectBase {
    @Override
    final boolean accepts(Node node) {
        if (super.accepts(node)) {
            return true;
        } else {
            if (node.getNodeType() == 35) {
                OfficeMath nodeOMath = (OfficeMath)node;
                if (nodeOMath.getMathObject().getMathObjectType() == 16) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    final int getMathObjectType() {
        return 18;
    }
}
