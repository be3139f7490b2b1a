/*
 * Handles three body elements, altChunk, del and ins, on top of BodyElementReader, and returns
 * false for any other name so the caller can deal with it. Tables, footnotes and comments are
 * resolved through TableReader and the builder. Run revisions go to the RevisionReader passed to
 * the constructor.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class BodyElementHandler extends BodyElementReader {

  BodyElementHandler(
          ElementVisitor visitor,
          RunPropertyParser runParser,
          ParagraphReader paragraphReader,
          FormDataReader formReader,
          FieldInstructionWriter fieldWriter,
          ObjectHyperlinkHandler hyperlinkHandler,
          RevisionReader revisionReader,
          ShapeCollector2 shapeCollector
  ) {

    super(
            visitor,
            runParser,
            paragraphReader,
            formReader,
            fieldWriter,
            hyperlinkHandler,
            shapeCollector
    );

    this.revisionReader = revisionReader;
  }

  @Override
  protected final boolean handleElement(
          String name,
          BaseDocumentBuilder element,
          RunProperties2 props
  ) throws Exception {

    // The index comes from the NAMES table at the end of the class, and an unknown name falls to
    // default.
    switch (NAMES.indexOf(name)) {

      case 0: // altChunk
        AltChunkReader.loadAltChunk(element);
        break;

      case 1: // del
        // The last argument is true for del and false for ins.
        revisionReader.readRunRevision(element, props, true);
        break;

      case 2: // ins
        revisionReader.readRunRevision(element, props, false);
        break;

      default:
        return false;
    }

    return true;
  }

  @Override
  protected final void readTableContent(BaseDocumentBuilder element) throws Exception {
    TableReader.readTable(element);
  }

  @Override
  protected final Footnote createFootnote(
          BaseDocumentBuilder element,
          int id,
          int type,
          RunProperties2 props
  ) {
    return element.getFootnote(type, id);
  }

  @Override
  protected final Comment createComment(BaseDocumentBuilder element, RunProperties2 props) {
    // A comment with no id attribute resolves with id 0.
    int id = element.getNodeWriter().getInt("id", 0);
    return element.getComment(id);
  }

  private RevisionReader revisionReader;

  /*
    Keyword table.
   */

  private static final KeywordTable NAMES = new KeywordTable(
          "altChunk",     // 0
          "del",          // 1
          "ins"           // 2
  );
}
