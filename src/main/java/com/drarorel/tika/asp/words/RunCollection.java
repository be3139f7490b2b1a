package com.drarorel.tika.asp.words;

/**
 Contains a collection of Run nodes in a node's range.
 */
public class RunCollection extends NodeCollection<Run> {
    /**
     * Lists the RUN-type nodes under the given parent.
     */
    RunCollection(CompositeNode parent) {
        super(parent, NodeType.RUN, false);
    }

    /**
     Gets the Run node at the specified index.

     @param index Zero-based index.
     @return A Run node.
     */
    @Override
    public Run get(int index) {
        return (Run)super.get(index);
    }

    /**
     Returns a copy of the collection as an array of Run nodes.

     @return The array of Run nodes.
     */
    @Override
    public Run[] toArray() {
        // The zero-length array makes toArray allocate a Run[] sized to the list, so the cast to
        // Run[] succeeds.
        return super.toList().toArray(new Run[0]);
    }
}
