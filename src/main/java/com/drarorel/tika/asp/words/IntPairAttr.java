/*
 * Holds a kind and a value in which kind 2 stands for a zero value, and both setters keep that
 * link. setValue(0) forces kind 2, and a nonzero value written while kind is 2 resets kind to 0.
 * Each setter calls notifyChanging before it changes anything.
 */
package com.drarorel.tika.asp.words;

final class IntPairAttr extends InternableComplexAttr implements ComplexAttributeHolder, Cloneable
{
    IntPairAttr(int kind, int value)
    {
        // The order matters: new IntPairAttr(5, 0) ends with kind 2 and value 0, while new
        // IntPairAttr(2, 7) clears the value in setKind and then setValue(7) switches kind to 0.
        this.setKind(kind);
        this.setValue(value);
    }
    
    final int getKind()
    {
        return this.kind;
    }
    
    final void setKind(int value)
    {
        this.notifyChanging();
        this.kind = value;
        if (this.kind == 2) {
            this.value = 0;
        }
    }
    
    final int getValue()
    {
    	int value;
    	if (kind == 2) {
    		value = 0;
    	}
    	else {
        	value = this.value;
    	}
        return value; 
    }
    
    final void setValue(int value)
    {
        this.notifyChanging();
        if (value == 0) {
            this.kind = 2;
        }
        else if (this.kind == 2) {
            this.kind = 0;
        }
        this.value = value;
    }
    
    @Override
    public final boolean isInheritedComplexAttr()
    {
        return false;
    }
    
    @Override
    public final ComplexAttributeHolder deepCloneComplexAttr()
    {
        // A shallow clone is enough here because both fields are primitives.
        return (IntPairAttr)this.memberwiseClone();
    }
    
    private boolean equalsValue(IntPairAttr other)
    {
        return this.value == other.value && this.kind == other.kind;
    }
    
    @Override
    public final boolean equals(Object obj)
    {
        // Compares the raw fields and requires exactly the same class, so a subclass instance is
        // never equal to this one.
        return obj != null && this.getClass() == obj.getClass() && this.equalsValue((IntPairAttr)obj);
    }
    
    @Override
    public final int hashCode()
    {
        // For example, value 3 with kind 1 hashes to 1191 ^ 1, which is 1190.
        return this.value * 397 ^ this.kind;
    }
    
    private Object memberwiseClone()
    {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException inner) {
            throw new IllegalStateException(inner);
        }
    }
    
    private int kind;
    private int value;
}
