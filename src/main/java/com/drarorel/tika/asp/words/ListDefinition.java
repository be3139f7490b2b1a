package com.drarorel.tika.asp.words;

/**
 * The definition of a list: its levels, its type and template code, and the style it defines or
 * refers to. Lists (List) point at a definition by its id.
 */
class ListDefinition implements Cloneable
{
    ListDefinition(DocumentBase document)
    {
        this.document = document;
    }

    ListDefinition(DocumentBase document, int listId, int listType, int templateCode)
    {
        this.document = document;
        this.listId = listId;
        this.listType = listType;
        this.templateCode = templateCode;
        this.levels = new ListLevelCollection(document, listType);
    }

    private DocumentBase document;
    private int listId;
    private int listType;
    private int templateCode;
    private ListLevelCollection levels = new ListLevelCollection();
}
