/*
 * Accepts a node when the inherited check does or when it is an OfficeMath whose math object has
 * type 7; reports type 23, and setEnabled writes property 15540 from one flag.
 */
package com.drarorel.tika.asp.words;

// 重音类型：
final class AccentFilter extends AbstractMathProperties {

    @Override
    final boolean matches(Node node) {
        if (super.matches(node))
            return true;
        if (node.getNodeType() == NodeType.OFFICE_MATH) {
            return ((OfficeMath) node).getMathObject().getMathObjectType() == 7;
        }
        return false;
    }

    @Override
    final int getMathObjectType() {
        return 23;
    }

    final void setEnabled(boolean value) {
        setOrRemove(15540, value, value);
    }
}
