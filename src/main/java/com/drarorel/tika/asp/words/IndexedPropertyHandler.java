package com.drarorel.tika.asp.words;

final class IndexedPropertyHandler extends BodyElementHandler {
   IndexedPropertyHandler(RtfReaderState state) {
      super(state);
   }

   @Override
   final void beginElement(RtfToken token) throws Exception {
      // Types 81 to 86 open blocks 0 to 5, the type minus 81. Each one is closed by a single
      // endBlock in endElement.
      switch(this.getCurrentKey().getType()) {
      case 81:
         this.getContentSink().beginBlock(0);
         break;
      case 82:
         this.getContentSink().beginBlock(1);
         break;
      case 83:
         this.getContentSink().beginBlock(2);
         break;
      case 84:
         this.getContentSink().beginBlock(3);
         break;
      case 85:
         this.getContentSink().beginBlock(4);
         break;
      case 86:
         this.getContentSink().beginBlock(5);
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
         this.getContentSink().endBlock();
         break;
      default:
         super.endElement();
      }

   }
}
