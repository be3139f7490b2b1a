/*
 * Accepts a node when the inherited check does or when it is an OfficeMath whose math object has
 * type 16, and reports its own type as 18.
 */
package com.drarorel.tika.asp.words;

// 函数类型：
final class FunctionFilter extends AbstractMathProperties {

    @Override
    final boolean matches(Node node) {
        if (super.matches(node))
            return true;
        if (node.getNodeType() == NodeType.OFFICE_MATH) {
            return ((OfficeMath) node).getMathObject().getMathObjectType() == 16;
        }
        return false;
    }

    @Override
    final int getMathObjectType() {
        return 18;
    }
}
