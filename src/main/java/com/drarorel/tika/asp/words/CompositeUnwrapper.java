/*
 * Unwraps composite nodes of the given types: each collected node's children are moved up into its
 * parent just before it, and the emptied node is then removed.
 */
package com.drarorel.tika.asp.words;

final class CompositeUnwrapper extends NodeCollector
{
    CompositeUnwrapper(int... types) {
        super(types);
    }

    @Override
    protected final void processNode(Node n) throws Exception {
        CompositeNode zero_node = (CompositeNode)n;

        // Taking the first child each time keeps child order, because each moved child lands right
        // before the wrapper and after those moved earlier.
        while (zero_node.getFirstChild() != null)
            zero_node.getParentNode().insertBefore(zero_node.getFirstChild(),
                (Node)zero_node);

        n.remove();
    }
}
