/*
 * Inserts the content of a glossary building block at a field. The static entry point wraps the
 * field as its own entry source. doInsert checks the entry name and looks the block up in the
 * document glossary. It then imports the range between the block's first and last sections next to
 * the field end inside an update scope, and copies paragraph formatting onto the field's
 * paragraph. The result is an error text field when no name is given, null when no block matches,
 * and a FormatField2 otherwise.
 */
package tika.words;

import tika.words.internal.DisposableNode;
import tika.words.internal.StringUtil;

/**
 Inserts the content of an AutoText building block for a field.
 */
final class AutoTextInserter
{
    private AutoTextInserter(Field field, EntryNamed source)
    {
        this.field = field;
        this.source = source;
    }

    private Field field;
    private EntryNamed source;

    /**
     Inserts the building block named by the field's entry name into the document.
     */
    static FieldResult insertAutoText(Field field) throws Exception
    {
        // The field itself is cast to EntryNamed, so a field type that does not implement it
        // throws ClassCastException here.
        AutoTextInserter inserter = new AutoTextInserter(field, (EntryNamed)field);
        return inserter.doInsert();
    }

    private FieldResult doInsert() throws Exception
    {
        final int IMPORT_MODE = 5;
        // A missing or blank entry name yields an error text result without touching the glossary.
        if (!StringUtil.hasText(source.getEntryName()))
            return new TextField(field, "Error! No AutoText entry specified.");
        BuildingBlock block;
        // An unknown entry name returns null rather than an error result, so callers must handle
        // null.
        if ((block = field.getDocumentContext().getGlossary().findBuildingBlock(source.getEntryName())) == null)
            return null;
        DisposableNode doc = field.getUpdateContext().createScope();
        try
        {
            FieldRange sourceContent = FieldTypes.rangeBetween(block.getFirstSection(), block.getLastSection());
            NodeImporterAdapter importer = new NodeImporterAdapter(sourceContent.getStart().getNode().getDocument(), field.getStart().getMainDocument(), 0);

            DocumentSplitter.formatNodeWith(sourceContent, field.getEnd(), importer, null, IMPORT_MODE);
            insertParagraphs(sourceContent, importer);
        }
        finally
        {
            // Disposed in finally so the scope is released even when import or paragraph copying
            // throws.
            doc.dispose();
        }

        return new FormatField2(field);
    }

    private void insertParagraphs(FieldRange sourceContent, NodeReplacer importer) throws Exception
    {
        // Nothing is copied when the range reports sharesParagraph(8).
        if (sourceContent.sharesParagraph(8))
            return;

        // Copies the formatting of the source paragraph to the paragraph of the field start.
        Paragraph sourceParagraph = null;
        if ((sourceParagraph = (Paragraph)sourceContent.getStart().getNode().getAncestor(8))
                != null)
        {
            // The source paragraph is run through the importer so the attributes read below come
            // from the node produced for the destination document.
            Paragraph newParagraph = (Paragraph)importer.replace(sourceParagraph, sourceParagraph, false, null);
            Paragraph destParagraph = field.getStart().getParentParagraph();
            destParagraph.setParagraphAttributes((ParagraphAttributes)newParagraph.getParagraphAttributes().deepClone());
            destParagraph.setMarkRunAttributes((PropertyCollection2)newParagraph.getMarkRunAttributes().deepClone());
        }
    }
}
