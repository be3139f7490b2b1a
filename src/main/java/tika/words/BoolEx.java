/*
 * A four-valued boolean used for run properties: code 0 is false and 1 is true, 128 takes the
 * value from an inherited source, and 129 takes the inverse of it. The resolve methods turn 128
 * and 129 into a concrete instance by looking up a property id in a property collection, a font or
 * a run's inheritance chain. toBool and negate accept only 0 and 1 and throw otherwise, so callers
 * resolve first. The constructor is private and only the four shared constants exist.
 */
package tika.words;

final class BoolEx extends AbstractChart {
    
    private BoolEx(int code) {
        this.code = code;
    }
    
    static BoolEx of(boolean value) {
        // Returns one of the shared constants, never a new instance.
        return (value == true) ? TRUE : FALSE;
    }
    
    final int getCode() {
        return code;
    }
    
    final boolean toBool() {
        // INHERITED and INHERITED_NEGATED throw here, so callers must resolve them to FALSE or
        // TRUE first.
        switch (code) {
            case 0:
                return false;
            
            case 1:
                return true;
        }
        throw new IllegalStateException("Not expected other boolex values here.");
    }
    
    final BoolEx negate() {
        switch (code) {
            case 0:
                return TRUE;
            
            case 1:
                return FALSE;
        }
        throw new IllegalStateException("Not expected other boolex values here.");
    }
    
    final BoolEx resolveFromContext(PropertyCollection props, int propertyId) {
        switch (code) {
            case 0:
            case 1:
                return this;
            
            case 128:
                // The looked-up value is returned as-is and may itself still be inherited.
                return (BoolEx) props.getRunAttr(propertyId);
            
            case 129:
                BoolEx boolex = (BoolEx) props.getRunAttr(propertyId);
                // If the looked-up value is also negated-inherited, the result is TRUE rather than
                // a double negation. A looked-up INHERITED makes negate throw.
                if (boolex.code == 129) {
                    return TRUE;
                }
                return boolex.negate();
        }
        throw new IllegalStateException("Unknown boolex value.");
    }
    
    final BoolEx resolveFromFont(Font font, int propertyId) {
        switch (code) {
            case 0:
            case 1:
                return this;
            
            case 128:
                return (BoolEx) font.getRunAttr(propertyId);
            
            case 129:
                // No special case here: a looked-up 128 or 129 makes negate throw.
                return ((BoolEx) font.getRunAttr(propertyId)).negate();
        }
        throw new IllegalStateException("Unknown boolex value.");
    }
    
    final BoolEx resolveFromRun(ContentNode2 collection, int id) {
        switch (code) {
            case 0:
            case 1:
                return this;
            
            case 128:
                return (BoolEx) collection.fetchInheritedRunAttr(id);
            
            case 129:
                return ((BoolEx) collection.fetchInheritedRunAttr(id)).negate();
        }
        throw new IllegalStateException("Unknown BoolEx value.");
    }
    
    final Object evaluate(ContentNode2 collection, int id) {
        switch (code) {
            case 0:
                return false;
            
            case 1:
                return true;
            
            case 128:
                // Null means no concrete value can be given without a source; 129 is resolved only
                // when a collection is supplied, and null is returned otherwise.
                return null;
            
            case 129:
                if (collection != null) {
                    return ((BoolEx) collection.fetchInheritedRunAttr(id)).negate().toBool();
                }
                return null;
        }
        throw new IllegalStateException("Unknown BoolEx value.");
    }
    
    @Override
    public final int hashCode() {
        // The code is the hash, so the four constants hash to 0, 1, 128 and 129.
        return code;
    }
    
    private int code;
    static BoolEx FALSE = new BoolEx(0);
    static BoolEx TRUE = new BoolEx(1);
    static BoolEx INHERITED = new BoolEx(128);
    static BoolEx INHERITED_NEGATED = new BoolEx(129);
}
