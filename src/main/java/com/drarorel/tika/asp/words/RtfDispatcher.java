/*
 * Routes each control-word token to one of seven property handlers, all built on the same reader
 * state. It remembers which handler last accepted a token so that handler is tried first next
 * time. The paragraph handler starts as the active one, and endFootnote and endParagraph reset the
 * state of two of the handlers.
 */
package com.drarorel.tika.asp.words;

final class RtfDispatcher {
   private FallbackPropertyHandler formFieldHandler;
   private ShapeTextHandler fontTableHandler;
   private CharacterPropertyHandler paragraphHandler;
   private ControlWordHandler footnoteHandler;
   private CellPropertyHandler fontHandler;
   private RtfTableRowHandler pictureHandler;
   private BorderHandler documentHandler;
   private PropertyHandler activeHandler;

   RtfDispatcher(RtfReaderState state) {
      this.formFieldHandler = new FallbackPropertyHandler(state);
      this.fontTableHandler = new ShapeTextHandler(state);
      this.paragraphHandler = new CharacterPropertyHandler(state);
      this.footnoteHandler = new ControlWordHandler(state);
      this.fontHandler = new CellPropertyHandler(state);
      this.pictureHandler = new RtfTableRowHandler(state);
      this.documentHandler = new BorderHandler(state);
      this.activeHandler = this.paragraphHandler;
   }

   // The handler that took the last token is asked first, then the others in a fixed order.
   final boolean handleToken(RtfToken token) throws Exception {
      // An active value-only handler other than the footnote handler blocks dispatch: the token is
      // refused without asking any handler.
      if(this.isOtherHandlerActive()) {
         return false;
      } else if(this.activeHandler.applyProperty(token)) {
         return true;
      } else if(this.tryHandler(this.paragraphHandler, token)) {
         return true;
      } else if(this.tryHandler(this.footnoteHandler, token)) {
         return true;
      } else if(this.tryHandler(this.pictureHandler, token)) {
         return true;
      } else if(this.tryHandler(this.fontHandler, token)) {
         return true;
      } else if(this.tryHandler(this.documentHandler, token)) {
         return true;
      } else if(this.tryHandler(this.fontTableHandler, token)) {
         return true;
      } else {
         return this.tryHandler(this.formFieldHandler, token)?true:false;
      }
   }

   final void endFootnote() throws Exception {
      this.footnoteHandler.resetState();
   }

   final void endParagraph() throws Exception {
      this.paragraphHandler.resetState();
   }

   private boolean isOtherHandlerActive() {
      return this.activeHandler.isValueOnly() && this.activeHandler != this.footnoteHandler;
   }

   private boolean tryHandler(PropertyHandler handler, RtfToken token) throws Exception {
      // The active handler was already asked in handleToken, so asking it again would only repeat
      // the work.
      if(handler == this.activeHandler) {
         return false;
      } else if(handler.applyProperty(token)) {
         // Making the accepting handler active lets a run of related tokens reach it on the first
         // try. For example, after pictureHandler accepts one, the next token goes to it before
         // paragraphHandler.
         this.activeHandler = handler;
         return true;
      } else {
         return false;
      }
   }
}
