/*
 * Filter reporting math object type 28. Beyond what the base accepts, it takes type-35 nodes whose
 * OfficeMath math object has type 24 or 25, and it forwards the show-brackets flag as a math
 * attribute.
 */
package tika.words;

final class MathDelimiterFilter extends MathObjectBase {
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
        return 28;
    }

    final void setShowBrackets(boolean value) {
        this.setMathAttribute(15550, Boolean.valueOf(value), value);
    }
}
