/*
 * Collects signature references in insertion order and also acts as a resolver by forwarding
 * export to the wrapped resolver. Code that needs both the references and a way to open their data
 * can therefore take this one object. Duplicates are kept, and the iterator runs over the live
 * list.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The references of one digital signature, in the order they were added, together with the
 * factory that opens the data each reference names (a package part, a compound file entry or an
 * ODF entry). Writers add a reference for every part they sign; the parser adds the references it
 * reads from a signature and then verifies each of them.
 */
final class ReferenceList implements Iterable<SignatureReference>, SignatureReferenceResolver {
    ReferenceList(SignatureReferenceResolver resolver) {
        this.resolver = resolver;
    }

    final void add(SignatureReference reference) {
        this.references.add(reference);
    }

    /**
     * Opens the data the reference names, through the factory given at construction.
     */
    @Override
    public final com.drarorel.tika.asp.words.internal.ByteBuffer2 export(SignatureReference reference) throws Exception {
        // The reference is passed straight to the wrapped resolver; it does not have to be one
        // that was added to this list.
        return this.resolver.export(reference);
    }

    @Override
    public final Iterator<SignatureReference> iterator() {
        return this.references.iterator();
    }

    private final SignatureReferenceResolver resolver;
    private final ArrayList<SignatureReference> references = new ArrayList<SignatureReference>();
}
