/*
 * Walks a node range with CompositeWalker and hands every leaf, and every composite at its start,
 * to fetchNode together with the stored NodeReplacer.
 */
package tika.words;

final class ShadingWalker extends CompositeWalker
{
    ShadingWalker(NodeRange2 range2, NodeReplacer replacer)
    {
        super(range2);

        callback = replacer;
    }

    final void run() throws Exception
    {
        walk();
    }

    @Override
    protected final void onLeaf() throws Exception
    {
        processCurrent();
    }

    @Override
    protected final void onCompositeStart() throws Exception
    {
        processCurrent();
    }

    private void processCurrent() throws Exception
    {
        Node node = getCurrentNode();
        fetchNode(node, callback, null, false, true);
    }

    private NodeReplacer callback;
}
