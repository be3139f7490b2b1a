/*
 * Adapts a NodeImporter to the NodeReplacer interface. Both public constructors build a
 * StyleDiffer from source, target, options and an optional style map. replaceNode ignores the
 * target parent and forwards the node, partial flag and copy options to importNodeCore.
 */
package tika.words;

import tika.words.internal.IntCodeMap;

final class NodeImporterAdapter implements NodeReplacer
{
    NodeImporterAdapter(
        DocumentBase source,
        DocumentBase target,
        int options)
    {
        // This form passes no style map, while the style-map form below always uses options 0.
        this(source, target, options, null);
    }

    NodeImporterAdapter(
        DocumentBase source,
        DocumentBase target,
        IntCodeMap styleMap)
    {
        this(source, target, 0, styleMap);
    }

    private NodeImporterAdapter(
        DocumentBase source,
        DocumentBase target,
        int options,
        IntCodeMap styleMap)
    {
        StyleDiffer differ = new StyleDiffer(
            source,
            target,
            options,
            null,
            styleMap);

        this.importer = new NodeImporter(source, target, differ);
    }

    private NodeImporter importer;

    @Override
    public final Node replaceNode(
        Node targetParent,
        Node sourceNode,
        boolean isPartial,
        NodeCopyOptions options)
    {
        return importer.importNodeCore(sourceNode, isPartial, options);
    }
}
