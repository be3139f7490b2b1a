/*
 * Maps one marker node of every matched field to that field, so a caller holding a start, end or
 * separator node can find its field. The constructor's node type chooses which marker becomes the
 * key.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;
import java.util.Map;

final class FieldNodeMapCollector extends FieldMatchingVisitor
{
    FieldNodeMapCollector()
    {
        this(NodeType.FIELD_START);
    }

    FieldNodeMapCollector(int nodeType)
    {
        this.nodeType = nodeType;
    }

    final Map<Node, Field> getNodeFieldMap()
    {
        return nodeFieldMap;
    }

    @Override
    protected final void onFieldMatched() throws Exception
    {
        // A field with no separator is left out in the separator case. Any other node type throws
        // only at the first match, not at construction.
        switch (nodeType)
        {
            case NodeType.FIELD_START:
                nodeFieldMap.put(getCurrentField().getStart(), getCurrentField());
                break;
            case NodeType.FIELD_END:
                nodeFieldMap.put(getCurrentField().getEnd(), getCurrentField());
                break;
            case NodeType.FIELD_SEPARATOR:
                if (getCurrentField().getSeparator() != null)
                    nodeFieldMap.put(getCurrentField().getSeparator(), getCurrentField());
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    private int nodeType;
    private HashMap<Node, Field> nodeFieldMap = new HashMap<>();
}
