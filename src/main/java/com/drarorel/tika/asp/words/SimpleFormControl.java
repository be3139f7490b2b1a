/*
 * Form control that loads entirely through the FormattingPropertiesReader constructors, from a
 * compound file or a binary reader, and reports type 6.
 */
package com.drarorel.tika.asp.words;

final class SimpleFormControl extends FormattingPropertiesReader {
   SimpleFormControl(com.drarorel.tika.asp.words.internal.CompoundFile file) throws Exception {
      super(file);
   }
   /**
    * Loads from BinaryReader.
    */
   SimpleFormControl(com.drarorel.tika.asp.words.internal.BinaryReader r) throws Exception {
      super(r);
   }

   @Override
   final int readType() {
      return 6;
   }
}
