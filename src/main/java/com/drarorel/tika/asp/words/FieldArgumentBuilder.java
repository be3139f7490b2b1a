package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Collects the arguments of a field being built.
 * */
public class FieldArgumentBuilder implements BlockBuildable {
    /**
     * Initializes the class instance.
     * */
    public FieldArgumentBuilder() {
    }

    /**
     * Adds the specified text to the arguments of the field being built.
     */
    public FieldArgumentBuilder addText(String text) {
        com.drarorel.tika.asp.words.internal.NodeUtils.add(items, new TextItem(text));
        return this;
    }

    /**
     * Adds a single Inline node to the arguments of the field being built.
     */
    public FieldArgumentBuilder addNode(Inline node) {
        com.drarorel.tika.asp.words.internal.NodeUtils.add(items, new NodeItem(node));
        return this;
    }

    /**
     * Adds the nested field to this field arguments.
     */
    public FieldArgumentBuilder addField(FieldBuilder fieldBuilder) {
        com.drarorel.tika.asp.words.internal.NodeUtils.add(items, fieldBuilder);
        return this;
    }

    @Override @ReservedForInternalUse @Deprecated
    public void buildBlock(DocumentBuilder documentBuilder) throws Exception {
        // Each item writes itself at the builder's current position. Text, single nodes and nested
        // fields therefore appear in the order they were added.
        for (BlockBuildable item: items)
            item.buildBlock(documentBuilder);
    }

    /**
     * Nested FieldBuilder objects are stored as they are, without wrapping.
     */
    private ArrayList<BlockBuildable> items = new ArrayList<>();
}
