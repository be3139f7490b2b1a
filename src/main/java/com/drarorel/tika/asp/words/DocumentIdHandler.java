/*
 * Collects one file identifier per group of type 136. The \fid property gives its index, and the
 * group's text is resolved against the document's original file name. The pair is stored in the
 * reader's string table when the group ends.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil;

final class DocumentIdHandler extends ElementHandler {
   private int identifierIndex;
   private String fileIdentifier;

   DocumentIdHandler(RtfReaderState state) {
      super(state);
   }

   @Override
   final void beginElement(RtfToken token) {
      // Clearing here keeps a path from an earlier group from being stored under the next index.
      // If this group carries no text, null is stored instead.
      if(this.getCurrentKey().getType() == 136) {
         this.fileIdentifier = null;
      }

   }

   @Override
   final void endElement() {
      if(this.getCurrentKey().getType() == 136) {
         this.readerState.getStringTable().put(this.identifierIndex, this.fileIdentifier);
      }

   }

   @Override
   final void handleValue(RtfToken token) throws Exception {
      if(this.getCurrentKey().getType() == 136) {
         this.fileIdentifier = StringUtil.resolveRelative(this.readerState.getDocument().getOriginalFileName(), token.getText());
      }

   }

   @Override
   final void handleProperty(RtfToken token) throws Exception {
      switch(controlWords.indexOf(token.getName())) {
      case 0:
         this.identifierIndex = token.readParam();
         break;
      default:
         this.readerState.warnUnsupportedElement(token.getName());
      }

   }

   @Override
   final ElementHandler createChildHandler(HandlerKey key) {
      switch(key.getType()) {
      case 136:
         // Returning this keeps nested type-136 text in this handler, so handleValue fills the
         // field that endElement stores.
         return this;
      default:
         return null;
      }
   }

   private static final KeywordTable controlWords = new KeywordTable(new String[]{"\\fid"});
}
