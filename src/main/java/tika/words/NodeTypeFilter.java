/*
 * Predicate that matches nodes against either a single type, where 0 matches every node, or a list
 * of types. isDone reports whether every configured type is simple according to NodeUtils.
 */
package tika.words;

class NodeTypeFilter extends NodePredicate {
    public NodeTypeFilter(int nodeType) {
        this.nodeType = nodeType;
        this.updateSimple();
    }

    private void updateSimple() {
        // An empty list falls back to the single type, still 0, even though matchesNode then
        // matches nothing.
        if (this.nodeTypes != null && this.nodeTypes.length > 0) {
            for (int i = 0; i < this.nodeTypes.length; ++i) {
                if (!NodeUtils.isSimpleType(this.nodeTypes[i])) {
                    this.isSimple = false;
                    return;
                }
            }

            this.isSimple = true;
        } else
            this.isSimple = NodeUtils.isSimpleType(this.nodeType);
    }

    public NodeTypeFilter(int[] nodeTypes) {
        this.nodeTypes = nodeTypes;
        this.updateSimple();
    }

    @Override
    boolean matchesNode(Node node) throws Exception {
        // A given list takes precedence over the single type.
        if (this.nodeTypes != null) {
            int[] nodeTypesArray = this.nodeTypes;
            int nodeTypesLength = nodeTypesArray.length;

            for (int i = 0; i < nodeTypesLength; ++i) {
                int nodeType = nodeTypesArray[i];
                if (node.getNodeType() == nodeType)
                    return true;
            }

            return false;
        } else
            return node.getNodeType() == this.nodeType || this.nodeType == 0;
    }

    @Override
    final boolean isDone() {
        return this.isSimple;
    }

    private int nodeType = 0;
    private int[] nodeTypes;
    private boolean isSimple;
}
