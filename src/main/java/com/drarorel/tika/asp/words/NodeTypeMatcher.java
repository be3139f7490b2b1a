package com.drarorel.tika.asp.words;

/** 匹配节点类型
 * */
class NodeTypeMatcher extends NodeFilter {
    /**
     * 0 matches any node type. It applies only when no type array is given.
     */
    private int nodeType = 0;
    private int[] nodeTypes;
    private boolean simple;

    public NodeTypeMatcher(int pNodeType) {
        nodeType = pNodeType;
        initSimple();
    }

    /**
     * simple is true only when every listed type, or else the single type, may be searched among
     * the non-blank children, through smart tags and structured document tags (as getChild does).
     * An empty array falls back to the single type.
     */
    private void initSimple() {
        if (nodeTypes != null && nodeTypes.length > 0) {
            for (int i = 0; i < nodeTypes.length; i++) {
                int type = nodeTypes[i];
                if (!NodeUtils.canSearchNonBlankOnly(type)) {
                    simple = false;
                    return;
                }
            }

            simple = true;
        } else {
            simple = NodeUtils.canSearchNonBlankOnly(nodeType);
        }
    }

    public NodeTypeMatcher(int[] pNodeTypes) {
        nodeTypes = pNodeTypes;
        initSimple();
    }

    @Override
    boolean matches(Node node) throws Exception {
        // A non-null array alone decides the match, so an empty array matches nothing.
        if (nodeTypes != null) {
            for (int type : nodeTypes) {
                if (node.getNodeType() == type) return true;
            }
            return false;
        }

        if (node.getNodeType() != nodeType && nodeType != 0)
            return false;
        return true;
    }

    @Override
    final boolean shouldStop() {
        return simple;
    }
}
