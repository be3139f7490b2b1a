/*
 * Accepts a node when the inherited check does or when it is an OfficeMath whose math object has
 * type 24, and reports its own type as 27.
 */
package com.drarorel.tika.asp.words;

// Bar 类型：
final class BarFilter extends AbstractMathProperties {

    @Override
    final boolean matches(Node node) {
        if (super.matches(node))
            return true;
        if (node.getNodeType() == NodeType.OFFICE_MATH) {
            return ((OfficeMath) node).getMathObject().getMathObjectType() == 24;
        }
        return false;
    }

    @Override
    final int getMathObjectType() {
        return 27;
    }
}
