/*
 * Converts LINK field codes to and from a value object holding the program id, source file, source
 * item, auto-update flag, format type and one link-type switch. buildCode writes the code from an
 * OleFormat. parseCode reads raw code text and fromField reads a field node, and both decode
 * switches with the same tables. formatType 0 counts as unset: it is the default and is not
 * written out.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import java.util.Collection;
import java.util.Iterator;

/**
 A linked piece of information embedded in the field code.
 */
final class LinkFieldSpec {
    static String buildCode(OleFormat format) throws Exception {
        StringBuilder builder;
        NodeUtils.appendFormat(builder = new StringBuilder(), " LINK {0} {1} {2} ", new Object[]{format.getProgId(), StyleUtils.quoteIfNecessary(format.getSourceFullName()), StyleUtils.quoteIfNecessary(format.getSourceItem())});
        if (format.getAutoUpdate())
            NodeUtils.appendFormat(builder, "{0} ", new Object[]{"\\a"});
        // The \f switch is written only for a nonzero format type, matching the 0 that the readers
        // leave when \f is absent or not a number.
        if (format.getFormatType() != 0)
            NodeUtils.appendFormat(builder, "{0} {1} ", new Object[]{"\\f", Integer.valueOf(format.getFormatType())});

        // Appends the switch name added for the link type in switchMap, for example 2 gives "\h",
        // and "\p" for a value with no entry.
        NodeUtils.append(builder, formatSwitchValue(format.getLinkType()));
        return builder.toString();
    }

    static LinkFieldSpec parseCode(String fieldCode) {
        LinkFieldSpec linkField = new LinkFieldSpec();

        FieldCodeInfo parser = new FieldCodeInfo(fieldCode, new FieldLink());
        // The three positional arguments are program id, source file and source item, in the order
        // buildCode writes them.
        linkField.setProgId(parser.readValue(0, true, true));
        linkField.setSourceFullName(parser.readValue(1, true, true));
        linkField.setSourceItem(parser.readValue(2, true, true));
        linkField.autoUpdate = parser.isKnown("\\a");

        int num;
        // IntParser.tryParse signals failure with Integer.MIN_VALUE, in which case formatType
        // keeps its default of 0.
        if ((num = IntParser.tryParse(parser.getText("\\f", true))) != Integer.MIN_VALUE)
            linkField.formatType = num;

        linkField.formatSwitches = findFormatSwitch(parser.getSwitches());
        return linkField;
    }

    static LinkFieldSpec fromField(FieldParts fieldParts) throws Exception {
        fieldParts.getFieldType();
        // The field is rebuilt from the start, separator and end nodes, and the cast requires it
        // to be a LINK field.
        FieldLink fieldLink = (FieldLink) com.drarorel.tika.asp.words.NodeUtils.createField(fieldParts.getStart(), fieldParts.getSeparator(), fieldParts.getEnd());

        LinkFieldSpec linkField;
        (linkField = new LinkFieldSpec()).setProgId(fieldLink.getProgId());
        linkField.setSourceFullName(fieldLink.getSourceFullName());
        linkField.setSourceItem(fieldLink.getSourceItem());
        linkField.autoUpdate = fieldLink.getAutoUpdate();

        int num;
        if ((num = IntParser.tryParse(fieldLink.getFormatUpdateType())) != Integer.MIN_VALUE)
            linkField.formatType = num;

        linkField.formatSwitches = findFormatSwitch(fieldLink.getFieldCodeInfo().getSwitches());
        return linkField;
    }

    // The last recognised format switch wins.
    private static int findFormatSwitch(Collection<FieldEntry> fieldData) {
        int num;
        num = 0;
        Iterator<FieldEntry> iterator;
        iterator = fieldData.iterator();
        do {
            if (!iterator.hasNext()) {
                return num;
            }
            FieldEntry fieldEntry;
            fieldEntry = iterator.next();
            // Names are lowercased first, so "\R" is treated as "\r" and maps to 3. A switch
            // counts only if its position in switchIndex is 0 to 5, and with no such switch the
            // result is 0.
            switch (switchIndex.indexOf(fieldEntry.getName().toLowerCase())) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    num = parseSwitchValue(fieldEntry.getName().toLowerCase());
                    break;
            }
        } while (true);
    }

    private static int parseSwitchValue(String switchName) {
        // Switches with no entry in switchMap give 0, the value of "\p".
        return switchMap.getValue(switchName, 0);
    }

    private static String formatSwitchValue(int switchValue) {
        return switchMap.getName(switchValue, "\\p");
    }

    final String getProgId() {
        return progId;
    }

    private void setProgId(String value) {
        progId = value == null ? "" : value;
    }

    final String getSourceFullName() {
        return sourceFullName;
    }

    private void setSourceFullName(String value) {
        sourceFullName = value == null ? "" : value;
    }

    final String getSourceItem() {
        return sourceItem;
    }

    private void setSourceItem(String value) {
        sourceItem = value == null ? "" : value;
    }

    final boolean getAutoUpdate() {
        return autoUpdate;
    }

    final int getFormatType() {
        return formatType;
    }

    final int getFormatSwitches() {
        return formatSwitches;
    }

    private String progId = "";
    private String sourceFullName = "";
    private String sourceItem = "";
    private boolean autoUpdate;
    private int formatType;
    private int formatSwitches;
    private static com.drarorel.tika.asp.words.internal.FontTable switchMap;

    static {
        (switchMap = new com.drarorel.tika.asp.words.internal.FontTable()).add("\\p", 0);
        switchMap.add("\\b", 1);
        switchMap.add("\\h", 2);
        switchMap.add("\\r", 3);
        switchMap.add("\\t", 4);
        switchMap.add("\\u", 5);
    }

    /**
     * The order here is alphabetical and differs from the values in switchMap. findFormatSwitch
     * uses it only for membership and takes the number from switchMap.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable switchIndex = new com.drarorel.tika.asp.words.internal.KeywordTable("\\b", "\\h", "\\p", "\\r", "\\t", "\\u");
}
