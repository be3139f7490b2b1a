/*
 * Defines integer codes numbered 1 through 55 in declaration order, one for each named item or
 * atomic type, and keeps a master array of all of them. The static initializer builds the array
 * once, and callers only ever get a copy of it. They can therefore iterate or search the codes
 * without changing the shared table.
 */
package tika.words.internal;

public final class XdmItemType {
   /**
    * No code is 0, so a zero int cannot be mistaken for any of these codes, None included.
    */
   public static final int None = 1;
   public static final int Item = 2;
   public static final int Node = 3;
   public static final int Document = 4;
   public static final int Element = 5;
   public static final int Attribute = 6;
   public static final int Namespace = 7;
   public static final int ProcessingInstruction = 8;
   public static final int Comment = 9;
   public static final int Text = 10;
   public static final int AnyAtomicType = 11;
   public static final int UntypedAtomic = 12;
   /**
    * Inside this class, names such as String, Float, Integer and Long, used where an expression is
    * expected, resolve to these int fields rather than to the java.lang types.
    */
   public static final int String = 13;
   public static final int Boolean = 14;
   public static final int Decimal = 15;
   public static final int Float = 16;
   public static final int Double = 17;
   public static final int Duration = 18;
   public static final int DateTime = 19;
   public static final int Time = 20;
   public static final int Date = 21;
   public static final int GYearMonth = 22;
   public static final int GYear = 23;
   public static final int GMonthDay = 24;
   public static final int GDay = 25;
   public static final int GMonth = 26;
   public static final int HexBinary = 27;
   public static final int Base64Binary = 28;
   public static final int AnyUri = 29;
   public static final int QName = 30;
   public static final int Notation = 31;
   public static final int NormalizedString = 32;
   public static final int Token = 33;
   public static final int Language = 34;
   public static final int NmToken = 35;
   public static final int Name = 36;
   public static final int NCName = 37;
   public static final int Id = 38;
   public static final int Idref = 39;
   public static final int Entity = 40;
   public static final int Integer = 41;
   public static final int NonPositiveInteger = 42;
   public static final int NegativeInteger = 43;
   public static final int Long = 44;
   public static final int Int = 45;
   public static final int Short = 46;
   public static final int Byte = 47;
   public static final int NonNegativeInteger = 48;
   public static final int UnsignedLong = 49;
   public static final int UnsignedInt = 50;
   public static final int UnsignedShort = 51;
   public static final int UnsignedByte = 52;
   public static final int PositiveInteger = 53;
   public static final int YearMonthDuration = 54;
   public static final int DayTimeDuration = 55;
   /**
    * Holds the codes in ascending order, so index i holds code i + 1: index 0 is None and index 54
    * is DayTimeDuration.
    */
   private static final int[] typeCodes;

   public static int[] getTypeCodes() {
      // Cloning returns a fresh int array on each call, so writes by a caller never reach
      // typeCodes.
      return (int[])typeCodes.clone();
   }

   static {
      // A new code must also be appended here, or getTypeCodes will not report it.
      typeCodes = new int[]{None, Item, Node, Document, Element, Attribute, Namespace, ProcessingInstruction, Comment, Text, AnyAtomicType, UntypedAtomic, String, Boolean, Decimal, Float, Double, Duration, DateTime, Time, Date, GYearMonth, GYear, GMonthDay, GDay, GMonth, HexBinary, Base64Binary, AnyUri, QName, Notation, NormalizedString, Token, Language, NmToken, Name, NCName, Id, Idref, Entity, Integer, NonPositiveInteger, NegativeInteger, Long, Int, Short, Byte, NonNegativeInteger, UnsignedLong, UnsignedInt, UnsignedShort, UnsignedByte, PositiveInteger, YearMonthDuration, DayTimeDuration};
   }
}
