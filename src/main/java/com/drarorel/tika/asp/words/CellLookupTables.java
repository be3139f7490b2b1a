/*
 * Converts between RTF cell and table-style control words and integer codes, using FontTable
 * instances filled once in the static initializer below. Each pair of methods has a name-to-code
 * lookup and a code-to-name reverse, and a boolean picks between the cell table (\cl… words) and
 * the table-style table (\ts… words). CellPropertyHandler treats Integer.MIN_VALUE from a lookup
 * as "no such word" and stores the codes as property values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;

final class CellLookupTables {
   /**
    * Both tables use the same codes for top, center and bottom, so "\\clvertalc" and "\\tsvertalc"
    * both give 1; the flag only chooses which spelling is recognised.
    */
   static int lookupVerticalAlign(String name, boolean isTableStyle) {
      return isTableStyle ? tableVerticalAlignTable.getValue(name) : cellVerticalAlignTable.getValue(name);
   }

   /**
    * Reverse of lookupVerticalAlign: for example, 2 with isTableStyle true gives "\\tsvertalb",
    * and with false gives "\\clvertalb".
    */
   static String verticalAlignName(int value, boolean isTableStyle) {
      return isTableStyle ? tableVerticalAlignTable.getName(value) : cellVerticalAlignTable.getName(value);
   }

   /**
    * Codes do not follow registration order: "\\cltxbtlr" maps to 3 while the later "\\cltxtbrl"
    * maps to 1.
    */
   static int lookupTextDirection(String name) {
      return textDirectionTable.getValue(name);
   }

   static String textDirectionName(int value) {
      return textDirectionTable.getName(value);
   }

   /**
    * Both background tables share codes 14 to 25, so one stored code reads back as the \cl or the
    * \ts word depending on the flag.
    */
   static int lookupBackground(String name, boolean isTableStyle) {
      return isTableStyle ? tableBackgroundTable.getValue(name) : cellBackgroundTable.getValue(name);
   }

   static String backgroundName(int value, boolean isTableStyle) {
      return isTableStyle ? tableBackgroundTable.getName(value) : cellBackgroundTable.getName(value);
   }

   /**
    * Only a reverse direction exists for conditional styles; code 0 is registered under the empty
    * string.
    */
   static String conditionalStyleName(int value) {
      return tableConditionalTable.getName(value);
   }

   /**
    * Codes 3110 to 3160 exist in both tables, but 3200 and 3210 exist only for table styles. These
    * are the same keys CellPropertyHandler passes to readBorder.
    */
   static String borderName(int value, boolean isTableStyle) {
      return isTableStyle ? tableBorderTable.getName(value) : cellBorderTable.getName(value);
   }

   /**
    * Static and not final; they are filled only by the static initializer and never reassigned in
    * this class.
    */
   private static FontTable cellVerticalAlignTable = new FontTable();
   private static FontTable tableVerticalAlignTable = new FontTable();
   private static FontTable textDirectionTable = new FontTable();
   private static FontTable cellBackgroundTable = new FontTable();
   private static FontTable tableBackgroundTable = new FontTable();
   private static FontTable tableConditionalTable = new FontTable();
   private static FontTable cellBorderTable = new FontTable();
   private static FontTable tableBorderTable = new FontTable();

   static {
      // Runs once at class load, so every lookup sees fully populated tables.
      cellVerticalAlignTable.add("\\clvertalt", 0);
      cellVerticalAlignTable.add("\\clvertalc", 1);
      cellVerticalAlignTable.add("\\clvertalb", 2);
      tableVerticalAlignTable.add("\\tsvertalt", 0);
      tableVerticalAlignTable.add("\\tsvertalc", 1);
      tableVerticalAlignTable.add("\\tsvertalb", 2);
      textDirectionTable.add("\\cltxlrtb", 0);
      textDirectionTable.add("\\cltxbtlr", 3);
      textDirectionTable.add("\\cltxtbrl", 1);
      textDirectionTable.add("\\cltxlrtbv", 4);
      textDirectionTable.add("\\cltxtbrlv", 5);
      cellBackgroundTable.add("\\clbghoriz", 20);
      cellBackgroundTable.add("\\clbgvert", 21);
      cellBackgroundTable.add("\\clbgfdiag", 22);
      cellBackgroundTable.add("\\clbgbdiag", 23);
      cellBackgroundTable.add("\\clbgcross", 24);
      cellBackgroundTable.add("\\clbgdcross", 25);
      cellBackgroundTable.add("\\clbgdkhor", 14);
      cellBackgroundTable.add("\\clbgdkvert", 15);
      cellBackgroundTable.add("\\clbgdkfdiag", 16);
      cellBackgroundTable.add("\\clbgdkbdiag", 17);
      cellBackgroundTable.add("\\clbgdkcross", 18);
      cellBackgroundTable.add("\\clbgdkdcross", 19);
      tableBackgroundTable.add("\\tsbghoriz", 20);
      tableBackgroundTable.add("\\tsbgvert", 21);
      tableBackgroundTable.add("\\tsbgfdiag", 22);
      tableBackgroundTable.add("\\tsbgbdiag", 23);
      tableBackgroundTable.add("\\tsbgcross", 24);
      tableBackgroundTable.add("\\tsbgdcross", 25);
      tableBackgroundTable.add("\\tsbgdkhor", 14);
      tableBackgroundTable.add("\\tsbgdkvert", 15);
      tableBackgroundTable.add("\\tsbgdkfdiag", 16);
      tableBackgroundTable.add("\\tsbgdkbdiag", 17);
      tableBackgroundTable.add("\\tsbgdkcross", 18);
      tableBackgroundTable.add("\\tsbgdkdcross", 19);
      // Conditional codes run from 1 to 12, and the banding words take 5 to 8.
      tableConditionalTable.add("\\tscbandhorzodd", 5);
      tableConditionalTable.add("\\tscbandvertodd", 6);
      tableConditionalTable.add("\\tscbandhorzeven", 7);
      tableConditionalTable.add("\\tscbandverteven", 8);
      tableConditionalTable.add("\\tscfirstcol", 2);
      tableConditionalTable.add("\\tscfirstrow", 1);
      tableConditionalTable.add("\\tsclastcol", 4);
      tableConditionalTable.add("\\tsclastrow", 3);
      tableConditionalTable.add("\\tscnecell", 10);
      tableConditionalTable.add("\\tscnwcell", 9);
      tableConditionalTable.add("\\tscsecell", 12);
      tableConditionalTable.add("\\tscswcell", 11);
      tableConditionalTable.add("", 0);
      // The diagonal cell words map to 3160 and 3150, and their table-style partners below are
      // "\\tsbrdrdgr" and "\\tsbrdrdgl".
      cellBorderTable.add("\\clbrdrl", 3120);
      cellBorderTable.add("\\clbrdrr", 3140);
      cellBorderTable.add("\\clbrdrt", 3110);
      cellBorderTable.add("\\clbrdrb", 3130);
      cellBorderTable.add("\\cldgll", 3160);
      cellBorderTable.add("\\cldglu", 3150);
      tableBorderTable.add("\\tsbrdrl", 3120);
      tableBorderTable.add("\\tsbrdrr", 3140);
      tableBorderTable.add("\\tsbrdrt", 3110);
      tableBorderTable.add("\\tsbrdrb", 3130);
      tableBorderTable.add("\\tsbrdrdgr", 3160);
      tableBorderTable.add("\\tsbrdrdgl", 3150);
      // "\\tsbrdrh" and "\\tsbrdrv" have no cell-level counterpart in cellBorderTable.
      tableBorderTable.add("\\tsbrdrh", 3200);
      tableBorderTable.add("\\tsbrdrv", 3210);
   }
}
