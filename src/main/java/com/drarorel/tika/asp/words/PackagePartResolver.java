/*
 * Serves signature references from the package passed at construction. export looks up the part
 * whose name equals the reference's name and wraps that part's data in a ByteBuffer2.
 */
package com.drarorel.tika.asp.words;

final class PackagePartResolver implements SignatureReferenceResolver
{
    PackagePartResolver(final com.drarorel.tika.asp.words.internal.OpcDocument pkg) {
        this.sourcePackage = pkg;
    }
    
    @Override
    public final com.drarorel.tika.asp.words.internal.ByteBuffer2 export(final SignatureReference reference) throws Exception {
        return new com.drarorel.tika.asp.words.internal.ByteBuffer2(this.sourcePackage.getPart(reference.getName()).getData());
    }
    
    private com.drarorel.tika.asp.words.internal.OpcDocument sourcePackage;
}
