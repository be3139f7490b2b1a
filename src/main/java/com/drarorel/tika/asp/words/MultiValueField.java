package com.drarorel.tika.asp.words;


/**
 * Base for field parsers that collect multiple text values,
 * emitting them joined by vertical-tab separators.
 */
abstract class MultiValueField extends AbstractFieldParser {

    @Override
    final int getKind() {
        return 2;
    }

    @Override
    protected String joinTextParts() {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < getTextParts().size(); i++) {
            com.drarorel.tika.asp.words.internal.NodeUtils.append(
                    result, this.getTextParts().get(i));

            if (i < this.getTextParts().size() - 1) {
                result.append('\u000b');
            }
        }
        return result.toString();
    }

    @Override
    final void processText() {
        emitText(this.joinTextParts(), false);
        this.getTextParts().clear();
        this.clearParts();
    }

}
