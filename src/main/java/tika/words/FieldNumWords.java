package tika.words;

/**
 * Field whose result is the document's built-in word count.
 */
public class FieldNumWords extends Field {
    @Override
    final FieldResult createResult() {
        tika.words.IntLiteral wordCount = wrapWordCount(getStart().getMainDocument());
        tika.words.StaticFieldResult result = new tika.words.StaticFieldResult(this, wordCount);
        return result;
    }

    /**
     * Shared by createResult and WordsFactory, so a field and the factory report the same count,
     * read from the built-in document properties.
     */
    private static tika.words.IntLiteral wrapWordCount(tika.words.Document document) {
        return new tika.words.IntLiteral(document.getBuiltInDocumentProperties().getWords());
    }

    /**
     * Builds the same result from a document alone, with no field instance.
     */
    static tika.words.ResultFactory factory = new tika.words.FieldNumWords.WordsFactory();

    static final class WordsFactory implements tika.words.ResultFactory {
        WordsFactory() {
        }

        @Override
        public final tika.words.ResultValue create(tika.words.Document document, tika.words.FieldValueSource fieldValueSource) {
            return tika.words.FieldNumWords.wrapWordCount(document);
        }
    }

    public FieldNumWords() {
    }
}
