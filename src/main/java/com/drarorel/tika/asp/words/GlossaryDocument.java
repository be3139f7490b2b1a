/*
 * A document node that accepts only BuildingBlock children and can be attached to a Document
 * through attachTo, from which it borrows custom properties. It has no theme and keeps no revision
 * state, so its save hooks do nothing and isSaveReady is false. Visitors get glossary-specific
 * start and end calls, and lookups scan the children in order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.Iterator;

public class GlossaryDocument extends DocumentBase<BuildingBlock>
{
    @Override
    public int getNodeType()
    {
        return NodeType.GLOSSARY_DOCUMENT;
    }

    @Override
    final FontResolver getCustomProperties()
    {
        // Stays null until attachTo has supplied an owning Document.
        if (mDocument == null)
            return null;
        return mDocument.getCustomProperties();
    }

    @Override
    final Theme getThemeOrNull()
    {
        return null;
    }

    /**
     * A glossary keeps no revision-tracking state of its own, so there is nothing to suspend.
     */
    @Override
    final void prepareForSave()
    {
    }

    @Override
    final void cleanupAfterSave()
    {
    }

    /**
     * A glossary never tracks revisions.
     */
    @Override
    final boolean isSaveReady()
    {
        return false;
    }

    public BuildingBlockCollection getBuildingBlocks()
    {
        // Created on first request and then reused, so every call returns the same collection.
        if (mBuildingBlocks == null)
            mBuildingBlocks = new BuildingBlockCollection(this);

        return mBuildingBlocks;
    }

    public BuildingBlock getFirstBuildingBlock()
    {
        return (BuildingBlock)getChild(NodeType.BUILDING_BLOCK, 0, false);
    }

    public BuildingBlock getLastBuildingBlock()
    {
        return (BuildingBlock)getChild(NodeType.BUILDING_BLOCK, -1, false);
    }

    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception
    {
        return acceptCore(visitor);
    }

    @Override
    final int visitStart(DocumentVisitor visitor) throws Exception
    {
        return visitor.visitGlossaryDocumentStart(this);
    }

    @Override
    final int visitEnd(DocumentVisitor visitor) throws Exception
    {
        return visitor.visitGlossaryDocumentEnd(this);
    }

    @Override
    final boolean isValidChild(Node child)
    {
        if (child.getNodeType() == NodeType.BUILDING_BLOCK)
            return true;
        return false;
    }

    @Override
    final Node deepCloneWith(boolean isCloneChildren, NodePairListener options)
    {
        GlossaryDocument dstGlossaryDoc = (GlossaryDocument)super.deepCloneWith(isCloneChildren, options);
        // The clone drops the cached collection, so a later getBuildingBlocks builds a new one
        // owned by the clone. It also drops the Document link, so the clone stays unattached until
        // attachTo is called.
        dstGlossaryDoc.mBuildingBlocks = null;
        dstGlossaryDoc.mDocument = null;
        return dstGlossaryDoc;
    }

    /**
     * Returns the first child whose gallery is equal and whose name matches through
     * MessageFormatter.areEqual. A null category matches any category; otherwise the category must
     * match too. Returns null when no child fits, as in an empty glossary.
     */
    public BuildingBlock getBuildingBlock(int gallery, String category, String name)
    {
        Iterator iter = iterator();
        do
        {
            if (!iter.hasNext())
                break;
            BuildingBlock block = (BuildingBlock)iter.next();
            if (block.getGallery() != gallery)
                continue;
            if (category != null && !MessageFormatter.areEqual(block.getCategory(), category))
                continue;
            if (MessageFormatter.areEqual(block.getName(), name))
                return block;
        } while (true);
        return null;
    }

    final Document getDocument2()
    {
        return mDocument;
    }

    final void attachTo(Document value)
    {
        mDocument = value;
    }

    private BuildingBlockCollection mBuildingBlocks;
    private Document mDocument;
}
