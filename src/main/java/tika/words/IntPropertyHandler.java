/*
 * Pairs tokens of type 122: readToken keeps the first token's integer, and writeToken passes that
 * integer with a later token's text to setFontName. matches claims only type 122 tokens and
 * returns null for any other type.
 */
package tika.words;

final class IntPropertyHandler extends AttributeHandler {
    /**
     * Stays 0 if writeToken runs before any readToken.
     */
    private int savedValue;

    IntPropertyHandler(RtfReaderContext readerContext) { super(readerContext); }


    @Override
    final void readToken(RtfToken token) throws Exception {
        switch (getCurrentToken().getType()) {
            case 122: savedValue = token.getIntValue(); break;
        }
    }


    @Override
    final void writeToken(RtfToken token) {
        switch (getCurrentToken().getType()) {
            case 122: rtfContext.setFontName(savedValue, token.getText()); break;
        }
    }


    @Override
    final AttributeHandler matches(Token3 token) {
        switch (token.getType()) { case 122: return this;
            default: return null;
         }
    }
}
