/*
 * Assembles a field as an ordered list of buildable parts and writes them into a document in one
 * pass. The constructor seeds the list with the field start, a sentinel, the field keyword,
 * another sentinel and the field end. Each argument or switch added later is inserted just before
 * the field end and followed by a sentinel. buildAndInsert moves a DocumentBuilder to the given
 * node, builds every part in list order, and then wraps the nodes exposed by the start and end
 * parts in a Field.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

public class FieldBuilder implements BlockBuildable {
    private FieldStartBlock fieldStart;
    private FieldBlockBuilder fieldEnd;
    private ArrayList<BlockBuildable> parts;

    public FieldBuilder(int fieldType) {
        String fieldCode;

        // An unsupported type has no keyword, so construction fails here before any part exists,
        // and the message names the type through getFieldTypeName.
        if ((fieldCode = FieldTypes.getFieldKeyword(fieldType)) == null) {
            throw new IllegalArgumentException(com.drarorel.tika.asp.words.internal.MessageFormatter.format("Field type '{0}' is not supported.",
                    FieldTypes.getFieldTypeName(fieldType)));
        }

        this.fieldStart = new FieldStartBlock(fieldType);
        this.fieldEnd = new FieldBlockBuilder(fieldType);
        parts = new ArrayList<>();
        // The order of these five parts is fixed: insertBeforeEnd assumes fieldEnd stays the last
        // element, so nothing may be appended after it.
        com.drarorel.tika.asp.words.internal.NodeUtils.add(parts, fieldStart);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(parts, ControlCharSentinel.sentinel);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(parts, new TextItem(fieldCode));
        com.drarorel.tika.asp.words.internal.NodeUtils.add(parts, ControlCharSentinel.sentinel);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(parts, fieldEnd);
    }

    public FieldBuilder addArgument(String argument) {
        String asString;
        // The raw string is quoted when the field code parser needs it (StyleUtils.quoteIfNecessary) before it becomes a text part.
        asString = StyleUtils.quoteIfNecessary(argument);
        addArgumentNode(new TextItem(asString));
        return this;
    }

    public FieldBuilder addArgument(int argument) {
        return addArgument(com.drarorel.tika.asp.words.internal.IntParser.intToString(argument));
    }

    public FieldBuilder addArgument(double argument) {
        return addArgument(com.drarorel.tika.asp.words.internal.IntParser.doubleToString(argument));
    }

    /**
     * A nested builder goes in as an unquoted part, and its own parts are emitted when this
     * builder's loop reaches it.
     */
    public FieldBuilder addArgument(FieldBuilder argument) {
        addArgumentNode(argument);
        return this;
    }

    public FieldBuilder addArgument(FieldArgumentBuilder argument) {
        addQuotedNode(argument);
        return this;
    }

    public FieldBuilder addSwitch(String switchName) {
        return addSwitch(switchName, null);
    }

    public FieldBuilder addSwitch(String switchName, String switchArgument) {
        String formattedSwitchName;
        // For example "b" becomes "\b", while "\b" is kept as is.
        formattedSwitchName = com.drarorel.tika.asp.words.internal.StringUtil2.startsWith(switchName, "\\")
                ? switchName
                : "\\" + switchName;

        addArgumentNode(new TextItem(formattedSwitchName));
        // addSwitch(name) passes null here, and only a value that isNotEmpty accepts is added,
        // through the quoting path of addArgument.
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(switchArgument)) {
            addArgument(switchArgument);
        }

        return this;
    }

    public FieldBuilder addSwitch(String switchName, int switchArgument) {
        return addSwitch(switchName, com.drarorel.tika.asp.words.internal.IntParser.intToString(switchArgument));
    }

    public FieldBuilder addSwitch(String switchName, double switchArgument) {
        return addSwitch(switchName, com.drarorel.tika.asp.words.internal.IntParser.doubleToString(switchArgument));
    }

    public Field buildAndInsert(Inline refNode) throws Exception {
        return buildInto(refNode);
    }

    public Field buildAndInsert(Paragraph refNode) throws Exception {
        return buildInto(refNode);
    }

    private Field buildInto(Node node) throws Exception {
        DocumentBuilder builder;

        builder = new DocumentBuilder(node.getMainDocument());
        builder.moveTo(node);
        buildBlock(builder);

        // The Field is read from fieldStart and fieldEnd only after buildBlock has run on them.
        return NodeUtils.createField(fieldStart.getStart(), fieldEnd.getSeparator(), fieldEnd.getEnd());
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void buildBlock(DocumentBuilder documentBuilder) throws Exception {
        BlockBuildable partCopy;

        for (BlockBuildable part : parts) {
            partCopy = part;
            partCopy.buildBlock(documentBuilder);
        }
    }

    // Keeps the field end as the last part.
    private void insertBeforeEnd(BlockBuildable item) {
        // With only the five constructor parts, size is 5, so the item goes to index 4 and pushes
        // fieldEnd to index 5.
        parts.add(parts.size() - 1, item);
    }

    private void addArgumentNode(BlockBuildable item) {
        insertBeforeEnd(item);
        insertBeforeEnd(ControlCharSentinel.sentinel);
    }

    private void addQuotedNode(BlockBuildable item) {
        insertBeforeEnd(DoubleQuoteDelimiter.quoteDelimiter);
        insertBeforeEnd(item);
        insertBeforeEnd(DoubleQuoteDelimiter.quoteDelimiter);
        insertBeforeEnd(ControlCharSentinel.sentinel);
    }
}
