/*
 * An immutable pair of an attribute type and its value set. Value equality means equal attributes
 * compare and hash alike in tables.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * One attribute of a signer info: its type (an object identifier, see AttributeOids) and its set
 * of values.
 */
public final class Attribute
{
    public Attribute(String attrType, AttributeValue attrValues)
    {
        // The type is required, and a missing value set becomes an empty one, so equals and
        // hashCode never meet null fields.
        if (attrType == null)
            throw new NullPointerException("attrType");
        this.attrType = attrType;
        this.attrValues = attrValues == null ? new AttributeValue() : attrValues;
    }

    public String getAttrType()
    {
        return attrType;
    }

    public AttributeValue getAttrValues()
    {
        return attrValues;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof Attribute))
            return false;
        Attribute other = (Attribute) obj;
        return attrType.equals(other.attrType) && attrValues.equals(other.attrValues);
    }

    @Override
    public int hashCode()
    {
        // The hash is built from the same two fields equals compares, which keeps the equals and
        // hashCode contract.
        return attrType.hashCode() * 31 + attrValues.hashCode();
    }

    private final String attrType;
    private final AttributeValue attrValues;
}
