/*
 * Holds a paragraph's line-spacing value and rule as a mutable attribute. Each setter reports the
 * change through notifyChanging before the field moves. Instances compare and hash by both fields,
 * and copy themselves with a field-for-field clone.
 */
package com.drarorel.tika.asp.words;

/**
 * The line spacing of a paragraph (attribute 1650): a value and the rule that says how to read
 * it. Rule 0 spaces lines at least the value apart and rule 1 exactly, both in twips; rule 2
 * spaces them by a multiple of a single line, with 240 standing for one line.
 */
final class LineSpacing extends InternableComplexAttr implements ComplexAttributeHolder, Cloneable
{
    LineSpacing(int value, int rule)
    {
        this.value = value;
        this.rule = rule;
    }

    final int getValue()
    {
        return this.value;
    }

    final void setValue(int value)
    {
        // Called before the assignment, while the old value is still held.
        this.notifyChanging();
        this.value = value;
    }

    final int getRule()
    {
        return this.rule;
    }

    final void setRule(int value)
    {
        this.notifyChanging();
        this.rule = value;
    }

    @Override
    public final boolean isInheritedComplexAttr()
    {
        return false;
    }

    @Override
    public final ComplexAttributeHolder deepCloneComplexAttr()
    {
        // Both fields are ints, so a shallow copy is a full copy.
        return (LineSpacing)this.memberwiseClone();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null || this.getClass() != obj.getClass())
        {
            return false;
        }

        LineSpacing other = (LineSpacing)obj;
        return this.value == other.value && this.rule == other.rule;
    }

    @Override
    public final int hashCode()
    {
        // Multiplication binds first: value 240 with rule 2 gives 240 * 397 = 95280, then 95280 ^
        // 2 = 95282.
        return this.value * 397 ^ this.rule;
    }

    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException inner)
        {
            // Turns the checked exception from clone into an unchecked one, so
            // deepCloneComplexAttr declares no exception.
            throw new IllegalStateException(inner);
        }
    }

    private int value;
    private int rule;
}
