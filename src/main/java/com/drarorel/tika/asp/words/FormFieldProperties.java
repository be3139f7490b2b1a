/*
 * Holds a form field's settings as values keyed by numeric property ids, with typed getters and
 * setters over them. Each instance names one shared static collection as its parent, and that
 * collection holds a value for every id the getters read. String setters reject null and cut the
 * text to a fixed length before storing it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class FormFieldProperties extends AttrCollection {
   /**
    * Built once in the static block and returned by getParent, so every instance shares it.
    */
   private static FormFieldProperties defaults;

   // Default values keyed by form field property id.
   static {
      // Each getter's cast matches the type stored here; for example, 21030 holds Integer 20 and
      // is read by getWidth, so storing a value of another type under an id would break its
      // getter.
      defaults = new FormFieldProperties();
      defaults.setLocal(21000, Boolean.FALSE);
      defaults.setLocal(21010, Boolean.FALSE);
      defaults.setLocal(21020, Boolean.FALSE);
      defaults.setLocal(21030, Integer.valueOf(20));
      defaults.setLocal(21040, Boolean.TRUE);
      defaults.setLocal(21050, Integer.valueOf(0));
      // The drop-down list default is null, and getDropDownItems turns that into a collection for
      // each instance.
      defaults.setLocal(21060, (Object)null);
      defaults.setLocal(21070, Integer.valueOf(0));
      defaults.setLocal(21080, Boolean.TRUE);
      defaults.setLocal(21090, "");
      defaults.setLocal(21100, "");
      defaults.setLocal(21110, "");
      defaults.setLocal(21112, Boolean.FALSE);
      defaults.setLocal(21120, "");
      defaults.setLocal(21130, "");
      defaults.setLocal(21132, Boolean.FALSE);
      defaults.setLocal(21140, "");
      defaults.setLocal(21150, "");
      defaults.setLocal(21160, Integer.valueOf(0));
      defaults.setLocal(21170, Integer.valueOf(0));
   }

   @Override
   protected final AttrCollection getParent() {
      return defaults;
   }

   String getName() {
      return (String)this.getValueOrDefault(21120);
   }

   void setName(String value) {
      NodeUtils.requireNotNull(value, "value");
      // Names keep at most 20 characters, so a 25-character name is stored as its first 20.
      this.setLocal(21120, truncate(value, 20));
   }

   boolean getEnabled() {
      return (Boolean)this.getValueOrDefault(21080);
   }

   void setEnabled(boolean value) {
      this.setLocal(21080, value);
   }

   boolean getVisible() {
      return (Boolean)this.getValueOrDefault(21000);
   }

   void setVisible(boolean value) {
      this.setLocal(21000, value);
   }

   String getEntryMacro() {
      return (String)this.getValueOrDefault(21090);
   }

   void setEntryMacro(String value) {
      NodeUtils.requireNotNull(value, "value");
      // Entry and exit macro names are both capped at 32 characters.
      this.setLocal(21090, truncate(value, 32));
   }

   String getExitMacro() {
      return (String)this.getValueOrDefault(21100);
   }

   void setExitMacro(String value) {
      NodeUtils.requireNotNull(value, "value");
      this.setLocal(21100, truncate(value, 32));
   }

   boolean getLocked() {
      return (Boolean)this.getValueOrDefault(21112);
   }

   void setLocked(boolean value) {
      this.setLocal(21112, value);
   }

   String getHelpText() {
      return (String)this.getValueOrDefault(21110);
   }

   void setHelpText(String value) {
      NodeUtils.requireNotNull(value, "value");
      // Help text and the text input default allow 255 characters, status text allows 138, and the
      // input format allows 64.
      this.setLocal(21110, truncate(value, 255));
   }

   boolean getCalculated() {
      return (Boolean)this.getValueOrDefault(21132);
   }

   void setCalculated(boolean value) {
      this.setLocal(21132, value);
   }

   String getStatusText() {
      return (String)this.getValueOrDefault(21130);
   }

   void setStatusText(String value) {
      NodeUtils.requireNotNull(value, "value");
      this.setLocal(21130, truncate(value, 138));
   }

   int getMaxLength() {
      return (Integer)this.getValueOrDefault(21160);
   }

   void setMaxLength(int value) {
      // Numeric setters store any int as given, with no range check.
      this.setLocal(21160, value);
   }

   int getTextInputType() {
      return (Integer)this.getValueOrDefault(21170);
   }

   void setTextInputType(int value) {
      this.setLocal(21170, value);
   }

   String getTextInputDefault() {
      return (String)this.getValueOrDefault(21140);
   }

   void setTextInputDefault(String value) {
      NodeUtils.requireNotNull(value, "value");
      this.setLocal(21140, truncate(value, 255));
   }

   String getTextInputFormat() {
      return (String)this.getValueOrDefault(21150);
   }

   void setTextInputFormat(String value) {
      NodeUtils.requireNotNull(value, "value");
      this.setLocal(21150, truncate(value, 64));
   }

   boolean getBordered() {
      return (Boolean)this.getValueOrDefault(21040);
   }

   void setBordered(boolean value) {
      this.setLocal(21040, value);
   }

   int getWidth() {
      return (Integer)this.getValueOrDefault(21030);
   }

   void setWidth(int value) {
      this.setLocal(21030, value);
   }

   boolean getFilled() {
      return (Boolean)this.getValueOrDefault(21020);
   }

   void setFilled(boolean value) {
      this.setLocal(21020, value);
   }

   boolean getPrinted() {
      return (Boolean)this.getValueOrDefault(21010);
   }

   void setPrinted(boolean value) {
      this.setLocal(21010, value);
   }

   int getResultIndex() {
      return (Integer)this.getValueOrDefault(21050);
   }

   void setResultIndex(int value) {
      this.setLocal(21050, value);
   }

   int getNumber() {
      return (Integer)this.getValueOrDefault(21070);
   }

   void setNumber(int value) {
      this.setLocal(21070, value);
   }

   DropDownItemCollection getDropDownItems() {
      DropDownItemCollection localItems = (DropDownItemCollection)this.getValueOrDefault(21060);
      // Null means no list is stored locally yet, so a new empty collection is created and saved
      // on this instance; later calls return that same object, and items added to it stay with the
      // field.
      if (localItems == null) {
         localItems = new DropDownItemCollection();
         this.setLocal(21060, localItems);
      }

      return localItems;
   }

   private static String truncate(String value, int max) {
      // A value no longer than max is returned unchanged, and only longer ones are cut; value must
      // not be null, which each setter checks first.
      return value.length() > max ? value.substring(0, max + 0) : value;
   }
}
