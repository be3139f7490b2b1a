/*
 * Abstract hooks for resolving fields against document structure, with two concrete helpers
 * turning subclass indices into results. indexOfField signals absence only with -1, while
 * indexOfSection treats any negative value as absence; both cases yield null.
 */
package tika.words;

abstract class FieldResolver5 {
    abstract Paragraph createParagraph(FieldStart fieldStart, ParagraphFinder finder) throws Exception;

    abstract void applyBlock(FieldStart fieldStart, NodeMatcher nodeMatcher) throws Exception;

    abstract FootnoteNode createFootnote(Footnote footnote) throws Exception;

    protected abstract int indexOfField(Field field) throws Exception;

    final ResultValue resolveField(Field field) throws Exception {
        int index = indexOfField(field);
        // A found index is wrapped as a literal, e.g. index 3 gives IntLiteral(3).
        if (index != -1)
            return new IntLiteral(index);

        return null;
    }

    final Section getSectionOf(FieldStart fieldStart) throws Exception {
        int index = indexOfSection(fieldStart);
        // The index selects from the main document's sections, reached from the start node.
        if (index >= 0)
            return fieldStart.getMainDocument().getSections().get(index);

        return null;
    }

    protected abstract int indexOfSection(FieldStart fieldStart) throws Exception;

    abstract boolean updateField(Field field, boolean flag) throws Exception;

    abstract ContextHolder2 getSupport();
}
