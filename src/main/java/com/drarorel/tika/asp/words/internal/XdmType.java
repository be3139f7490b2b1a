package com.drarorel.tika.asp.words.internal;

/** 
 The type XdmType contains name-based constants for the numeric codes that represent the fundamental XPath data
 types.
*/
public final class XdmType
 {

    /**
     * Holds only constants, so it cannot be instantiated.
     */
    private XdmType() {
    }

    /** 
     Represents a zero-length sequence.
    */
    public final static int None = 1;

    /** 
     Represents an item that may be either a node or an atomic value.
    */
    public final static int Item = 2;

    /** 
     Represents a node in the XDM data model; can be a document node, element, text node, etc.
    */
    public final static int Node = 3;

    /** 
     Represents a document node.
    */
    public final static int Document = 4;

    /** 
     Represents an element node.
    */
    public final static int Element = 5;

    /** 
     Represents an attribute in the XDM data model.
    */
    public final static int Attribute = 6;

    /** 
     Represents a namespace node in the XDM data model.
    */
    public final static int Namespace = 7;

    /** 
     Represents a processing instruction node in the XDM data model.
    */
    public final static int ProcessingInstruction = 8;

    /** 
     Represents a comment node in the XDM data model.
    */
    public final static int Comment = 9;

    /** 
     Represents a text node in the XDM data model.
    */
    public final static int Text = 10;

    /** 
     Represents an atomic value of any type.
    */
    public final static int AnyAtomicType = 11;

    /** 
     Represents a value of type xs:untypedAtomic.
    */
    public final static int UntypedAtomic = 12;

    /** 
     Represents a value of type xs:string.
    */
    public final static int String = 13;

    /** 
     Represents a value of type xs:boolean.
    */
    public final static int Boolean = 14;

    /** 
     Represents a value of type xs:decimal.
    */
    public final static int Decimal = 15;

    /** 
     Represents a value of type xs:float.
    */
    public final static int Float = 16;

    /** 
     Represents a value of type xs:double.
    */
    public final static int Double = 17;

    /** 
     Represents a value of type xs:duration.
    */
    public final static int Duration = 18;

    /** 
     Represents a value of type xs:dateTime
    */
    public final static int DateTime = 19;

    /** 
     Represents a value of type xs:time.
    */
    public final static int Time = 20;

    /** 
     Represents a value of type xs:date.
    */
    public final static int Date = 21;

    /** 
     Represents a value of type xs:gYearMonth.
    */
    public final static int GYearMonth = 22;

    /** 
     Represents a value of type xs:gYear.
    */
    public final static int GYear = 23;

    /** 
     Represents a value of type xs:gMonthDay.
    */
    public final static int GMonthDay = 24;

    /** 
     Represents a value of type xs:gDay.
    */
    public final static int GDay = 25;

    /** 
     Represents a value of type xs:gMonth.
    */
    public final static int GMonth = 26;

    /** 
     Represents a value of type xs:hexBinary.
    */
    public final static int HexBinary = 27;

    /** 
     Represents a value of type xs:base64Binary.
    */
    public final static int Base64Binary = 28;

    /** 
     Represents a value of type xs:anyURI.
    */
    public final static int AnyUri = 29;

    /** 
     Represents a value of type xs:QName.
    */
    public final static int QName = 30;

    /** 
     Represents a value of type xs:NOTATION.
    */
    public final static int Notation = 31;

    /** 
     Represents a value of type xs:normalizedString.
    */
    public final static int NormalizedString = 32;

    /** 
     Represents a value of type xs:token.
    */
    public final static int Token = 33;

    /** 
     Represents a value of type xs:language.
    */
    public final static int Language = 34;

    /** 
     Represents a value of type xs:NMTOKEN.
    */
    public final static int NmToken = 35;

    /** 
     Represents a value of type xs:Name.
    */
    public final static int Name = 36;

    /** 
     Represents a value of type xs:NCName.
    */
    public final static int NCName = 37;

    /** 
     Represents a value of type xs:ID.
    */
    public final static int Id = 38;

    /** 
     Represents a value of type xs:IDREF.
    */
    public final static int Idref = 39;

    /** 
     Represents a value of type xs:ENTITY.
    */
    public final static int Entity = 40;

    /** 
     Represents a value of type xs:integer.
    */
    public final static int Integer = 41;

    /** 
     Represents a value of type xs:nonPositiveInteger.
    */
    public final static int NonPositiveInteger = 42;

    /** 
     Represents a value of type xs:negativeInteger.
    */
    public final static int NegativeInteger = 43;

    /** 
     Represents a value of type xs:long.
    */
    public final static int Long = 44;

    /** 
     Represents a value of type xs:int.
    */
    public final static int Int = 45;

    /** 
     Represents a value of type xs:short.
    */
    public final static int Short = 46;

    /** 
     Represents a value of type xs:byte.
    */
    public final static int Byte = 47;

    /** 
     Represents a value of type xs:nonNegativeInteger.
    */
    public final static int NonNegativeInteger = 48;

    /** 
     Represents a value of type xs:unsignedLong.
    */
    public final static int UnsignedLong = 49;

    /** 
     Represents a value of type xs:unsignedInt.
    */
    public final static int UnsignedInt = 50;

    /** 
     Represents a value of type xs:unsignedShort.
    */
    public final static int UnsignedShort = 51;

    /** 
     Represents a value of type xs:unsignedByte.
    */
    public final static int UnsignedByte = 52;

    /** 
     Represents a value of type xs:positiveInteger.
    */
    public final static int PositiveInteger = 53;

    /** 
     Represents a value of type xs:yearMonthDuration.
    */
    public final static int YearMonthDuration = 54;

    /** 
     Represents a value of type xs:dayTimeDuration.
    */
    public final static int DayTimeDuration = 55;

    /** 
     Returns a new array containing all values of the enumeration XdmType.
     
     @return 
		A new array consisting of all values of the enumeration XdmType
    */
    public static int[] allTypesCopy() {
        // Clones so that callers may change the returned array without altering the shared table.
        // Each call allocates a new 55-element array.
        return allTypes.clone();
    }

    /**
     * Lists every code in ascending numeric order, from None (1) to DayTimeDuration (55), with no
     * gaps, so allTypes[code - 1] == code for every constant. A new constant must also be added
     * here, at the position matching its value. Otherwise allTypesCopy omits it, and the index
     * relation breaks for every code after it. No code is 0, so an int field left at its default
     * value matches none of these constants.
     */
    private final static int[] allTypes = { None, Item, Node, Document, Element, Attribute, Namespace, ProcessingInstruction, Comment, Text, AnyAtomicType, UntypedAtomic, String, Boolean, Decimal, Float, Double, Duration, DateTime, Time, Date, GYearMonth, GYear, GMonthDay, GDay, GMonth, HexBinary, Base64Binary, AnyUri, QName, Notation, NormalizedString, Token, Language, NmToken, Name, NCName, Id, Idref, Entity, Integer, NonPositiveInteger, NegativeInteger, Long, Int, Short, Byte, NonNegativeInteger, UnsignedLong, UnsignedInt, UnsignedShort, UnsignedByte, PositiveInteger, YearMonthDuration, DayTimeDuration };
}
