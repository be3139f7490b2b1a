/*
 * Opens a document package from raw bytes and reads a theme part into the given document. It finds
 * the part related to the package root by relationship type 0, then the part related to that by
 * type 10. It builds a DocumentReader on the second part and passes it to
 * ThemeParser.readThemePart. The readers passed in are built once, in the static initializer, and
 * every load shares them.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.Package;
import tika.words.internal.PackagePart;

final class DocumentLoader2 {

   static void load(Document doc, byte[] rawData) throws Exception {
      Package pkg = new Package(new ByteBuffer2(rawData));
      PackagePart documentPart = pkg.getRelatedPart(null, DocumentOptions.getRelationshipType(0, false));
      PackagePart theme1Part = pkg.getRelatedPart(documentPart, DocumentOptions.getRelationshipType(10, false));
      DocumentReader reader = createReader(doc, pkg, theme1Part);
      ThemeParser.readThemePart(reader);
   }

   private static DocumentReader createReader(Document doc, Package pkg, PackagePart documentPart) throws Exception {
      // The second part is passed in as documentPart, and the shared static readers fill the
      // reader's style, body, numbering and section-property slots in that order.
      return new DocumentReader(doc, pkg, documentPart, imageFactory, rendererFactory, styleFactory, contextOptions);
   }

   private static SectionPropsReader contextOptions;


   static {
      // The one SectionPropsReader is shared by the change reader, the revision reader and every
      // DocumentReader.
      contextOptions = new SectionPropsReader();
      RunPropertyParser runParser = new RunPropertyParser();
      ObjectHyperlinkHandler hyperlinkHandler = new ObjectHyperlinkHandler();
      SmartTagReader smartTagReader = new SmartTagReader();
      ContentDispatcher dispatcher = new ContentDispatcher(hyperlinkHandler, smartTagReader);
      ParagraphChangeReader changeReader = new ParagraphChangeReader(runParser, contextOptions);
      AnnotationReader2 annotationReader = new AnnotationReader2(runParser, changeReader);
      // The drawing handler is set after the dispatcher is built because the RevisionReader takes
      // that same dispatcher as an argument.
      dispatcher.setDrawingHandler(new RevisionReader(annotationReader, dispatcher, contextOptions));
      ParagraphReader paragraphReader = new ParagraphReader(changeReader, dispatcher);
      rendererFactory = new BodyReader(paragraphReader);
      VmlShapeListReader shapeListReader = new VmlShapeListReader();
      imageFactory = new StylesReader(changeReader, runParser);
      styleFactory = new NumberingParser(changeReader, runParser, shapeListReader);
   }

   private static BodyReader rendererFactory;
   private static StylesReader imageFactory;
   private static NumberingParser styleFactory;
}
