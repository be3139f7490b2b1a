/*
 * Formats a DateTimeValue as text shaped like yyyy-MM-ddThh:mm:ss.fffZ. The constructor fixes two
 * codes. The type code, mapped from a DateTimeKind, picks whether toString writes only the time,
 * only the date, or the date, 'T' and the time. The zone code decides whether a trailing 'Z' is
 * appended. Date and time parts are written into fixed-size char arrays at set indices, and any
 * sub-second remainder is printed as a decimal fraction with its trailing zeros trimmed.
 */
package tika.words.internal;

final class XsdDateTime {
   /**
    * These sizes and offsets follow the patterns hh:mm:ss (8 chars) and yyyy-MM-dd (10 chars).
    */
   private static final int timeLength = 8;
   private static final int dateLength = 10;
   private static final int yearDashIndex = 4;
   private static final int monthIndex = 5;
   private static final int dayDashIndex = 7;
   private static final int dayIndex = 8;
   private static final int hourColonIndex = 2;
   private static final int minuteIndex = 3;
   private static final int secondColonIndex = 5;
   private static final int secondIndex = 6;
   /**
    * Width of the fraction before trimming; the remainder from getFraction is read as this many
    * decimal places.
    */
   private static short fractionDigits = 7;
   private final DateTimeValue dateTime;
   private final int typeCode;
   private final int zoneCode;

   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder(64);
      if (this.typeCode == XsdDateTime.TypeCode.Time) {
         this.appendTime(sb);
      } else if (this.typeCode == XsdDateTime.TypeCode.Date) {
         this.appendDate(sb);
      } else {
         this.appendDate(sb);
         sb.append('T');
         this.appendTime(sb);
      }

      this.appendZone(sb);
      return sb.toString();
   }

   private void appendZone(StringBuilder sb) {
      if (this.zoneCode == XsdDateTime.ZoneCode.Zulu) {
         sb.append('Z');
      }

   }

   private void appendDate(StringBuilder sb) {
      char[] chars = new char[dateLength];
      writeDigits(chars, 0, this.dateTime.getYear(), 4);
      chars[yearDashIndex] = '-';
      writeTwoDigits(chars, monthIndex, this.dateTime.getMonth());
      chars[dayDashIndex] = '-';
      writeTwoDigits(chars, dayIndex, this.dateTime.getDay());
      sb.append(chars);
   }

   private void appendTime(StringBuilder sb) {
      char[] chars = new char[timeLength];
      writeTwoDigits(chars, 0, this.dateTime.getHour());
      chars[hourColonIndex] = ':';
      writeTwoDigits(chars, minuteIndex, this.dateTime.getMinute());
      chars[secondColonIndex] = ':';
      writeTwoDigits(chars, secondIndex, this.dateTime.getSecond());
      sb.append(chars);
      int fraction;
      // The non-zero check also keeps the trailing-zero loop from running forever on 0. For
      // example, a remainder of 1250000 loses four trailing zeros, leaving 125 with 3 digits, and
      // prints .125; a remainder of 5 keeps all 7 digits and prints .0000005.
      if ((fraction = this.getFraction()) != 0) {
         int zeros = fractionDigits;

         for(; fraction % 10 == 0; fraction /= 10) {
            --zeros;
         }

         char[] digits = new char[zeros + 1];
         digits[0] = '.';
         writeDigits(digits, 1, fraction, zeros);
         sb.append(digits);
      }

   }

   private static void writeDigits(char[] chars, int startIndex, int number, int digits) {
      // Fills from right to left and writes exactly digits characters, padding short numbers with
      // zeros and dropping the higher digits of long ones. With 4 digits, 987 gives 0987 and 12345
      // gives 2345. Expects a non-negative number.
      while(digits-- != 0) {
         int digit = number % 10;
         chars[startIndex + digits] = (char)(digit + 48);
         number /= 10;
      }

   }

   private static void writeTwoDigits(char[] chars, int startIndex, int number) {
      // 48 is the char code of '0'; the method expects 0 to 99, so 7 becomes 07.
      chars[startIndex] = (char)(number / 10 + 48);
      chars[startIndex + 1] = (char)(number % 10 + 48);
   }

   private int getFraction() {
      // Rebuilds the value without its sub-second part and subtracts, leaving the ticks beyond the
      // whole second; the int cast assumes that remainder fits.
      long fraction = this.dateTime.getTicks() - (new DateTimeValue(this.dateTime.getYear(), this.dateTime.getMonth(), this.dateTime.getDay(), this.dateTime.getHour(), this.dateTime.getMinute(), this.dateTime.getSecond())).getTicks();
      return (int)fraction;
   }

   XsdDateTime(DateTimeValue dateTime, DateTimeKind kind) {
      if (dateTime == null) {
         throw new IllegalArgumentException("dateTime");
      } else {
         this.dateTime = dateTime;
         this.typeCode = toTypeCode(kind);
         // Only kind 1 yields Zulu; every other kind, 0 included, is Unspecified, so no 'Z' is
         // written for it.
         if (dateTime.getKind() != 0L && dateTime.getKind() == 1L) {
            this.zoneCode = XsdDateTime.ZoneCode.Zulu;
         } else {
            this.zoneCode = XsdDateTime.ZoneCode.Unspecified;
         }

      }
   }

   private static int toTypeCode(DateTimeKind kind) {
      // A null kind makes the switch throw NullPointerException; any kind other than the three
      // handled ones is logged and formatted as a full date and time.
      switch (kind) {
         case Date:
            return XsdDateTime.TypeCode.Date;
         case Time:
            return XsdDateTime.TypeCode.Time;
         case DateTime:
            return XsdDateTime.TypeCode.DateTime;
         default:
            LogHelper.logInfo("The default DateTimeTypeCode.DateTime is used but the code " + kind + ". Please implement the absent functionality");
            return XsdDateTime.TypeCode.DateTime;
      }
   }

   static enum DateTimeKind {
      DateTime,
      Time,
      Date,
      GYearMonth,
      GYear,
      GMonthDay,
      GDay,
      GMonth,
      AllXsd;
   }

   /**
    * Codes start at 1 and rise by one in the same order as DateTimeKind, though toTypeCode maps
    * only the first three.
    */
   static final class TypeCode {
      public static final int DateTime = 1;
      public static final int Time = DateTime + 1;
      public static final int Date = Time + 1;
      public static final int GYearMonth = Date + 1;
      public static final int GYear = GYearMonth + 1;
      public static final int GMonthDay = GYear + 1;
      public static final int GDay = GMonthDay + 1;
      public static final int GMonth = GDay + 1;
      private static final int[] codes;

      public static int[] getCodes() {
         return (int[])codes.clone();
      }

      static {
         codes = new int[]{DateTime, Time, Date, GYearMonth, GYear, GMonthDay, GDay, GMonth};
      }
   }

   static final class ZoneCode {
      /**
       * appendZone writes 'Z' for Zulu and nothing for the other codes.
       */
      public static final int Unspecified = 1;
      public static final int Zulu = XsdDateTime.ZoneCode.Unspecified + 1;
      public static final int LocalWestOfZulu = XsdDateTime.ZoneCode.Zulu + 1;
      public static final int LocalEastOfZulu = XsdDateTime.ZoneCode.LocalWestOfZulu + 1;
      private static final int[] codes;

      static {
         codes = new int[]{Unspecified, Zulu, LocalWestOfZulu, LocalEastOfZulu};
      }
   }
}
