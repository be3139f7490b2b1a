/*
 * Collects revision-save ids: each \rsid token's integer value is appended to the document's rsid
 * table, and any other token is ignored.
 */
package tika.words;

final class RsidHandler extends AttributeHandler {
   private RtfReaderContext document;

   public RsidHandler(RtfReaderContext document) {
      super(document);
      this.document = document;
   }

   @Override
   final void handleRsid(RtfToken token) throws Exception {
      if ("\\rsid".equals(token.getName())) {
         this.document.getDocument().getRsidTable().rsids.add(token.getIntValue());
      }

   }
}
