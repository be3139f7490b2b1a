/*
 * Holds the details of one node change: the node, its parent before and after, and an int action
 * code. All four are set once by a package-private constructor and then only read through getters.
 */
package com.drarorel.tika.asp.words;

public class NodeChangingArgs {
    private Node node;
    private Node oldParent;
    private Node newParent;
    private int action;

    NodeChangingArgs(Node node, Node oldParent, Node newParent, int action) {
        this.node = node;
        this.oldParent = oldParent;
        this.newParent = newParent;
        this.action = action;
    }

    public Node getNode() {
        return this.node;
    }

    public Node getOldParent() {
        return this.oldParent;
    }

    public Node getNewParent() {
        return this.newParent;
    }

    public int getAction() {
        return this.action;
    }
}
