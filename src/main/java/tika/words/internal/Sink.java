package tika.words.internal;

public interface Sink {
    /**
     * Visitor and sink visits are separate methods; neither declares a checked exception.
     */
    void visitItem(DocumentVisitor visitor);

    // Visit another sink
    void visitSink(Sink other);
}
