/*
 * Keeps parsed DOM documents in a HashMap keyed by string. get returns null for an unknown key.
 * put stores through NodeUtils.put and returns the same document, so a caller can cache and use it
 * in one expression.
 */
package com.drarorel.tika.asp.words;


import java.util.HashMap;

final class DocumentCache
{
    private HashMap<String, org.w3c.dom.Document> documents;
    
    final org.w3c.dom.Document get(final String s) {
        if (this.documents.containsKey(s)) {
            return this.documents.get(s);
        }
        return null;
    }
    
    final boolean contains(final String s) {
        return this.documents.containsKey(s);
    }
    
    final org.w3c.dom.Document put(final String s, final org.w3c.dom.Document document) {
        NodeUtils.put(this.documents, s, document);
        return document;
    }
    
    DocumentCache() {
        this.documents = new HashMap<String, org.w3c.dom.Document>();
        new HashMap<>();
    }
}
