/*
 * Builds a FormFieldProperties for each group of type 43 and inserts it into the content sink at
 * once. Control words and the text of child groups 44 to 51 then fill it in. Three control words
 * are only buffered in fields and applied in endElement, where the buffered kind decides how the
 * other two are read.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class FormFieldHandler extends ElementHandler {
   private FormFieldProperties formField;
   private int fieldKind;
   private int fieldParam;
   private int fieldValue;

   FormFieldHandler(RtfReaderState state) {
      super(state);
   }

   @Override
   final void beginElement(RtfToken token) throws Exception {
      if(this.getCurrentKey().getType() == 43) {
         this.formField = new FormFieldProperties();
         this.getContentSink().insertFormField(this.formField);
      }
   }

   @Override
   final void endElement() {
      if(this.getCurrentKey().getType() == 43) {
         // Kind 1 reads the value as the filled flag and the parameter as the printed flag. Kind 2
         // reads the value as a result index and the parameter as a number. Any other kind applies
         // neither. A parameter of 25 leaves its property unset: kind 2, value 3 and parameter 25
         // give result index 3 and no number.
         switch(this.fieldKind) {
         case 1:
            this.formField.setFilled(this.fieldValue != 0);
            if(this.fieldParam != 25) {
               this.formField.setPrinted(this.fieldParam != 0);
            }
            break;
         case 2:
            this.formField.setResultIndex(this.fieldValue);
            if(this.fieldParam != 25) {
               this.formField.setNumber(this.fieldParam);
            }
         }

      }
   }

   @Override
   final void handleProperty(RtfToken token) throws Exception {
      // Most cases write straight into formField, so they expect the type-43 group to have created
      // it first.
      switch(controlWords.indexOf(token.getName())) {
      case 0:
         this.fieldKind = token.readParam();
         break;
      case 1:
         this.formField.setTextInputType(token.readParam());
         break;
      case 2:
         this.formField.setMaxLength(token.readParam());
         break;
      case 3:
         this.formField.setLocked(true);
         break;
      case 4:
         this.formField.setCalculated(true);
         break;
      case 5:
         this.formField.setEnabled(false);
         break;
      case 6:
         this.formField.setVisible(true);
         break;
      case 7:
         this.fieldParam = token.readParam();
         break;
      case 8:
         this.formField.setBordered(token.readParam() == 0);
         break;
      case 9:
         this.formField.setWidth(token.readParam());
         break;
      case 10:
         this.fieldValue = token.readParam();
         break;
      default:
         this.handleUnknown(token);
      }

   }

   @Override
   final void handleValue(RtfToken token) {
      switch(this.getCurrentKey().getType()) {
      case 44:
         this.formField.setName(token.getText());
         break;
      case 45:
         this.formField.setHelpText(token.getText());
         break;
      case 46:
         this.formField.setStatusText(token.getText());
         break;
      case 47:
         this.formField.setEntryMacro(token.getText());
         break;
      case 48:
         this.formField.setExitMacro(token.getText());
         break;
      case 49:
         this.formField.setTextInputDefault(token.getText());
         break;
      case 50:
         this.formField.setTextInputFormat(token.getText());
         break;
      case 51:
         // Each drop-down text appends one entry, so the items keep document order.
         this.formField.getDropDownItems().add(token.getText());
      }

   }

   @Override
   final ElementHandler createChildHandler(HandlerKey key) {
      switch(key.getType()) {
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
         // Returning this keeps the child text groups in the same handler, so handleValue writes
         // to the same formField.
         return this;
      default:
         return null;
      }
   }

   private static final KeywordTable controlWords = new KeywordTable(new String[]{"\\fftype", "\\fftypetxt", "\\ffmaxlen", "\\ffownhelp", "\\ffownstat", "\\ffprot", "\\ffrecalc", "\\ffres", "\\ffsize", "\\ffhps", "\\ffdefres"});
}
