/*
 * Filter reporting math object type 27 that accepts what the base filter accepts, plus any type-35
 * node whose OfficeMath math object has type 24.
 */
package tika.words;

final class MathScriptFilter extends MathObjectBase {
    @Override
    final boolean accepts(Node node) {
        if (super.accepts(node)) {
            return true;
        } else {
            if (node.getNodeType() == 35) {
                OfficeMath nodeOMath = (OfficeMath)node;
                if (nodeOMath.getMathObject().getMathObjectType() == 24) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    final int getMathObjectType() {
        return 27;
    }
}
