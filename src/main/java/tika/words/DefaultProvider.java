/*
 * Node-list provider that hands out a new ValueNode(0) on each call.
 */
package tika.words;

final class DefaultProvider implements NodeListHolder
{
    @Override
    public final tika.words.internal.ContainerNode getNodeList()
    {
        return new tika.words.internal.ValueNode(0);
    }
}
