/*
 * Represents an attr(name) item of a content value: parse accepts only a call named attr with
 * exactly one argument of type 0 and keeps its text, and apply writes that attribute through the
 * writer.
 */
package tika.words;

final class AttrOperation extends Operation {
    private AttrOperation(String str) {
        tika.words.internal.StringUtil.hasText(str);
        this.attrName = str;
    }

    static AttrOperation parse(RenderContext3 function) {
        if (!"attr".equals(function.getName()) || function.getArguments().getCount() != 1) {
            return null;
        }
        ItemSink term = function.getArguments().get(0);
        if (term.getType() != 0) {
            return null;
        }
        String value = ((ExpressionValue) term).getValue();
        tika.words.internal.StringUtil.hasText(value);
        // Lowercasing means attr(Title) and attr(title) store the same name.
        AttrOperation attrOperation = new AttrOperation(value.toLowerCase());
        return attrOperation;
    }

    @Override
    final void apply(ContentWriter2 writer) {
        writer.appendAttribute(this.attrName);
    }

    private String attrName;
}
