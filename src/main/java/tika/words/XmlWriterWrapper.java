/*
 * Adapts XmlWriter by forwarding each write call unchanged to an XmlWriter3 that is built once in
 * the constructor. Styles are not supported: writeStyle discards its declarations and
 * supportsStyles returns false, so callers can check before emitting CSS.
 */
package tika.words;

import tika.words.internal.OutputSink;
import tika.words.internal.XmlWriterSettings;

final class XmlWriterWrapper implements XmlWriter {
   /**
    * Receives every forwarded call; it is created once per wrapper.
    */
   private XmlWriter3 innerWriter;

   XmlWriterWrapper(OutputSink stream, boolean isFixedFormat) throws Exception {
      this.innerWriter = new XmlWriter3(stream, new XmlWriterSettings(false), true, false);
   }

   @Override
   public final void writeText(String text) {
      this.innerWriter.writeText(text);
   }

   @Override
   public final void writeEndElement() {
      this.innerWriter.writeEndElement();
   }

   @Override
   public final void writeStartElement(String name) {
      this.innerWriter.writeStartElement(name);
   }

   @Override
   public final void writeEndDocument() {
      this.innerWriter.writeEndDocument();
   }

   @Override
   public final void writeRaw(String text) {
      this.innerWriter.writeRaw(text);
   }

   @Override
   public final void writeEmptyElement(String name) {
      this.innerWriter.writeEmptyElement(name);
   }

   @Override
   public final void writeStartDocument(String name) {
      this.innerWriter.writeStartDocument(name);
   }

   @Override
   public final void writeComment(String name) {
      this.innerWriter.writeComment(name);
   }

   @Override
   public final void writeAttribute(String name, String value) {
      this.innerWriter.writeAttribute(name, value);
   }

   @Override
   public final void writeStyle(CssDeclarations declarations) {
   }

   @Override
   public final boolean supportsStyles() {
      return false;
   }
}
