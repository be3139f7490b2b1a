/*
 * Keeps schema URI and location pairs in an OrderedMap keyed by URI, and rejects a second entry
 * for the same URI with IllegalStateException.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.OrderedMap;
import java.util.Iterator;

final class SchemaCollection implements Iterable<Schema>
{
    private OrderedMap<Schema> schemas;
    
    final void add(final String s, final String s2) {
        NodeUtils.checkNotNull(s, "uri");
        if (this.schemas.containsKey(s)) {
            throw new IllegalStateException("Document already has attached schema with such Uri.");
        }
        // Only the URI is checked; the location is stored as given.
        this.schemas.add(s, new Schema(s, s2));
    }
    
    final void clear() {
        this.schemas.clear();
    }
    
    @Override
    public final Iterator<Schema> iterator() {
        return this.schemas.values().iterator();
    }
    
    final SchemaCollection copy() {
        final SchemaCollection schemaCollection = new SchemaCollection();
        for (final Schema schema : this) {
            // Rebuilds through add, which creates new Schema objects. The source keys are already
            // distinct, so the duplicate check cannot throw here.
            schemaCollection.add(schema.getUri(), schema.getLocation());
        }
        return schemaCollection;
    }
    
    SchemaCollection() {
        this.schemas = new OrderedMap<Schema>();
    }
}
