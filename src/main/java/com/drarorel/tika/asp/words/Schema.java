/*
 * An immutable pair of a schema URI and its location, set once in the constructor and read through
 * the two getters.
 */
package com.drarorel.tika.asp.words;

final class Schema implements Cloneable
{
    private String uri;
    private String location;
    
    Schema(final String uri, final String location) {
        this.uri = uri;
        this.location = location;
    }
    
    final String getUri() {
        return this.uri;
    }
    
    final String getLocation() {
        return this.location;
    }
}
