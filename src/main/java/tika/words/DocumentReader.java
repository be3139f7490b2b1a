/*
 * Specializes MainDocumentReader to read one part through a fixed set of readers. It keeps the
 * part it was built on, so createSection can wrap that part when asked for the type 10
 * relationship. Images, frames and pass running are not backed: image lookups give empty bytes,
 * isInFrame is always false, and runPasses always throws.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.Package;
import tika.words.internal.PackagePart;

final class DocumentReader extends MainDocumentReader {
   DocumentReader(Document doc, Package pkg, PackagePart documentPart, StylesReader stylesReader, BodyReader bodyReader, NumberingParser numberingReader, SectionPropsReader sectionPropsReader) throws Exception {
      super(pkg, documentPart, doc, new LoadOptions(), new CompatibilitySettings(), stylesReader, bodyReader, numberingReader, sectionPropsReader);
      this.docHandle = documentPart;
   }

   @Override
   final PartElement createSection(String rtId) throws Exception {
      // Only the type 10 relationship type maps to a section, and any other id yields null.
      if(MessageFormatter.areEqual(rtId, DocumentOptions.getRelationshipType(10, false))) {
         return new PartElement(this.docHandle, new CompatibilitySettings());
      } else {
         return null;
      }
   }

   @Override
   protected final void runPasses() {
      // Callers must not run passes through this reader, because this always throws.
      throw new UnsupportedOperationException();
   }

   @Override
   public final String resolvePath(String relationType) {
      // Builds the path by putting the relationship type into a fixed pattern, and does no lookup.
      return MessageFormatter.format("reltaget/{0}", relationType);
   }

   @Override
   final boolean isInFrame() {
      return false;
   }

   @Override
   public final byte[] getImageBytes(String imageId) {
      // Returns a fresh empty array for any id, so no image data is ever loaded.
      return new byte[0];
   }

   private PackagePart docHandle;
}
