/*
 * Turns a group of type 80 into a Footnote that carries the current element's run properties,
 * inserts it into the content sink and finishes it when the group ends. Any other group goes to
 * the body handler.
 */
package com.drarorel.tika.asp.words;

final class FootnoteHandler extends BodyElementHandler {
   private boolean isEndnote;
   private Footnote currentFootnote;

   FootnoteHandler(RtfReaderState state, boolean isEndnote) {
      super(state);
      this.isEndnote = isEndnote;
   }

   @Override
   final void beginElement(RtfToken token) throws Exception {
      switch(this.getCurrentKey().getType()) {
      case 80:
         this.currentFootnote = new Footnote(this.getDocument(), 0, this.isEndnote, null, this.getReaderState().getElementStack().getCurrent().getRunProperties());
         this.getContentSink().insertFootnote(this.currentFootnote);
         this.flushPrimary();
         // Endnotes keep the state given at construction; only footnotes take over the preceding
         // run.
         if(this.isEndnote) {
            return;
         }

         // A run preceding the footnote becomes its custom reference mark.
         Paragraph parentParagraph = this.currentFootnote.getParentParagraph();
         Run run = parentParagraph.getLastRun();
         if(run != null) {
            this.currentFootnote.setReferenceMark(run.getText());
            this.currentFootnote.setRunProperties(run.getRunProperties());
            // Removing the run keeps its text from appearing both as body text and as the mark.
            run.remove();
         } else {
            // With no run before the footnote, the paragraph-break control character stands as the
            // mark.
            this.currentFootnote.setReferenceMark(ControlChar.PARAGRAPH_BREAK);
         }
         break;
      default:
         super.beginElement(token);
      }

   }

   @Override
   final void endElement() throws Exception {
      switch(this.getCurrentKey().getType()) {
      case 80:
         this.getContentSink().finishFootnote(this.currentFootnote);
         break;
      default:
         super.endElement();
      }

   }

   @Override
   final void handleProperty(RtfToken token) throws Exception {
      if("\\ftnalt".equals(token.getName())) {
         // Acts on the footnote opened by the enclosing type-80 group and sets its endnote value
         // to 1.
         this.currentFootnote.setEndnote(1);
      } else {
         super.handleProperty(token);
      }

   }
}
