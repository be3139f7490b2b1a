/*
 * Reads back the field results that ListNumberTracker stored in the document and turns them into
 * runs, a run range or a list counter. FieldInfo pairs a stored result with its field and
 * document, and supplies the run properties and text direction for the inserted text. The class
 * also holds output helpers that work in pairs. writeShape writes the opening part of a DrawingML
 * shape and leaves it open for the shape's content, and writeTextBox closes it again.
 * writeLatentStyles writes the RTF latent styles table in one call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

class AutoNumHelper
{
    int kind;
    byte[] data = ArrayUtils.EMPTY_BYTE_ARRAY;

    AutoNumHelper()
    {
    }

    AutoNumHelper(int kind, byte[] data)
    {
        this.kind = kind;
        this.data = data;
    }

    /**
     * True if the field type is a list field.
     */
    static boolean isListFieldType(int fieldType)
    {
        // Codes 53, 54 and 90 are the ones ListNumberTracker casts to FieldAutoNumLgl,
        // FieldAutoNum and FieldListNum; 52 is resolved there too, with list type 2.
        switch (fieldType)
        {
            case 90:
            case 52:
            case 53:
            case 54:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gets the first character of the separator string, or a period when it is empty.
     */
    static char firstSeparatorChar(String text)
    {
        // Only the first character is kept, so a separator of ")-" yields ')'.
        if (StringUtil2.isNotEmpty(text))
        return text.charAt(0);
        return '.';
    }

    /**
     * Creates a list of runs from a field.
     */
    static ArrayList<Run> getFieldRuns(Field field) throws Exception{
        // Resolves against the field's own start node, so FieldInfo sees the same node through its
        // start and through field.getStart().
        return resolveRuns(field.getStart(), field);
    }

    /**
     * Creates a list of runs from the resolved result of a field.
     *
     * @param startNode The field start node.
     * @param reference The field.
     */
    public static ArrayList<Run> resolveRuns(FieldStart startNode, Field reference) throws Exception{
        FieldInfo info;
        // A missing entry and an entry with empty text both count as no result, giving an empty
        // list rather than null.
        if ((info = resolveField(startNode, reference)) == null)
            return new ArrayList<Run>();

        // The stored text is rebuilt as runs, using FieldInfo.getRunProperties for formatting and
        // isBidi for direction; isBidi throws for field types it does not handle.
        return FieldTextInserter.createRuns(info.getResult().getText(), info.getDocument(), info, info.isBidi());
    }

    /**
     * Creates a run range from the resolved result of a field.
     */
    static CursorRange resolveValue(Field reference) throws Exception
    {
        FieldInfo info;
        // Unlike resolveRuns, a missing result yields null, so callers must check for it.
        if ((info = resolveField(reference.getStart(), reference)) == null)
            return null;

        return FieldTextInserter.createRunRange(info.getResult().getText(), info.getDocument(), info, info.isBidi());
    }

    /**
     * Retrieves auto-number information, if any, applicable to the field's result.
     */
    static ListCounter resolveListInfo(Field reference)
    {
        FieldInfo info;
        if ((info = resolveField(reference.getStart(), reference)) == null)
            return null;

        // This is also null when the stored result was built without list information, such as the
        // error result for a field outside the main document.
        return info.getResult().getListLevel();
    }

    private static FieldInfo resolveField(FieldStart startNode, Field reference)
    {
        reference.getType();
        reference.getStart();
        // The entries looked up here are the ones ListNumberTracker.onFieldStart stored with
        // putFieldEntry, keyed by the field start node.
        Document doc = reference.getStart().getMainDocument();
        startNode.getMainDocument();
        FieldResult result;
        if ((result = doc.getFieldEntry(startNode)) == null || !result.hasText())
            return null;

        return new FieldInfo(result, startNode, reference, doc);
    }

    /**
     * Captures information used to resolve properties associated with a field
     * result.
     */
    static final class FieldInfo implements ListLevelProvider
    {
        private FieldResult result;
        private FieldStart start;
        private Field field;
        private Document document;

        FieldInfo(FieldResult result, FieldStart start, Field field, Document document)
        {
            this.result = result;
            this.start = start;
            this.field = field;
            this.document = document;
        }

        final boolean isBidi()
        {
            // When the document's field options turn off bidirectional text on update, every field
            // is left-to-right.
            if (!this.document.getFieldOptions().isBidiTextSupportedOnUpdate())
                return false;

            switch (this.field.getType())
            {
                case 0:
                case 2:
                case 3:
                // Key 265 is the right-to-left toggle, resolved through the run's styles.
                return com.drarorel.tika.asp.words.NodeUtils.fetchBoolAttr(this.start, 265);

                case 13:
                    return false;

                default:
                // List field types take their direction from the paragraph holding the field
                // start; any other type not listed above falls through to the throw.
                if (isListFieldType(this.field.getType()))
                {
                    ParagraphFormat format = this.field.getStart().getParentParagraph().getParagraphFormat();
                    return format.getBidi();
                }
                break;
            }

            throw new IllegalStateException("Invalid reference field type for the operation.");
        }

        @Override
        public final RunAttrCollection getRunProperties()
        {
            RunAttrCollection properties;
            // Other fields start from a deep copy of the field start's properties, so the merges
            // below leave that node's own collection unchanged.
            if (isListFieldType(this.field.getType()))
            {
                properties = this.start.getExpandedRunPr_IInline(1);
            }
            else
            {
                properties = (RunAttrCollection)this.field.getStart().getRunProperties().deepClone();
                if (this.field.getType() != 13)
                    this.start.getRunProperties().copyAllTo(properties);
            }

            // Merged last, so the result's extra properties sit on top of the properties gathered
            // from the field start.
            if (getResult().hasProperties())
                getResult().getProperties().copyAllTo(properties);

            return properties;
        }

        final FieldResult getResult()
        {
            return result;
        }

        final Document getDocument()
        {
            return document;
        }
    }

    /**
     * Writes the start of a DrawingML shape element.
     */
    static void writeShape(ShapeBase shape, OoxmlExportVisitor visitor) throws Exception{
        ShapeWrapper data;
        DmlShape dml;
        // Only shape kinds 0, 8 and 1 are accepted, and the cast relies on shape data of these
        // kinds being a DmlShape.
        if ((data = shape.getShapeData()).getShapeKind() == 0 || data.getShapeKind() == 8 || data.getShapeKind() == 1)
            dml = (DmlShape)data;
        else
            throw new IllegalArgumentException("Unexpected Dml node type.");

        // Strict compliance switches the wps prefix to wp and the text box content prefix from w
        // to wne.
        boolean wordMl = visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;
        String tag;
        String prefix;

        switch (dml.getShapeKind())
        {
            case 0:
                tag = "a:sp";
                prefix = "a";
                break;
            case 1:
                tag = "a:cxnSp";
                prefix = "a";
                break;
            case 8:
                prefix = wordMl ? "wp" : "wps";
                tag = MessageFormatter.format("{0}:wsp", prefix);
                break;
            default:
                throw new IllegalArgumentException("Unexpected Dml node type.");
        }

        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(tag);

        // Only the transitional wps form declares its namespace on the shape element itself.
        if (dml.getShapeKind() == 8 && !wordMl)
            writer.writeAttributeIfNotEmpty("xmlns:wps", DrawingMlNamespaces.namespaceFor(8, false));

        // Schema order: the non-visual properties, spPr, style, extLst, then the text box; a wps
        // shape's bodyPr follows the text box and is written in writeTextBox.
        NodeUtils.writeElement(prefix, dml, visitor);
        NodeUtils.writeDmlShape(dml, visitor);
        SfntReader.writeDmlNode(dml, visitor);
        ExtensionListWriter.writeExtensionList(dml.getExtensions(), visitor);

        // The txbx and txbxContent elements are left open for the shape's child content, with the
        // id taken from getOffsetX; writeTextBox closes them once the content is written.
        if (shape.hasChildNodes())
        {
            String content = wordMl ? "wp:txbx" : "wps:txbx";
            writer.writeStartElement(content);
            writer.writeIntAttribute("id", shape.getOffsetX());
            writer.writeStartElement(wordMl ? "wne:txbxContent" : "w:txbxContent");
        }
        else if (shape.getOffsetY() > 0)
        {
            String linkElement = wordMl ? "wp:linkedTxbx" : "wps:linkedTxbx";
            writer.writeStartElement(linkElement);
            writer.writeIntAttribute("id", shape.getOffsetY());
            writer.writeIntAttribute("seq", shape.getOffsetZ());
            writer.closeElementNamed(linkElement);
        }
    }

    /**
     * Closes, in reverse order, what writeShape left open, then writes bodyPr for kind 8 shapes,
     * and finally ends the shape element.
     */
    static void writeTextBox(ShapeBase shape, OoxmlExportVisitor visitor) throws Exception{
        XmlWriter writer = visitor.getCurrentWriter();
        boolean wordMl = visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;

        if (shape.hasChildNodes())
        {
            String tagName = wordMl ? "wne:txbxContent" : "w:txbxContent";
            writer.closeElementNamed(tagName);
            tagName = wordMl ? "wp:txbx" : "wps:txbx";
            writer.closeElementNamed(tagName);
        }

        // The body properties of a wps shape (required, last child), as DmlShapeParser reads them.
        if (shape.getShapeData().getShapeKind() == 8)
        {
            TextFormat txBody = ((DmlShape)shape.getShapeData()).getTxBody();
            String bodyPr = wordMl ? "wp:bodyPr" : "wps:bodyPr";
            if (txBody != null)
                NodeUtils.writeBodyProperties(bodyPr, txBody.getParaProps().getSectionProperties(), visitor);
            else
                writer.writeEmptyElement(bodyPr);
        }

        // This ends the shape element opened by writeShape, so each writeShape call needs exactly
        // one matching writeTextBox call.
        writer.endElement();
    }

    /**
     * Writes the latent styles table in RTF output.
     */
    static void writeLatentStyles(RtfWriterContext context) throws Exception{
        // Two groups are opened, the latentstyles destination and lsdlockedexcept, and both are
        // closed at the end.
        RtfTokenWriter font = context.getWriter();
        StyleDefaults styleDefaults = context.getDocument().getStyles().getExtraData();

        font.writeGroupedControlWord("\\*\\latentstyles");
        // These are table-wide defaults. Each per-style value below is written only when it
        // differs from the default it is compared with, so an entry matching every default
        // contributes just its name.
        font.writeControlWordValue("\\lsdstimax", styleDefaults.getStyleCount());
        font.writeBoolean("\\lsdlockeddef", styleDefaults.isHeaderRow());
        font.writeBoolean("\\lsdsemihiddendef", styleDefaults.isFirstColumn());
        font.writeBoolean("\\lsdunhideuseddef", styleDefaults.isBandedRows());
        font.writeBoolean("\\lsdqformatdef", styleDefaults.isTotalRow());
        font.writeControlWordValue("\\lsdprioritydef", styleDefaults.getStyleLimit());

        font.writeGroupedControlWord("\\lsdlockedexcept");

        for (int i = 0; i < styleDefaults.getStyles().getCount(); i++)
        {
            LatentStyleEntry latentStyle = styleDefaults.getStyles().getAt(i);
            String styleName;
            // Entries whose identifier has no built-in name are skipped entirely, and no control
            // words are written for them.
            if (StringUtil2.isNotEmpty(styleName = ValueParser.getBuiltInName(latentStyle.getStyleIdentifier(), "")))
            {
                if (latentStyle.isQuickFormat() != styleDefaults.isFirstColumn())
                font.writeBoolean("\\lsdsemihidden", latentStyle.isQuickFormat());

                if (latentStyle.isLocked() != styleDefaults.isBandedRows())
                font.writeBoolean("\\lsdunhideused", latentStyle.isLocked());

                if (latentStyle.isSemiHidden() != styleDefaults.isTotalRow())
                font.writeBoolean("\\lsdqformat", latentStyle.isSemiHidden());

                if (latentStyle.getPriority() != styleDefaults.getStyleLimit())
                font.writeControlWordValue("\\lsdpriority", latentStyle.getPriority());

                if (latentStyle.isHidden() != styleDefaults.isHeaderRow())
                font.writeBoolean("\\lsdlocked", latentStyle.isHidden());

                String groupText = styleName;
                // The name comes after the entry's control words and ends with a semicolon, which
                // separates entries inside the exception group.
                font.writeEscapedText(groupText, 0);
                font.writeSemicolon();
            }
        }

        font.closeGroup();
        font.closeGroup();
    }
}
