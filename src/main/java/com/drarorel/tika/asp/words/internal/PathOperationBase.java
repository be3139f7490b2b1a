/*
 * Wraps raw bytes in an ImageNode read from offset 0 and gives the node the context's transform.
 */
package com.drarorel.tika.asp.words.internal;

class PathOperationBase extends PathOperation {
    public PathOperationBase(byte[] data) {
        this.data = data;
    }

    @Override
    public FillFormat2 createOperation(FillContext context) {
        // A new node is made for each call, so every context's transform lands on its own node.
        ImageNode callNode = new ImageNode(this.data, 0);
        callNode.setTransform(context.getTransform());
        return callNode;
    }

    private byte[] data;
}
