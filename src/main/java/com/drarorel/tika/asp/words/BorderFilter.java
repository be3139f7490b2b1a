/*
 * Accepts a node when the inherited check does or when it is an OfficeMath whose math object type
 * is 24 or 25; reports type 28, and setSuppressed passes its flag as both arguments when writing
 * property 15550.
 */
package com.drarorel.tika.asp.words;

// 边框类型：
final class BorderFilter extends AbstractMathProperties {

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
        return 28;
    }

    final void setSuppressed(boolean value) {
        setOrRemove(15550, value, value);
    }
}
