/*
 * Computes this field's result from the document's built-in Comments property, both through the
 * static factory and from createResult.
 */
package com.drarorel.tika.asp.words;

public class FieldComments extends Field {
    static final class CommentsFactory implements ResultFactory {
        private CommentsFactory() {
        }

        @Override
        public final Value build(Document document, FieldValueSource fieldCodeInfo) throws Exception {
            return new StringResult(applyComments(document, fieldCodeInfo));
        }
    }

    private static String applyComments(Document document, FieldValueSource fieldCodeInfo) throws Exception {

        BuiltInDocumentProperties builtInDocumentProperties;
        String resolvedName;

        builtInDocumentProperties = document.getBuiltInDocumentProperties();
        // A non-null first argument overwrites the document's Comments property as a side effect;
        // with no argument the current property is returned unchanged.
        if ((resolvedName = fieldCodeInfo.resolveName(0)) != null) {
            builtInDocumentProperties.setComments(resolvedName);
        }

        return builtInDocumentProperties.getComments();
    }

    @Override
    final FieldCommand createResult() throws Exception {
        // Uses the main document of the field's start node, the same path the factory takes with
        // its explicit document.
        return new TextFieldCommand(this, applyComments(getStart().getMainDocument(), getFieldCodeInfo()));
    }

    public String getText() throws Exception {
        return getFieldCodeInfo().resolveName(0);
    }

    public void setText(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(0, value);
    }

    static ResultFactory factory = new CommentsFactory();
}
