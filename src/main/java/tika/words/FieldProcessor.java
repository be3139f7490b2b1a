/*
 * Reacts to field start and end nodes during a document walk, looking each start up in a
 * node-to-field map built once from the whole document in the constructor. Starting a field may
 * set hyperlink state on the link handler, set the in-code flag, update a field, reset a result,
 * or hand the field to the run text writer. The matching field end clears the link or the flag.
 * Subclasses supply form-field and separator handling, and the hidden-field and field-code-run
 * checks read the shared flag and the option booleans.
 */
package tika.words;

import java.util.Iterator;
import java.util.Map;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

abstract class FieldProcessor
{
    protected FieldProcessor(Document document, boolean keepFieldResults, boolean fieldsAsText, boolean insertHyperlinks,
            RunTextWriter fieldRenderer, ImageLinkHandler textWriter)
    {
        this.keepFieldResults = keepFieldResults;
        this.fieldsAsText = fieldsAsText;
        this.insertHyperlinks = insertHyperlinks;

        this.fieldRenderer = fieldRenderer;
        this.textWriter = textWriter;

        // The map is built here, once, from the document given, and every later onFieldStart
        // lookup uses it.
        nodeFields = FieldVisitorBase.collectFieldMap(document);
    }

    private boolean keepFieldResults;
    private boolean fieldsAsText;
    private boolean insertHyperlinks;

    private RunTextWriter fieldRenderer;
    private ImageLinkHandler textWriter;
    private Map<Node, Field> nodeFields;

    /**
     * Set when a type-13 field starts and cleared when one ends; isHiddenField and isFieldCodeRun
     * both read it. Because it is a single flag, nested type-13 fields clear it at the first end.
     */
    private boolean inFieldCode;

    abstract int onFormField(FormField formField) throws Exception;
    abstract void onFieldSeparator(FieldSeparator fieldSeparator) throws Exception;
    
    final void onFieldStart(FieldStart fieldStart) throws Exception
    {
        Field field;
        // A field start with no entry in the map is ignored, so processField is only called with a
        // field found in the map.
        if ((field = CollectionUtil.getOrNull(nodeFields, fieldStart)) != null)
            processField(field);
    }

    void onFieldEnd(FieldEnd fieldEnd) throws Exception
    {
        switch (fieldEnd.getFieldType())
        {
            case 3:     // FieldRef
            case 72:    // FieldNoteRef
                // Ref links are cleared only when insertHyperlinks is set, matching processField,
                // which sets them only then; hyperlink fields always set a link, so their end
                // always clears it.
                if (insertHyperlinks)
                    textWriter.clearLink();
                break;
            case 88:    // FieldHyperlink
                textWriter.clearLink();
                break;
            case 13:
                inFieldCode = false;
                break;
        }
    }
    
    final boolean isHiddenField(Field field)
    {
        switch (field.getType())
        {
            case 57:
            case 6:
                return true;
            case 37:
                // Type-37 fields are hidden only while inside a type-13 field code and only when
                // field results are not kept.
                if (inFieldCode && !keepFieldResults)
                    return true;
                break;
            case 70:
                return isTextOnlyField(field);
            default:
                break;
        }

        return false;
    }

    final boolean isFieldCodeRun(Run run)
    {
        // With keepFieldResults set, or outside a field code, no run counts as field code.
        if (keepFieldResults || !inFieldCode)
            return false;
        FieldStart runStart;
        // A run counts only if its next sibling is the start of a type-37 field and its own text
        // is blank.
        if ((runStart = CollectionUtil.castOrNull(run.getNextSibling(), FieldStart.class)) != null
            && runStart.getFieldType() == 37
            && StringUtil.isBlank(run.getText()))
            return true;
        return false;
    }

    protected void processField(Field field) throws Exception
    {
        switch (field.getStart().getFieldType())
        {
            case 3:     // FieldRef
                if (insertHyperlinks)
                {
                    FieldRef hyperlink = (FieldRef)field;
                    // Example: for bookmark name X the link target is "#X"; when the field does
                    // not insert a hyperlink the target is "#nowhere".
                    String hyperlinkDest = hyperlink.getInsertHyperlink() ? MessageFormatter.format("#{0}", hyperlink.getBookmarkName()) : MessageFormatter.format("#{0}", "nowhere");
                    textWriter.setLink(hyperlinkDest, false, true);
                }
                break;
            case 13:
                inFieldCode = true;
                break;
            case 31:
                field.getStart().getField().update();
                break;
            case 33:
                // Forces the result text to "1", writing it only when it differs.
                if (!"1".equals(field.getResult()))
                    field.setResult("1");
                break;
            case 50:
            case 51:
                fieldRenderer.writeField(field);
                break;
            case 57:
                fieldRenderer.writeFieldSimple(field);
                break;
            case 72:    // FieldNoteRef
                if (insertHyperlinks)
                {
                    FieldNoteRef noteRef = (FieldNoteRef)field;
                    String noteDest = noteRef.getInsertHyperlink() ? MessageFormatter.format("#{0}", noteRef.getBookmarkName()) : MessageFormatter.format("#{0}", "nowhere");
                    textWriter.setLink(noteDest, false, true);
                }
                break;
            case 88:    // FieldHyperlink
                FieldHyperlink includeLink = (FieldHyperlink)field;
                textWriter.addLink(includeLink.getHRef(), includeLink.getTarget(), includeLink.getScreenTip(), false, false);
                break;
            default:
                // Any other type is written run by run only when AutoNumHelper reports a numbering
                // field; otherwise nothing is done.
                if (AutoNumHelper.isNumberingField(field.getStart().getFieldType()))
                    fieldRenderer.writeFieldRuns(field);
                break;
        }
    }
    
    protected final boolean isTextOnlyField(Field field)
    {
        field.getType();
        // With fieldsAsText set, no field is text-only, so type-70 fields are never hidden.
        if (fieldsAsText)
            return false;

        FieldRange range = field.getFieldRange();
        // Any node of type 5, 6 or 7 in the field range makes the field non-text; a range with
        // none of them, including an empty one, returns true.
        for (Iterator iterator = range.iterator(); iterator.hasNext();)
        {
            Node node = (Node)iterator.next();
            int type = node.getNodeType();
            if (type == 5 || type == 6 || type == 7)
                return false;
        }

        return true;
    }
}
