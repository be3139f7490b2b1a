/*
 * After the inherited check fails, accepts the same OfficeMath types as the border filter, 24 or
 * 25, but reports its own type as 26.
 */
package com.drarorel.tika.asp.words;

// 分隔类型：
final class DelimiterFilter extends AbstractMathProperties {

    @Override
    final boolean matches(Node node) {
        if (super.matches(node))
            return true;
        if (node.getNodeType() == NodeType.OFFICE_MATH) {
            int mathObjectType = ((OfficeMath) node).getMathObject().getMathObjectType();
            return mathObjectType == 24 || mathObjectType == 25;
        }
        return false;
    }

    @Override
    final int getMathObjectType() {
        return 26;
    }
}
