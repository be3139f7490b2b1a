/*
 * Accepts a node when the inherited check does or when it is an OfficeMath whose math object has
 * type 25, and reports its own type as 29.
 */
package com.drarorel.tika.asp.words;

// 组合框类型：
final class GroupFilter extends AbstractMathProperties {

    @Override
    final boolean matches(Node node) {
        if (super.matches(node))
            return true;
        if (node.getNodeType() == NodeType.OFFICE_MATH) {
            return ((OfficeMath) node).getMathObject().getMathObjectType() == 25;
        }
        return false;
    }

    @Override
    final int getMathObjectType() {
        return 29;
    }
}
