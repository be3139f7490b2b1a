/*
 * Filter that reports math object type 23. It accepts whatever the base filter accepts, plus any
 * type-35 node, cast to OfficeMath, whose math object has type 7. It also sets the show-accent
 * attribute.
 */
package tika.words;

final class MathAccentFilter extends MathObjectBase {
    @Override
    final boolean accepts(Node node) {
        if (super.accepts(node)) {
            return true;
        } else {
            if (node.getNodeType() == 35) {
                OfficeMath nodeOMath = (OfficeMath)node;
                if (nodeOMath.getMathObject().getMathObjectType() == 7) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    final int getMathObjectType() {
        return 23;
    }

    final void setShowAccent(boolean value) {
        this.setMathAttribute(15540, Boolean.valueOf(value), value);
    }
}
