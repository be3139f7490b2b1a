/*
 * Formats parts of a date in the Hebrew calendar, using a shared he-IL locale descriptor. supports
 * rejects exactly the codes M, d and y. formatFallback handles exactly those three, spelling out
 * month names, weekday names or numbers from the provider's values and throwing on any other code.
 * Weekday names run from provider index 0 to 6. Month names come from a fourteen-entry table that
 * covers both leap and common years.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ColorValue;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.HebrewFieldRules;

final class HebrewCalendarField extends DatePatternFormatter<HebrewFieldRules> {
   public HebrewCalendarField() {
      super(new HebrewFieldRules());
   }

   @Override
   protected final boolean supports(char code, int extent) {
      switch(code) {
      case 'M':
      case 'd':
      case 'y':
         return false;
      default:
         return true;
      }
   }

   @Override
   protected final String formatFallback(DateValue date, char code, int extent) {
      switch(code) {
      case 'M':
         return this.formatMonth(date);
      case 'd':
         return this.formatDay(date, extent);
      case 'y':
         return this.formatYear(date);
      default:
         throw new IllegalArgumentException();
      }
   }

   @Override
   protected final ColorValue createDescriptor() {
      return hebrewLocale;
   }

   private String formatDay(DateValue date, int extent) {
      // An extent above 2 (for example "ddd") gives the weekday name, while an extent of 1 or 2
      // gives the plain day number.
      return (extent > 2 ? this.formatWeekday(date) : this.formatDayOfMonth(date));
   }

   private String formatWeekday(DateValue date) {
      // Provider weekday 0 maps to Yom Rishon and 6 to Shabat; any value outside 0 to 6 throws.
      switch(this.getProvider().getDayOfWeek(date)) {
      case 0:
         return "Yom Rishon";
      case 1:
         return "Yom Sheni";
      case 2:
         return "Yom Shlishi";
      case 3:
         return "Yom Revi'i";
      case 4:
         return "Yom Chamishi";
      case 5:
         return "Yom Shishi";
      case 6:
         return "Shabat";
      default:
         throw new IllegalArgumentException();
      }
   }

   private String formatDayOfMonth(DateValue date) {
      return Integer.toString(this.getProvider().getDayOfMonth(date));
   }

   private String formatMonth(DateValue date) {
      int monthIdx = this.getProvider().getMonth(date);
      // Map onto the name table: leap years skip plain Adar, common years skip Adar Alef and Adar Beit.
      if (this.getProvider().isLeapYear(this.getProvider().getYear(date), 0)) {
         // In a leap year, provider month 6 becomes 7 (Adar Alef) and 7 becomes 8 (Adar Beit). In
         // a common year, 6 stays Adar and 7 becomes 9 (Nissan).
         if (monthIdx > 5) {
            ++monthIdx;
         }
      } else if (monthIdx > 6) {
         monthIdx += 2;
      }

      // Any index outside 1 to 14 after the shift throws IllegalArgumentException.
      switch(monthIdx) {
      case 1:
         return "Tishrei";
      case 2:
         return "Cheshvan";
      case 3:
         return "Kislev";
      case 4:
         return "Tevet";
      case 5:
         return "Shevat";
      case 6:
         return "Adar";
      case 7:
         return "Adar Alef";
      case 8:
         return "Adar Beit";
      case 9:
         return "Nissan";
      case 10:
         return "Iyar";
      case 11:
         return "Sivan";
      case 12:
         return "Tamuz";
      case 13:
         return "Av";
      case 14:
         return "Elul";
      default:
         throw new IllegalArgumentException();
      }
   }

   private String formatYear(DateValue date) {
      return Integer.toString(this.getProvider().getYear(date));
   }

   /**
    * One static locale is shared by every instance and returned by createDescriptor.
    */
   private static ColorValue hebrewLocale = FontUtil.newLocale("he-IL");
}
