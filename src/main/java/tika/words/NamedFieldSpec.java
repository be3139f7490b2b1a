/*
 * Holds a field range, a name and optional FieldResult2 options, with no setters; withValue and
 * withOptions each return a new spec that keeps the other two fields. hasOptions is false when the
 * options are null.
 */
package tika.words;

class NamedFieldSpec {
    private String name;
    private FieldRange value;
    private FieldResult2 extra;
    
    NamedFieldSpec(FieldRange range,
            String name,
            FieldResult2 extra) {
        this.value = range;
        this.name = name;
        this.extra = extra;
    }
    
    final String getName() {
        return name;
    }
    
    final FieldRange getValue() {
        return value;
    }
    
    final FieldResult2 getOptions() {
        return extra;
    }
    
    final boolean hasOptions() {
        return extra != null;
    }
    
    final NamedFieldSpec withValue(FieldRange range) {
        return new NamedFieldSpec(
                range,
                name,
                extra);
    }
    
    final NamedFieldSpec withOptions(FieldResult2 extra) {
        return new NamedFieldSpec(
                value,
                name,
                extra);
    }
}
