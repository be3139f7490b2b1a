package com.drarorel.tika.asp.words.internal;

/**
 * Called for each resource (font or image) a fixed-page saver writes separately, before it is
 * written: the visitor may change the resource's file name, URI and target stream.
 */
public interface ElementVisitor {
    /**
     * Receives the resource about to be written.
     */
    void visit(EmbeddedResource resource) throws Exception;
}
