package com.drarorel.tika.asp.words;

final class IndexedPropertyHandler extends BodyElementHandler {
   IndexedPropertyHandler(RtfReaderState state) {
      super(state);
   }

   @Override
   final void beginElement(RtfToken token) throws Exception {
      // Types 81 to 86 are the six note separator stories (footnote separator, continuation
      // separator and continuation notice, then the same for endnotes): each opens the story of
      // id 0 to 5, the type minus 81, which endRunBlock in endElement closes.
      switch(this.getCurrentKey().getType()) {
      case 81:
         this.getContentSink().insertNodeById(0);
         break;
      case 82:
         this.getContentSink().insertNodeById(1);
         break;
      case 83:
         this.getContentSink().insertNodeById(2);
         break;
      case 84:
         this.getContentSink().insertNodeById(3);
         break;
      case 85:
         this.getContentSink().insertNodeById(4);
         break;
      case 86:
         this.getContentSink().insertNodeById(5);
         break;
      default:
         super.beginElement(token);
      }

   }

   @Override
   final void endElement() throws Exception {
      switch(this.getCurrentKey().getType()) {
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
         this.getContentSink().endRunBlock();
         break;
      default:
         super.endElement();
      }

   }
}
