/*
 * Holds a list of GroupNode objects that starts empty and that callers fill through getNodes.
 */
package tika.words;

import java.util.ArrayList;

final class NodeGroup {
    private java.util.List<GroupNode> nodes = new ArrayList();

    public final java.util.List<GroupNode> getNodes() {
        return this.nodes;
    }
}
