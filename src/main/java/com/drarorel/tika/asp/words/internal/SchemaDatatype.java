/*
 * Declares the three things a caller reads from a simple type: two integer codes and the Java
 * class its values take.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A simple type of XML Schema (see the datatype classes in SchemaUtil): its type code (XdmType),
 * its tokenized type and the Java class its values are read into.
 */
public abstract class SchemaDatatype
{
    public abstract int getTypeCode();

    public abstract int getTokenizedType();

    public abstract Class getValueType();
}
