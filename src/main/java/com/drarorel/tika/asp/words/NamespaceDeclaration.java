/*
 * A cloneable namespace declaration whose constructor passes its first argument to
 * NodeUtils.checkNotNull under the name "uri"; copy returns a shallow clone produced by
 * Object.clone.
 */
package com.drarorel.tika.asp.words;



final class NamespaceDeclaration implements Cloneable
{
    NamespaceDeclaration(final String s, final String s2, final String s3, final String s4) {
        NodeUtils.checkNotNull(s, "uri");
    }
    
    final NamespaceDeclaration copy() {
        return (NamespaceDeclaration)this.memberwiseClone();
    }
    
    private Object memberwiseClone() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
