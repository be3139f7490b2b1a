/*
 * Builds a field result from the main document's built-in word count. Both createResult and the
 * static WordsFactory go through wrapWordCount, so updating the field and building through the
 * factory read the same document property and wrap it the same way as an IntegerValue.
 */
package com.drarorel.tika.asp.words;

/**
 * Field whose result is the document's built-in word count.
 */
public class FieldNumWords extends Field {
    @Override
    final FieldCommand createResult() {
        com.drarorel.tika.asp.words.IntegerValue wordCount = wrapWordCount(getStart().getMainDocument());
        return new com.drarorel.tika.asp.words.TextFieldCommand(this, wordCount);
    }

    /**
     * Takes whatever getWords returns; this class does no counting of its own over the text.
     */
    private static com.drarorel.tika.asp.words.IntegerValue wrapWordCount(com.drarorel.tika.asp.words.Document document) {
        return new com.drarorel.tika.asp.words.IntegerValue(document.getBuiltInDocumentProperties().getWords());
    }

    static com.drarorel.tika.asp.words.ResultFactory factory = new com.drarorel.tika.asp.words.FieldNumWords.WordsFactory();

    static final class WordsFactory implements com.drarorel.tika.asp.words.ResultFactory {
        WordsFactory() {
        }

        /**
         * The field value source is ignored, so the result depends only on the document passed in.
         */
        @Override
        public final com.drarorel.tika.asp.words.Value build(com.drarorel.tika.asp.words.Document document, com.drarorel.tika.asp.words.FieldValueSource fieldValueSource) {
            return com.drarorel.tika.asp.words.FieldNumWords.wrapWordCount(document);
        }
    }

    public FieldNumWords() {
    }
}
