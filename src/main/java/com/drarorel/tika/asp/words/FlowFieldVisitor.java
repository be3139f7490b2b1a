/*
 * Base class for visitors that handle field starts, separators and ends and act on each field's
 * type. Reference and hyperlink fields open and close links through the HyperlinkWriterBase. Some
 * types write their results through TextRunWriter, and type 13 sets and clears inFieldCode. The
 * Field for each FieldStart is looked up in a map built once in the constructor. Opening links and
 * setting the flag at starts only pair up with the resets at ends when the visitor receives starts
 * and ends in document order. Subclasses supply separator and form-field handling, and they may
 * override processField and processFieldEnd.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.Iterator;
import java.util.Map;

/**
 * Dispatches fields by their start type. inFieldCode is set when a type-13 field starts and
 * cleared at that type's field end. isSkipped and isHiddenRun read this flag.
 */
abstract class FlowFieldVisitor {
    /**
     * Each flag changes a different behaviour. exposeFieldCodes affects isSkipped and isHiddenRun,
     * matchDeepNodes turns off the type-70 skip, and processHyperlinks gates the links for types 3
     * and 72.
     */
    protected FlowFieldVisitor(Document doc, boolean exposeFieldCodes, boolean matchDeepNodes, boolean processHyperlinks, TextRunWriter textWriter, HyperlinkWriterBase handler) {
        fieldCodesVisible = exposeFieldCodes;
        checkNodes = matchDeepNodes;
        insertHyperlinks = processHyperlinks;
        fieldWriter = textWriter;
        linkHandler = handler;
        // The field map is built once here. Fields not in it are ignored by processFieldStart.
        fieldMap = FieldMatchingVisitor.collectFieldMap(doc);
    }

    final void processFieldStart(FieldStart fieldStart) throws Exception {
        Field field = com.drarorel.tika.asp.words.internal.NodeUtils.getValue(fieldMap, fieldStart);

        if (field != null)
            processField(field);
    }

    abstract void processFieldSeparator(FieldSeparator fieldSeparator) throws Exception;

    /**
     * Each link is closed here under the same condition processField used to open it: types 3 and
     * 72 only when insertHyperlinks is set, type 88 always. reset does nothing if no link is open.
     */
    void processFieldEnd(FieldEnd fieldEnd) throws Exception {
        switch (fieldEnd.getFieldType()) {
            case 3:
            case 72:
                if (insertHyperlinks)
                    linkHandler.reset();
                break;
            case 88:
                linkHandler.reset();
                break;
            case 13:
                // This is the last case, so control leaves the switch with no break. Any other
                // field type does nothing at its end.
                inFieldCode = false;
        }

    }

    abstract int processFormField(FormField formField) throws Exception;

    /**
     * Types 6 and 57 are always skipped. Type 37 is skipped only inside a field code while codes
     * are hidden. Type 70 is skipped only when its range holds no special nodes.
     */
    final boolean isSkipped(Field field) {
        switch (field.getType()) {
            case 6:
            case 57:
                return true;
            case 37:
                // For example, with codes hidden and a type-13 field open, a type-37 field is
                // skipped. Once that field's end clears the flag, a type-37 field is not skipped.
                return inFieldCode && !fieldCodesVisible;
            case 70:
                return hasNoSpecialNodes(field);
        }
        return false;
    }

    /**
     * A run is hidden only when codes are hidden, it lies inside a field code, its next sibling
     * starts a type-37 field, and its text is blank.
     */
    final boolean isHiddenRun(Run run) {
        if (!fieldCodesVisible && inFieldCode) {
            // If the next sibling does not come back as a FieldStart, the null check below leaves
            // the run visible.
            FieldStart fieldStart = com.drarorel.tika.asp.words.internal.NodeUtils.asType(run.getNextSibling(), FieldStart.class);

            return fieldStart != null && fieldStart.getFieldType() == 37
                    && com.drarorel.tika.asp.words.internal.MessageFormatter.isBlank(run.getText());
        }

        return false;
    }

    protected void processField(Field field) throws Exception {
        FieldRef fieldRef;
        FieldHyperlink fieldHyperlink;
        FieldNoteRef fieldNoteRef;
        switch (field.getStart().getFieldType()) {
            case 3:
                if (insertHyperlinks) {
                    // These casts expect type 3 to be a FieldRef and type 72 to be a FieldNoteRef.
                    // Any other class throws ClassCastException.
                    fieldRef = (FieldRef) field;
                    // A link is opened either way. Without the insert-hyperlink flag it points at
                    // "#nowhere", so the field end still has a link to close.
                    String src = fieldRef.getInsertHyperlink() ? MessageFormatter.format("#{0}", fieldRef.getBookmarkName()) : MessageFormatter.format("#{0}", "nowhere");

                    linkHandler.openSimple(src, false, true);
                }
                break;

            case 72:
                if (insertHyperlinks) {
                    fieldNoteRef = (FieldNoteRef) field;
                    String src = fieldNoteRef.getInsertHyperlink() ? MessageFormatter.format("#{0}", fieldNoteRef.getBookmarkName()) : MessageFormatter.format("#{0}", "nowhere");

                    linkHandler.openSimple(src, false, true);
                }
                break;
            case 13:
                inFieldCode = true;
                // Only the flag is set. A field code produces no output here.
                return;

            case 88:
                fieldHyperlink = (FieldHyperlink) field;

                // Type 88 opens its link whatever insertHyperlinks says, with the href, target and
                // screen tip taken from the field.
                linkHandler.openLink(fieldHyperlink.getHRef(), fieldHyperlink.getTarget(), fieldHyperlink.getScreenTip(), false, false);
                break;

            case 33:
                // The result is always "1" afterwards. It is written only when it differs.
                if (!"1".equals(field.getResult()))
                    field.setResult("1");
                break;

            case 31:
                // Type 31 is refreshed by calling update on the field that its start node returns.
                field.getStart().getField().update();
                break;
            case 50:
                //fall through
            case 51:
                // Types 50 and 51 share the run-writing path, while type 57 writes the field's
                // text instead.
                fieldWriter.appendFieldRuns(field);
                break;
            case 57:
                fieldWriter.appendFieldText(field);
                break;

            default:
                // Any other type produces output only if AutoNumHelper supports it. Otherwise
                // nothing is written.
                if (AutoNumHelper.isListFieldType(field.getStart().getFieldType()))
                    fieldWriter.appendFieldRuns(field);
        }
    }

    protected final boolean hasNoSpecialNodes(Field field) {
        switch (field.getType()) {
            case 70:
        }

        // With checkNodes set this always returns false, so type-70 fields are never skipped.
        if (checkNodes)
            return false;

        // Any node of type 5, 6 or 7 in the range gives false. An empty range gives true.
        for (Iterator iterator = field.getRange().iterator(); iterator.hasNext(); ) {
            // The range iterator is untyped, so each element is cast to Node before its type is
            // read.
            Node node = (Node) iterator.next();
            switch (node.getNodeType()) {
                case NodeType.TABLE:
                case NodeType.ROW:
                case NodeType.CELL:
                    return false;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Maps each FieldStart node to its Field. It is built in the constructor and never changed in
     * this class.
     */
    private Map<Node, Field> fieldMap;
    private boolean fieldCodesVisible;
    private boolean checkNodes;
    private boolean insertHyperlinks;
    /**
     * A single flag rather than a counter. It is set at a type-13 start and cleared by the next
     * type-13 end, whichever field that end belongs to.
     */
    private boolean inFieldCode;
    private HyperlinkWriterBase linkHandler;
    private TextRunWriter fieldWriter;
}
