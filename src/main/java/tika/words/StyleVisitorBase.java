/*
 * Walks a document and hands each formatting property collection it meets to the subclass through
 * onResource. Paragraphs, runs, field parts, shapes, comments, footnotes, form fields and special
 * characters report their own collection when visited. At the end of the main or glossary
 * document, the styles and lists are reported too. Every visit method here returns 0, and the
 * class keeps no state of its own.
 */
package tika.words;

import java.util.Iterator;

abstract class StyleVisitorBase extends DocumentVisitor {
    @Override
    public int visitDocumentEnd(Document doc) {
        collectBaseResources(doc);

        return 0;
    }

    @Override
    public int visitGlossaryDocumentEnd(GlossaryDocument glsDoc) {
        collectBaseResources(glsDoc);

        return 0;
    }

    /**
     * Styles are reported before lists, in the same order for the main and the glossary document.
     */
    private void collectBaseResources(DocumentBase docBase) {
        collectStyleResources(docBase.getStyles());
        collectListResources(docBase.getLists());
    }

    /**
     * Reports the collection-level properties first, then each style's own collection; only styles
     * of type 3 are also searched for conditional styles.
     */
    private void collectStyleResources(StyleCollection styles) {
        onResource(styles.zzYlT());

        for (Style style : styles) {
            onResource(style.zz6H());
            switch (style.getType()) {
                // The cast relies on type 3 being used only for TableStyle instances, or it throws
                // ClassCastException.
                case 3:
                    collectConditionalStyles((TableStyle)(style));
                    break;

                default: {
                    break;
                }
            }
        }
    }

    private void collectConditionalStyles(TableStyle tableStyle) {
        // Each conditional style of the table style contributes one collection.
        for (ConditionalStyle conditionalStyle : tableStyle.getConditionalStyles().zz6z()) {
            onResource(conditionalStyle.zz6H());
        }
    }

    /**
     * Reports every level of every list definition, walked by index, and then, for each list, only
     * the level formats whose inherited flag is set.
     */
    private void collectListResources(ListCollection lists) {
        for (int listDefIndex = 0; listDefIndex < lists.zzZ2p(); listDefIndex++) {
            ListDefinition listDef = lists.zzz1(listDefIndex);

            for (ListLevel level : listDef.getLevels()) {
                onResource(level.zz6H());
            }
        }

        // The iterator is raw, so each element is cast to List.
        Iterator iterator = lists.iterator();
        while (iterator.hasNext()) {
            List list = (List) iterator.next();
            for (ListLevelFormat levelFormat : list.zzZ2v()) {
                if (levelFormat.inherited) {
                    onResource(levelFormat.getListLevel().zz6H());
                }
            }
        }
    }

    @Override
    public int visitParagraphStart(Paragraph para) {
        onResource(para.zzYFc());

        return 0;
    }

    @Override
    public int visitCommentStart(Comment comment) {
        onResource(comment.zz6H());

        return 0;
    }

    @Override
    public int visitFootnoteStart(Footnote footnote) {
        onResource(footnote.zz6H());

        return 0;
    }

    @Override
    public int visitShapeStart(Shape shape) {
        onResource(shape.zz6H());

        return 0;
    }

    @Override
    public int visitGroupShapeStart(GroupShape groupShape) {
        onResource(groupShape.zz6H());

        return 0;
    }

    @Override
    public int visitFormField(FormField formField) {
        onResource(formField.zz6H());

        return 0;
    }

    @Override
    public int visitRun(Run run) {
        onResource(run.zz6H());

        return 0;
    }

    @Override
    public int visitFieldStart(FieldStart field) {
        onResource(field.zz6H());

        return 0;
    }

    @Override
    public int visitFieldSeparator(FieldSeparator field) {
        onResource(field.zz6H());

        return 0;
    }

    @Override
    public int visitFieldEnd(FieldEnd field) {
        onResource(field.zz6H());

        return 0;
    }

    @Override
    public int visitSpecialChar(SpecialChar specialChar) {
        onResource(specialChar.zz6H());

        return 0;
    }

    /**
     * Implemented by subclasses; this class does no de-duplication or null check before calling
     * it.
     */
    protected abstract void onResource(PropertyCollection2 resource);
}
