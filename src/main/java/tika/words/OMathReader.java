/*
 * Reads Office Math: readOMathPara and readOMath each get a reader from WordReaders and pass it to
 * BorderParser.parseMathPara or BorderParser.parseMath. readProperty returns false for every tag.
 */
package tika.words;

final class OMathReader extends AbstractMathHandler {
    OMathReader(BaseDocumentBuilder element, MathContext mathContext, ContentElementReader contentReader) {
        super(element, mathContext, contentReader);
    }

    @Override
    protected final boolean readProperty(String tagName, CountProvider countProvider) {
        return false;
    }

    static void readOMathPara(BaseDocumentBuilder element) throws Exception {
        OMathReader reader = WordReaders.createMathReader(element);

        BorderParser.parseMathPara(reader);
    }

    static void readOMath(BaseDocumentBuilder element) throws Exception {
        OMathReader reader = WordReaders.createMathReader(element);

        BorderParser.parseMath(reader);
    }
}
