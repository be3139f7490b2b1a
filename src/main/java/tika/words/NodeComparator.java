/*
 * Orders Builder objects by where a document node, found from each one's reference object, sits in
 * the document. nodeOf maps three reference types to a node through the last child or last holder
 * and throws for any other type. compareNodes returns 0 for equal nodes, -1 when the first comes
 * before the second, and 1 in every other case. sort applies this through Collections.sort.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

final class NodeComparator implements Comparator {
    static void sort(ArrayList<Builder> list) {
        Collections.sort(list, new NodeComparator());
    }

    private static int compareNodes(Builder first, Builder second) {
        // Comparator.compare cannot throw checked exceptions, so any failure, including an
        // unsupported reference type, is rethrown as a RuntimeException and aborts the sort.
        try {
            Node firstNode = nodeOf(first);
            Node secondNode = nodeOf(second);
            if (firstNode.equals(secondNode)) {
                return 0;
            } else {
                Node other = secondNode;
                Node self = firstNode;
                return Node.isNodeBefore(firstNode, other) ? -1 : 1;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Node nodeOf(Builder reference) {
        // Each supported type resolves to the document node of the boundary after its content. For
        // a border box, the owning row is reached first.
        switch(reference.getReferenceType()) {
            case 21514:
                BorderBox box;
                return ((BoundaryEntity)((TableRow)(box = (BorderBox)reference.getReferenceObject()).getOwner()).getLastChild2()).getDocumentNode();
            case 21537:
                return ((BoundaryEntity)((TableRow)reference.getReferenceObject()).getLastChild2()).getDocumentNode();
            case 21595:
                Binding binding;
                return ((ElementHolder)(binding = (Binding)reference.getReferenceObject()).getLastHolder()).getBoundary().getDocumentNode();
            default:
                throw new IllegalArgumentException("Cannot get document node property from the specified reference object.\r\nParameter name: floater");
        }
    }

    @Override
    public final int compare(Object first, Object second) {
        return compareNodes((Builder)first, (Builder)second);
    }
}
