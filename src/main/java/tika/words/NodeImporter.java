/*
 * Copies nodes from a source document into a target document and rewrites the copied formatting,
 * list, bookmark, shape, tag and custom XML references so they resolve in the target. Each import
 * clones the source tree node by node in importNodeTree, appending children before the parent's
 * own properties are adjusted in copyNodeProperties. During that walk, shapes are collected into
 * three maps keyed by id and by offset. finishImport then renumbers and relinks those shapes once
 * the whole tree exists. A StyleDiffer passed to every helper holds the source and target
 * documents, style and list collections, compare level, the current node, and several change maps
 * shared across calls.
 */
package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.ChangeSet;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MessageFormatter;
import tika.words.internal.SparseArray;
import tika.words.internal.StringUtil;
import tika.words.internal.UniqueSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NodeImporter {

    /**
     * Builds the StyleDiffer from the two documents and the format mode, then delegates to the
     * package constructor.
     */
    public NodeImporter( DocumentBase srcDoc,  DocumentBase dstDoc, int importFormatMode)
    {
        this(srcDoc, dstDoc, new StyleDiffer(srcDoc, dstDoc, importFormatMode));
    }
    
    public NodeImporter( DocumentBase srcDoc,  DocumentBase dstDoc, int importFormatMode,  ImportFormatOptions importFormatOptions)
    {
        this(srcDoc, dstDoc,  new StyleDiffer(srcDoc, dstDoc, importFormatMode, importFormatOptions));
    }

    /**
     * Rejects null documents, stores the context, copies the theme, merges the source font table
     * into the target and creates the direct-formatting copier. The context is stored before
     * copyDocumentSettings because that method reads both documents from it.
     */
    NodeImporter( DocumentBase srcDoc,  DocumentBase dstDoc,  StyleDiffer context)
    {
        if (srcDoc == null)
            throw new NullPointerException("srcDoc");
        if (dstDoc == null)
            throw new NullPointerException("dstDoc");
        this.context = context;
        copyDocumentSettings();
        dstDoc.getFontInfos().mergeFonts(srcDoc.getFontInfos());
        this.paragraphCopier = new StyleResolver3(this.context);
    }

    /**
     * 返回从另一个文档导入的节点的副本。
     */
    public Node importNode( Node srcNode, boolean isImportChildren)
    {
        // A null listener is passed, so no callback is attached to the cloning.
        return importNodeCore(srcNode, isImportChildren, null);
    }

    /**
     * Runs one complete import: records the root as the current node, decides whether direct
     * formatting is copied, clones the tree, then relinks shapes and drops duplicate bookmark
     * pairs. Every exception, checked or not, is rethrown wrapped in a RuntimeException.
     */
    final Node importNodeCore( Node node, boolean isImportChildren,
    		NodeListener listener)
    {
        try
        {
            context.setCurrentNode(node);
            // Direct formatting is copied only at compare level 1 and only when
            // hasConflictingStyles returns false, which happens when some style used under the
            // node differs between the documents.
            copyDirectFormatting = context.getCompareLevel() == 1 && !hasConflictingStyles(node);
            Node node1 = importNodeTree(node, isImportChildren, listener);
            // Shape renumbering has to wait until the whole tree is cloned, because links can
            // point at shapes later in the tree.
            finishImport();
            clearBookmarkPairs();
            return node1;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Moves every collected shape id into a fresh block above the target's next unique id, and
     * shifts the line-colour value of each shape by the same offset. The target's counter is then
     * set past the largest id used. With an offset of 1024, shape ids 3 and 5 become 1027 and
     * 1029. A line-colour value of 5 becomes 1029, and the counter becomes 1030.
     */
    private void remapShapeIds()
    {
        // With no collected shapes the target counter is left untouched.
        if (shapesById.getCount() == 0)
            return;

        DocumentBase base;
        int uniqueId;
        int offset;
        int i = offset = DocumentBase.roundUpToBlock(uniqueId = (base = context.getTargetDocument()).nextUniqueId());
        for (ShapeBase shape : shapesById.getValues())
        {
            ShapeBase shape1;
            (shape1 = shape).setId(shape1.getId() + offset);
            i = Math.max(i, shape1.getId());
            // A non-zero line-colour value is treated as a key into shapesById. If it names no
            // collected shape it is cleared to 0 rather than left pointing outside the imported
            // set.
            if (shape1.getLineColor() != 0)
                if (shapesById.get(shape1.getLineColor()) == null)
                {
                    shape1.setLineColor(0);
                } else
                {
                    shape1.setLineColor(shape1.getLineColor() + offset);
                    i = Math.max(i, shape1.getLineColor());
                }
        }

        // Pre-incremented so the stored counter is one past the highest id assigned.
        context.getTargetDocument().setUniqueIdCounter(++i);
    }

    /**
     * Gives each head shape in shapesByGroup a fresh value for attribute 4124 and chains the
     * members of the matching group in groupedShapes. The head's left offset is the key for that
     * lookup. Groups that no head claims are then reset.
     */
    private void updateShapeLinks()
    {
        for (ShapeBase shape : shapesByGroup.getValues())
        {
            ShapeBase shape1;
            PropertySource props = (shape1 = shape).getShapeAttrs();
            
            DocumentBase doc = context.getTargetDocument();
            // A group is found only when some member's top offset equals this head's left offset.
            SparseArray group = groupedShapes.get(shape1.getLeftOffset());
 
            int uniqueAlias = doc.nextUniqueIdAlias();
            
            // With a group, the alias is passed through ensureUniqueId together with the member
            // count. Without a group, the plain alias is used.
            props.set(4124, group != null ? doc.ensureUniqueId(uniqueAlias, group.getCount()) : uniqueAlias);
            // The old left offset is saved here because the next steps may overwrite it. It is
            // still needed later to remove the group entry.
            int leftOffset = shape1.getLeftOffset();
            // A head with no members loses its left offset and its attribute 138.
            if (group == null && props.get(138)!=null )
            {
                shape1.setLeftOffset(0);
                props.set(138, 0);
            }
            // A linked head gets a new left offset from the revision id sequence. linkGroupMembers
            // copies that value into each member's top offset.
            if (shape1.getLeftOffset() > 0 && group != null)
                shape1.setLeftOffset(doc.nextRevisionId());
            if (group != null)
            {
                linkGroupMembers(shape1, group);
                // Removing the claimed group keeps the reset loop below from clearing links that
                // were just built.
                if (leftOffset > 0)
                    groupedShapes.remove(leftOffset);
            }
        }

        // Any group left here had no head shape in this import, so its members are detached.
        for (  SparseArray group : groupedShapes.getValues())
            resetGroupMembers(group);

    }

    /**
     * Clears the top offset, depth index and attribute 138 on every member and gives each one a
     * new unique id in attribute 4124.
     */
    private void resetGroupMembers( SparseArray<ShapeBase> group)
    {
        for (int i = 0; i < group.getCount(); i++)
        {
             ShapeBase shape;
            (shape = group.getValueAt(i)).setTopOffset(0);
            shape.setDepthIndex(0);
            shape.getShapeAttrs().set(138, 0);
            shape.getShapeAttrs().set(4124, context.getTargetDocument().nextUniqueId());
        }
    }

    /**
     * Chains the members in stored order. The head's attribute 138 and the first member's
     * attribute 4124 share one fresh id. Member i's attribute 138 then equals member i+1's
     * attribute 4124, and the last member gets no attribute 138.
     */
    private void linkGroupMembers(ShapeBase shape, SparseArray<ShapeBase> group)
    {
        int count = group.getCount();
        int topOffset = shape.getLeftOffset();
        int uniqueId = context.getTargetDocument().nextUniqueId();
        shape.getShapeAttrs().set(138, Integer.valueOf(uniqueId));
        for (int i = 0; i < count; i++)
        {
            ShapeBase member;
            // Member i is expected at depth i+1. With depths 1, 2 and 4, the third member has 4 >
            // 3, so its depth and the head's attribute 138 are cleared and the top offset drops to
            // 0.
            if ((member = group.getValueAt(i)).getDepthIndex() > i + 1)
            {
                topOffset = 0;
                member.setDepthIndex( 0);
                shape.getShapeAttrs().set(138, 0);
            }
            member.setTopOffset(topOffset);
            member.getShapeAttrs().set(4124, uniqueId);
            if (i < count - 1)
            {
                // Once the top offset is 0, each following link id is 0, so the rest of the chain
                // is written as unlinked.
                uniqueId = topOffset > 0 ? context.getTargetDocument().nextUniqueId() : 0;
                member.getShapeAttrs().set(138, uniqueId);
            }
        }
    }

    /**
     * Removes each collected _GoBack start and its end from the tree, but only when the two lists
     * have the same length so that they pair up by position. The lists are cleared in either case.
     */
    private void clearBookmarkPairs()
    {
        if (bookmarkStarts.size() == bookmarkEnds.size())
        {
            for (int i = 0; i < bookmarkStarts.size(); i++)
            {
                 BookmarkStart start = bookmarkStarts.get(i);
                 BookmarkEnd end = bookmarkEnds.get(i);
                start.remove();
                end.remove();
            }

        }
        bookmarkStarts.clear();
        bookmarkEnds.clear();
    }

    /**
     * Clones the node shallowly and moves the clone into the target document. When asked, the
     * children are imported recursively. The node's own properties are fixed after its children,
     * so the walk visits descendants first.
     */
    private Node importNodeTree( Node node, boolean isImportChildren,
    		 NodeListener listener)
            throws Exception
    {
        if (node == null)
            throw new NullPointerException("srcNode");
        Node node1;
        (node1 = node.cloneInternal(false, listener)).setDocumentFrom(context.getTargetDocument());
        // Only composite nodes have children to copy. For any other node, isImportChildren has no
        // effect.
        if (isImportChildren && node.isComposite())
            copyChildren((CompositeNode)node, (CompositeNode)node1, listener);
        copyNodeProperties(node, node1);
        node1.getDocument();
        context.getTargetDocument();
        node1.getParentNode();
        return node1;
    }

    /**
     * Imports the children of srcContainer into dstContainer, with the same per-import setup and
     * cleanup as importNodeCore. Checked exceptions are not wrapped here.
     */
    final void importNodeChildren( CompositeNode srcContainer, CompositeNode dstContainer)
            throws Exception
    {
        context.setCurrentNode(srcContainer);
        copyDirectFormatting = context.getCompareLevel() == 1 && !hasConflictingStyles(srcContainer);
        copyChildren(srcContainer, dstContainer, null);
        finishImport();
        clearBookmarkPairs();
    }

     /**
      * Maps the list id in attribute 1120 into the target and, for cross-document copies, merges
      * the level-0 paragraph properties of both lists into dstProps. A list id of 0 means no list,
      * and nothing is done. Within one document the id is kept. Otherwise the target list
      * collection imports the list and returns the id to store.
      */
     static void copyListFormat( FrameProperties srcProps,  FrameProperties dstProps,  StyleDiffer styleDiffer)
    {
        int listId;
        if ((listId = srcProps.getListId( )) == 0) return;
        boolean sameDoc = styleDiffer.getTargetDocument() == styleDiffer.getSourceDocument();
        dstProps.set(1120, sameDoc ? listId : styleDiffer.getTargetLists().importList(styleDiffer, listId));
        List listByListId;
        if ((listByListId = styleDiffer.getSourceLists().getListByListId(listId)) == null)
            return;
        // The level merge is skipped when the source list's definition id is already in the
        // paragraph change map.
        if (!sameDoc && !styleDiffer.getParagraphChanges().containsKey(listByListId.getDefinitionId()))
        {
	            ListCollection collection = styleDiffer.getTargetLists();
	            FrameProperties dstProps2 = dstProps;
	            ListCollection collection1 = collection;
	            ListLevel level = collection.getListLevel(dstProps2, 0);
	            ListCollection collection2 = styleDiffer.getSourceLists();
	            FrameProperties srcProps2 = srcProps;
	            ListCollection collection3 = collection2;
	            ListLevel level1 = collection2.getListLevel(srcProps2, 0);
	            // Source level-0 properties are cloned, target level-0 properties are merged into
	            // the clone, and the result is applied to dstProps through a filter built from
	            // both sets.
	            PropertyOverrideFilter filter = new PropertyOverrideFilter(level1.getParagraphProps(), level.getParagraphProps());
	            FrameProperties props;
	            FrameProperties props1;
	            (props1 = (FrameProperties)(props = level1.getParagraphProps()).deepCloneProps( )).mergeWith(level.getParagraphProps());
	            props1.applyTo(dstProps, filter);
        }
      
    }

    /**
     * Renumbering must run before linking: updateShapeLinks draws ids from the counter that
     * remapShapeIds just advanced. The maps are cleared so that the next import starts empty.
     */
    private void finishImport()
    {
        remapShapeIds();
        updateShapeLinks();
        shapesById.clear();
        shapesByGroup.clear();
        groupedShapes.clear();
    }

    /**
     * Appends an imported copy of each source child to dstContainer in sibling order. Both
     * containers must be non-null and must belong to the context's source and target documents.
     */
    private void copyChildren(CompositeNode srcContainer, CompositeNode dstContainer, NodeListener listener)
            throws Exception
    {
        if (srcContainer == null)
            throw new NullPointerException("srcContainer");
        if (srcContainer.getDocument() != context.getSourceDocument())
            throw new IllegalArgumentException("srcContainer should belong to the source document.");
        if (dstContainer == null)
            throw new NullPointerException("dstContainer");
        if (dstContainer.getDocument() != context.getTargetDocument())
            throw new IllegalArgumentException("dstContainer should belong to the destination document.");
        for (Node firstChild = srcContainer.getFirstChild(); firstChild != null; firstChild = firstChild.getNextSibling())
            dstContainer.appendChild(importNodeTree(firstChild, true, listener));

    }

    /**
     * Chooses the property fix-up by node type, checking the types in the order listed. Any
     * IdentifiedNode3 also has its ids remapped, even when an earlier branch has already run.
     */
    private void copyNodeProperties(Node node, Node node1) throws Exception {
        if (node instanceof ShapeBase)
            copyShape(node, node1);
        else
        if (node instanceof MarkerNode)
            copyRunProperties((MarkerNode)node, (MarkerNode)node1);
        else
        if (node instanceof Paragraph)
            copyParagraphProperties((Paragraph)node, (Paragraph)node1);
        else
        if (node instanceof Row)
            adjustRow(node1);
        else
        if (node instanceof Cell)
            adjustCell(node1);
        else
        if (node instanceof StructuredDocumentTag)
            copySdt((StructuredDocumentTag)node, (StructuredDocumentTag)node1);
        else
        if ((node instanceof StructuredDocumentTagRangeStart)
	        	|| (node instanceof StructuredDocumentTagRangeEnd))
            copyRangeMarker(node, node1);
        else
        if (node instanceof BookmarkStart)
            copyBookmarkStart((BookmarkStart)node, (BookmarkStart)node1);
        else
        if (node instanceof BookmarkEnd)
            copyBookmarkEnd((BookmarkEnd)node, (BookmarkEnd)node1);
        if ((node instanceof IdentifiedNode3))
            remapIds((IdentifiedNode3)node, (IdentifiedNode3)node1);
    }

    /**
     * Shapes with markup language 0 get their text-box link and theme handled. For other shapes, a
     * Shape is recorded under its id for renumbering, and only the first shape with a given id is
     * kept.
     */
    private void copyShape( Node srcNode,  Node dstNode)
    {
        if (((ShapeBase)srcNode).getMarkupLanguage() == 0)
        {
            copyShapeFormat((ShapeBase)srcNode, (ShapeBase)dstNode);
        } else
        {
            if (srcNode instanceof Shape)
            {
                int id = ((Shape)dstNode).getId();
                if (shapesById.get(id) == null)
                    shapesById.add(id, (ShapeBase)dstNode);
            }
        }
    }

    /**
     * At compare level 1 the cell is normalized. At any other level its properties are updated.
     */
    private void adjustCell( Node cell)
    {
        if (context.getCompareLevel() == 1)
            NodeUtils.normalizeCell((Cell)cell);
        else
            PropertyUpdater.updateCell((Cell)cell);
    }

    /**
     * Replaces the row's style index in attribute 4005 with the index of the same style imported
     * into the target. The row is then normalized or updated according to the compare level.
     */
    private void adjustRow(Node node)
    {

        Row row = (Row)node;
         Style style = resolveRowStyle(row);
         row.getRowProps( ).setAttr(4005, style.getStyleIndex());
        if (context.getCompareLevel() == 1)
            NodeUtils.normalizeRow((Row)node);
        else
            PropertyUpdater.updateRow((Row)node);
    }

    /**
     * When the source's text-box link kind is 9 or 8 and the copy already has a child shape, the
     * link target is cleared. The branch taken next depends on the copy's link kind.
     */
    private void copyShapeFormat(ShapeBase srcShape, ShapeBase dstShape)
    {
        int j;
        if (((j = srcShape.getTextBoxLink( ).getKind()) == 9 || j == 8) && dstShape.getFirstChildShape() != null)
        {
            dstShape.getRunAttrs( ).getLinkInfo().setTarget(null);
        }
        j=dstShape.getTextBoxLink( ).getKind();
        switch (j)
        {
            case 6:
            case 13:
                 DocumentShape docShape = (DocumentShape)dstShape.getTextBoxLink( );

                // At compare level 1, kinds 6 and 13 receive a clone of the source document's
                // theme data if they have none of their own.
                if (context.getCompareLevel() == 1 && docShape.getTheme() == null )
                    if (srcShape.getDocument().getThemeData( )!= null)
                        docShape.setTheme(srcShape.getDocument().getThemeData( ).cloneShapeTheme());
                break;
            // Kind 8 links take part in the grouped-shape renumbering done in finishImport.
            case 8:
                registerShape(dstShape);
                break;
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            default:
                break;

        }
    }

    /**
     * A positive top offset marks a group member. A positive left offset marks a group head. One
     * shape can be both.
     */
    private void registerShape(ShapeBase shape)
    {
        if (shape.getTopOffset( )> 0)
            registerGroupedShape(shape);
        if (shape.getLeftOffset( )> 0)
            shapesByGroup.add(shape.getLeftOffset( ), shape);
    }

    /**
     * Groups members by top offset, and within a group stores each member at its depth index. A
     * later shape with the same depth index replaces the earlier one.
     */
    private void registerGroupedShape(ShapeBase shape)
    {
        int topOffset = shape.getTopOffset( );
        if (!groupedShapes.containsKey(topOffset))
            groupedShapes.set(topOffset, new  SparseArray<>());
        groupedShapes.get(topOffset).set(shape.getDepthIndex( ), shape);
    }

    /**
     * Imports the run style at key 50 in the current properties and, when present, in the original
     * attributes. The direct formatting of the run is copied last.
     */
    private void copyRunProperties( MarkerNode src,  MarkerNode dst)
    {
        PropertyCollection2 srcRunPr = src.getRunPr_IInline( );
        PropertyCollection2 dstRunPr = dst.getRunPr_IInline( );
        copyStyleProperty(srcRunPr, dstRunPr, 50);
        if (src.getRunPr_IInline( ).hasAttributes())
            copyStyleProperty(srcRunPr.getAttrCollection().getOriginalAttrs( ), dstRunPr.getAttrCollection().getOriginalAttrs( ), 50);
        if (copyDirectFormatting && isRunInCopyableParagraph(src))
            paragraphCopier.copyRun(src, dst);
    }

    /**
     * Imports paragraph and paragraph-mark styles into the target, remaps list references, and for
     * suitable paragraphs copies direct formatting.
     */
    private void copyParagraphProperties( Paragraph p,  Paragraph dstParagraph)
    {
        // The merge list id is recorded only while the context has no run changes.
        if (p.isListItem( )&& context.getRunChanges( ).getCount( )== 0)
            context.setSourceNumber(getMergeListId(p));
        
        boolean hasNumbering;
       
        // When the paragraph has attributes and a non-zero style index, the built-in styles at
        // positions 0 and 1 are added to the target first.
        if ((hasNumbering = p.getParagraphProps( ).hasAttributes( )&& p.getParagraphProps( ).getStyleIndex( )!= 0))
            ensureBuiltInStyles(p);
        
        FrameProperties srcProps = p.getParagraphProps();
        FrameProperties dstProps = dstParagraph.getParagraphProps();
        // Key 1000 holds the paragraph style. The same two steps are repeated below on the
        // original attributes.
        copyStyleProperty(srcProps, dstProps, 1000);
        copyListProperties(srcProps, dstProps);
        if (srcProps.hasAttributes())
        {
             WordAttrCollection collection;
            WordAttrCollection collection1 = collection = srcProps.getAttrCollection( ).getOriginalAttrs();
             WordAttrCollection collection2 = dstProps.getAttrCollection( ).getOriginalAttrs();
            copyStyleProperty(collection, collection2, 1000);
            copyListProperties((FrameProperties)collection1, (FrameProperties)collection2);
        }
         PropertyCollection2 srcRunPr = p.getParagraphMarkRunProps( );
         PropertyCollection2 dstRunPr =  dstParagraph.getParagraphMarkRunProps( );
        copyStyleProperty(srcRunPr, dstRunPr, 50);
        if (srcRunPr.hasAttributes())
            copyStyleProperty(srcRunPr.getAttrCollection( ).getOriginalAttrs( ), dstRunPr.getAttrCollection().getOriginalAttrs(), 50);
        // At compare level 0 the paragraph-mark run properties inherit from the run properties of
        // the style at position 0.
        if (context.getCompareLevel() == 0)
        {
            Paragraph sourcePara =p;
            
            Style style = p.getStyleAt(0);
            dstRunPr.inheritFrom(style.getRunProps());
        }
        if (copyDirectFormatting && isParagraphCopyable(p))
            paragraphCopier.copyParagraph(p, dstParagraph);
    }

    /**
     * Keeps the tag's id when it moves between documents and records the source-to-copy id pair
     * unless one is already stored. It then imports the run styles, placeholder building block and
     * custom XML parts.
     */
    private void copySdt( StructuredDocumentTag node,  StructuredDocumentTag dstTag)
            throws Exception
    {
        if (node.getDocument() != dstTag.getDocument())
            dstTag.setId(node.getId());
        if (!context.getListChanges().containsKey(node.getId()))
            context.getListChanges().put(node.getId(), dstTag.getId());
        if (node.getRunAttributes( ).getCount( )!= 0)
            copyStyleProperty(node.getRunAttributes(), dstTag.getRunAttributes(), 50);
        if (node.getEndCharacterAttributes( ).getCount( )!= 0)
            copyStyleProperty(node.getEndCharacterAttributes(), dstTag.getEndCharacterAttributes(), 50);
        importBuildingBlock(dstTag, dstTag.getPlaceholder());
        copyCustomXmlParts(dstTag);
    }

    private void copyRangeMarker(  Node node,  Node node1)
    {
        // Node type 29 is the range start. The start gets a deep clone of its tag and takes that
        // tag's id, and the mapping is recorded so that a later range end can look it up.
        if (node.getNodeType() == 29)
        {
             StructuredDocumentTagRangeStart start = (StructuredDocumentTagRangeStart)node;
             StructuredDocumentTagRangeStart start1;
            (start1 = (StructuredDocumentTagRangeStart)node1).setStructuredDocumentTag((StructuredDocumentTag)start.getStructuredDocumentTag().deepClone(false));
            start1.setId(start1.getStructuredDocumentTag().getId());

            context.getListChanges().put(
            		start.getId(), 
            		start1.getId());
            
            copyCustomXmlParts(start1.getStructuredDocumentTag());
        } else
        {
             StructuredDocumentTagRangeEnd end = (StructuredDocumentTagRangeEnd)node;
             StructuredDocumentTagRangeEnd end1 = (StructuredDocumentTagRangeEnd)node1;
            // The end takes the id mapped from its start, or keeps its own id when no start was
            // mapped first.
            end1.setIdInternal(context.getListChanges().containsKey(end.getId()) ? context.getListChanges().get(end.getId()) : end.getId());
        }
    }

    /**
     * Copies the placeholder building block into the glossary of the tag's document, creating the
     * glossary if needed. The tag is registered as having a placeholder even when the copy is
     * skipped.
     */
    private static void importBuildingBlock( StructuredDocumentTag shape,  BuildingBlock buildingBlock)
            throws Exception
    {
        if (buildingBlock != null)
        {
           
            GlossaryDocument glossaryDocument;
            if (canImportBlock(glossaryDocument = ensureGlossaryDocument(shape.getDocument()), buildingBlock))
                 glossaryDocument.appendChild(
                		 (BuildingBlock)glossaryDocument.importNode(buildingBlock, true));
            shape.registerPlaceholder(true);
        }
    }

    /**
     * Returns false when the block already belongs to this glossary. For type-2 blocks, it also
     * returns false when a block with an equal GUID key exists or when the name is a default
     * placeholder name.
     */
    private static boolean canImportBlock( GlossaryDocument dstGlossaryDoc,  BuildingBlock blockBuilding)
    {
        if (blockBuilding.getDocument() == dstGlossaryDoc)
            return false;
        if (blockBuilding.getType() == 2)
        {
            for (BuildingBlock block1 : dstGlossaryDoc.getBuildingBlocks())
            {
                if (BinaryAttrValue.areEqual(blockBuilding.getGuidKey(),  block1.getGuidKey()))
                    return false;
                
            }
            

            if (PlaceholderBlocks.isDefaultPlaceholderName(blockBuilding.getName()))
                return false;
        }
        return true;
    }

    /**
     * Does nothing when the tag has no XML mapping or when the target already holds the mapped
     * store item. Otherwise it deep-copies every source part whose id is not yet present, so a
     * single mapping can bring in several parts.
     */
    private void copyCustomXmlParts( StructuredDocumentTag node)
    {
        if (node.getXmlMapping().isEmpty())
            return;
         CustomXmlPartCollection customXmlParts;
        if (containsCustomXmlPart(customXmlParts = context.getTargetDocument().getMainDocumentUnwrapped().getCustomXmlParts(), node.getXmlMapping().getStoreItemId()))
            return;
        for (CustomXmlPart part : context.getSourceDocument().getMainDocumentUnwrapped().getCustomXmlParts())
            if (!containsCustomXmlPart(customXmlParts, part.getId()))
                customXmlParts.add(part.deepClone());

    }

    private static boolean containsCustomXmlPart( CustomXmlPartCollection parts,  String id)
    {
        for (CustomXmlPart part : parts)
        {
            if (MessageFormatter.stringsEqual(part.getId(), id)){
                return true;
            }
        }
        return false;
    }

    /**
     * Node type 31 is a glossary document and is returned as is. Any other node is cast to
     * Document, and an empty GlossaryDocument is attached if it has none.
     */
    private static GlossaryDocument ensureGlossaryDocument( DocumentBase srcDocument)
    {
         Document document;
        GlossaryDocument glossaryDocument;
        if ((glossaryDocument = srcDocument.getNodeType() == 31  ? (GlossaryDocument)srcDocument : (document = (Document)srcDocument).getGlossaryDocument()) == null)
        {
            (document = (Document)srcDocument).setGlossaryDocument(new GlossaryDocument());
            glossaryDocument = document.getGlossaryDocument();
        }
        return glossaryDocument;
    }

    /**
     * Maps the source id through the section change set, so each source id gets one target id
     * across the whole import. A missing entry is filled from the target's bookmark index
     * sequence. A parent id of -1 is left unmapped.
     */
    private void remapIds(IdentifiedNode3 node, IdentifiedNode3 dstIdentifiedNode)
    {
        ChangeSet changes;
        int id;

        if (ChangeSet.isMissing(id = (changes = context.getSectionChanges()).get(node.getIdInternal())))
        {
            id = context.getTargetDocument().nextBookmarkIndex();
            changes.set(node.getIdInternal(), id);
        }
        dstIdentifiedNode.setIdInternal(id);

        if (node.getParentIdInternal() != -1)
            dstIdentifiedNode.setParentIdInternal(changes.get(node.getParentIdInternal()));
    }

    /**
     * Runs only when both documents are Document instances, and copies the source theme only into
     * a target that has no theme.
     */
    private void copyDocumentSettings()
    {
         Document srcDoc;
        
        if ((srcDoc = CollectionUtil.safeCast(context.getSourceDocument(), Document.class)) == null)
        {
            return;
        } else
        {
             Document dstdoc;
            dstdoc = CollectionUtil.safeCast(context.getTargetDocument(), Document.class);
            
            if (dstdoc == null)
                return;
            
            if (srcDoc.getThemeData( )!= null && dstdoc.getThemeData( )== null)
            	dstdoc.setTheme(srcDoc.getThemeData( ).cloneTheme());
        }
    }

    /**
     * Target bookmark names are loaded lazily and grow with each start seen. A start whose name is
     * already taken is renamed, and the rename is remembered so that the matching end gets the
     * same new name.
     */
    private void copyBookmarkStart( BookmarkStart start,  BookmarkStart dstStart)
    {
        String name = start.getName();
        if (getBookmarkNames().contains(name))
        {

            // _GoBack duplicates are collected for removal in clearBookmarkPairs.
            if ("_GoBack".equals(start.getName()))
                CollectionUtil.addItem(bookmarkStarts, dstStart);
            String s = makeUniqueBookmarkName(name);
            getBookmarkNames().add(s);
            renamedBookmarks.put(name, s);
            dstStart.setNameChecked(s);
        } else
        {
            getBookmarkNames().add(name);
        }
    }

    /**
     * Renames an end only if a start with that name was renamed earlier. The mapping is removed
     * once it is used, so it applies to one end.
     */
    private void copyBookmarkEnd( BookmarkEnd end,  BookmarkEnd dstEnd)
    {

        String s;
        
        if ((s = CollectionUtil.getValue(renamedBookmarks, end.getName()))!=null)
        {
            if ("_GoBack".equals(end.getName()))
               CollectionUtil.addItem(bookmarkEnds, dstEnd);
            dstEnd.setNameChecked(s);
            CollectionUtil.removeKey((Map)renamedBookmarks, (Object)end.getName());
        }
    }

    /**
     * Tries candidates built from the pattern {0}_{1} with counters 0, 1, 2 and so on. If name_0
     * is taken, the result is name_1. The loop stops only when a free name is found.
     */
    private String makeUniqueBookmarkName(  String name)
    {
        int i = 0;
        while (true)
        {
             String s1;
            if (!getBookmarkNames().contains(
            		s1 = MessageFormatter.format("{0}_{1}", name, Integer.valueOf(i))))
                return s1;
            i++;
        }
    }

    /**
     * Looks up the source style with the index from attribute 4005 (second argument 11) and
     * returns its imported counterpart in the target.
     */
    private Style resolveRowStyle( Row row)
    {
        int intValue = (Integer)row.getRowProps( ).getAttr( 4005);
         Style style = context.getSourceStyles().getByIstd(intValue, 11);
         Style style1;
        return  style1 = context.getTargetStyles().importStyleWith(context, style);
    }

    /**
     * Replaces the style index at key i in dst with the index of the matching target style. The
     * key is removed when the source style is missing or special, or when the imported style has
     * identifier 0.
     */
    private void copyStyleProperty(final  PropertyCollection src, final  PropertyCollection dst, final int i)
    {
        int intValue = (Integer)src.getAttr(i);

        Style style;
        if ((style = context.getSourceStyles().getByIndex(intValue, false))==null || StyleHelper.isSpecialStyle(style))
        {
            dst.remove(i);
            return;
        }else{
	        // Compare level 1 is switched to 0 only for the style import and restored afterwards.
	        int compareLevel = context.getCompareLevel();
	        if (context.getCompareLevel() == 1)
	            context.setCompareLevel(0);

	        Style style1;
	        if ((style1 = context.getTargetStyles().importStyleWith(context, style)).getStyleIdentifier() == 0)
	            dst.remove(i);
	        else
	            dst.setAttr(i, style1.getStyleIndex());
	        context.setCompareLevel(compareLevel);
        }
    }

    private void copyListProperties( FrameProperties src,  FrameProperties dst)
    {
        copyListFormat(src, dst, context);
    }

    /**
     * Only built-in styles that have no match in the target are added. Each one is added as a copy
     * of the target's own built-in style with the same identifier.
     */
    private void ensureBuiltInStyles( Paragraph paragraph)
    {
        ensureBuiltInStyle(paragraph.getStyleAt(0));
        ensureBuiltInStyle(paragraph.getStyleAt(1));
    }

    private void ensureBuiltInStyle( Style style)
    {
        if (!style.getBuiltIn())
            return;

        StyleCollection collection;
        Style style1;
        if ((style1 = (collection = context.getTargetStyles()).findExisting(style)) != null)
            return;
        else{
	        collection.addCopy(collection.getMatchingBuiltInStyles().getByIdentifier(style.getStyleIdentifier(), false));
        }
    }

    /**
     * Returns the list definition id when the nearest earlier paragraph with content has a smaller
     * indent sum, and Long.MAX_VALUE otherwise. With sums of 720 and 360, the id is returned. With
     * 360 and 360, MAX_VALUE is returned.
     */
    private static long getMergeListId( Paragraph p)
    {
         Paragraph previousListSibling;
        int topOffset;
        int topOffset1;
        
        if ((previousListSibling=findPreviousListSibling(p))!=null &&
        		(topOffset=getIndentSum(p))>
        (topOffset1=getIndentSum(previousListSibling)))
            
                return p.getListFormat().getList().getDefinitionId();
        
        return Long.MAX_VALUE;
    }

    /**
     * Adds paragraph attributes 1160 and 1170.
     */
    private static int getIndentSum( final ParaAttrSource  listItem)
    {
        return (int) listItem.fetchParaAttr(1160)+
                (int) listItem.fetchParaAttr(1170);
    }

    /**
     * Walks backwards over siblings and returns the first paragraph (node type 8) that is not
     * blank.
     */
    private static Paragraph findPreviousListSibling( Paragraph paragraph)
    {
   
        Paragraph p =null;
        for (Node previousSibling = paragraph.getPreviousSibling(); previousSibling != null; previousSibling = previousSibling.getPreviousSibling()){
        	if (	(previousSibling.getNodeType() == 8
        			)&& !isBlankParagraph(p = (Paragraph)		    			    
        			previousSibling))
        	return (p);
        }
            
         return null;
    }

    /**
     * True when every child is a markup node or a run (type 21) with no text. An empty paragraph
     * counts as blank.
     */
    private static boolean isBlankParagraph( Paragraph paragraph)
    {
        for (Object o : paragraph.getChildNodes())
        {
             Node node1;
            
            if (!NodeUtils.isMarkupNode(node1=(Node)o) && node1.getNodeType() != 21)
                return false;
            
            if (node1.getNodeType() == 21)
            {
                 Run run;
                if (StringUtil.hasText((run = (Run)node1).getText()))
                    return false;
            }
        }

        return true;
    }

    private boolean isRunInCopyableParagraph(MarkerNode p)
    {
        return isParagraphCopyable(p.getParentParagraph_IInline( ));
    }

    /**
     * Decides whether direct formatting of this paragraph is copied. Paragraphs that are detached,
     * in a glossary, outside a story, or in a story of type other than 1 are excluded; the last
     * case applies only when the current node has type 1 or 2 and headers and footers are ignored.
     * Inside the current node, parents of type 19 or 20 and ignored text boxes in shapes are also
     * excluded.
     */
    private boolean isParagraphCopyable( Paragraph paragraph)
    {
        if (paragraph == null)
            return false;
        if (paragraph.getDocument() instanceof GlossaryDocument)
            return false;
         Story parentStory;
        if ((parentStory = paragraph.getParentStory()) == null)
            return false;
        int i = context.getCurrentNode().getNodeType() != 1 && context.getCurrentNode().getNodeType() != 2 ? 0 : 1;
        int j = parentStory.getStoryType() != 1 ? 1 : 0;
        if (i != 0 && j != 0 && context.getFormatOptions( ).getIgnoreHeaderFooter( ))
            return false;
         Node node;
        if ((node = paragraph.getParentNode()) == null)
            return false;
        Node parentNode;
        if (NodeUtils.isWithin(node, context.getCurrentNode()))
        {
             Node node2;
            
            if ((node2 = parentNode = node).getNodeType() == 20)
                return false;
            if (parentNode.getNodeType() == 19)
                return false;
            Paragraph paragraph2;
            if ((paragraph2 = paragraph).getOutermostParentNode( ) instanceof Shape && isInIgnoredTextBox(paragraph))
                return false;
        }
        return true;
    }

    /**
     * A text box counts as ignored when the option says so, when the outermost parent is not a
     * Shape, or when that shape is not offset-positioned.
     */
    private boolean isInIgnoredTextBox( Paragraph paragraph)
        {
        if (context.getFormatOptions().getIgnoreTextBoxes())
            return true;
        Shape shape;
      
        if ((shape = CollectionUtil.safeCast(paragraph.getOutermostParentNode( ), Shape.class)) == null)
            return true;
        
        if (!shape.isOffsetPositioned())
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Returns false as soon as a style used under the node differs between the two collections. A
     * built-in style with internal identifier other than 12287 that is missing from the target
     * also returns false. Returns true when no difference is found. When the document defaults
     * differ, type-1 styles are compared using attribute collections 33 and 65 instead of 32 and
     * 64.
     */
    private boolean hasConflictingStyles( Node node)
    {
        final StyleCollection srcStyleCollection = context.getSourceStyles();
        final StyleCollection dstStyleCollection = context.getTargetStyles();
        boolean responseDocumentDefaultsConflict = !(srcStyleCollection.getCharacterAttributes().isEqualTo
        		(dstStyleCollection.getCharacterAttributes(), null) && srcStyleCollection.getParagraphAttributes().isEqualTo
        		(dstStyleCollection.getParagraphAttributes(), null));
        
         UniqueSet styleIds;
        
        for (Iterator iterator = (styleIds = getStyleIds(node)).iterator(); iterator.hasNext();)
        {
        	Integer integer = (Integer)iterator.next();
            Style localStyle;
            
            if ((localStyle = srcStyleCollection.getByIndex(integer, false))!=null)
            {
                final  Style externalStyle;
               
                if ((externalStyle = dstStyleCollection.findExisting(localStyle)) != null)
                {
                	int oeAttrCol=32;
                	int niAttrCol=64;
                	if (responseDocumentDefaultsConflict && localStyle.getType()==1){
                		oeAttrCol=33;
                    	niAttrCol=65;
                	}
                	if (!localStyle.getRunAttrsFor(oeAttrCol)
                			.isEqualTo(externalStyle.getRunAttrsFor(oeAttrCol), Style.COMPARISON_FILTER))
                		return false;
                    // Type-2 styles are compared on run attributes only. Other types also compare
                    // paragraph attributes and linked lists.
                    if (localStyle.getType() != 2){
                        if (!localStyle.getParaAttrsFor(niAttrCol).
                        isEqualTo(externalStyle.getParaAttrsFor(niAttrCol), 
                        		Style.COMPARISON_FILTER))
                            return false;
                        if (!shouldCopyList(localStyle.getLinkedList(), externalStyle.getLinkedList()))
                            return false;
                    }
                	
                }else
                if (localStyle.getBuiltIn() && localStyle.getInternalIdentifier() != 12287 )
                    return false;
            }
        }

        return true;
    }

    /**
     * Returns false when exactly one list is null and true when both are. Different list ids
     * return true unless source numbering is kept. A target definition that needs a numbering
     * reset also returns true. In every other case the result is whether the two lists are equal.
     */
    private boolean shouldCopyList( List listLocal,  List listExternal)
    {
        if (CollectionUtil.isOneNull(listLocal, listExternal))
            return false;
        if (CollectionUtil.areBothNull(listLocal, listExternal))
            return true;
        if (listLocal.getListId() != listExternal.getListId() && !context.getFormatOptions().getKeepSourceNumbering( ))
            return true;
         ListDefinition definition;
        if ((definition = context.getTargetLists().findListDefinition(listLocal.getDefinition( ).getDefinitionId( ))) != null && context.needsNumberingReset(definition.getDefinitionId()))
            return true;
        else
            return listLocal.equals(listExternal);
    }

    
    /**
     * Index 0 is always added for run nodes, so their default style is checked too.
     */
    private static UniqueSet<Integer> getStyleIds( Node node)
    {
        UniqueSet styleIds = new UniqueSet();
        collectStyleIds(node, styleIds);
        if (node instanceof MarkerNode)
            styleIds.add(0);
        return styleIds;
    }

    /**
     * Recurses into every child first. It then adds the style indices of a run (key 50) or a
     * paragraph (node type 8, key 1000).
     */
    private static void collectStyleIds( Node node,  UniqueSet<Integer> ids)
    {
        if (node.isComposite())
        {
             Node node1;
            for (Iterator iterator = ((CompositeNode)node).iterator(); iterator.hasNext(); collectStyleIds(node1, ids))
            {
                node1 = (Node)iterator.next();
            }

        }
         MarkerNode runs;
        if ((runs = CollectionUtil.safeCast(node, MarkerNode.class))!=null)
        {
            addStyleIds(ids, runs.getRunPr_IInline( ), 50);
        } else
        if (node.getNodeType() == 8)
            addStyleIds(ids, ((Paragraph)node).getParagraphProps( ), 1000);
    }

    /**
     * Adds the value read with the second argument 0 and with 1, defaulting missing entries.
     * Duplicates collapse in the set.
     */
    private static void addStyleIds( UniqueSet<Integer> ids,  WordAttrCollection attrs, int key)
    {
        ids.add((Integer)attrs.getAttrOrDefault(key, 0));
        ids.add((Integer)attrs.getAttrOrDefault(key, 1));
    }

    final StyleDiffer getContext()
    {
        return context;
    }

    /**
     * Built on first use from every BookmarkStart in the target document. It is not cleared
     * between imports.
     */
    private UniqueSet<String> getBookmarkNames()
    {
        if (bookmarkNames == null)
        {
            bookmarkNames = new UniqueSet<>();

            for (BookmarkStart localOle : (NodeCollection<BookmarkStart>)context.getTargetDocument().getChildNodes(9, true)) {
                
                bookmarkNames.add(localOle.getName());
            }
        }
        return bookmarkNames;
    }

    /**
     * Shapes keyed by id, used for renumbering.
     */
    private FloatArrayMap<ShapeBase> shapesById = new FloatArrayMap();
    /**
     * Group head shapes keyed by left offset.
     */
    private FloatArrayMap<ShapeBase> shapesByGroup = new FloatArrayMap();
    /**
     * Group members: top offset to a SparseArray keyed by depth index.
     */
    private FloatArrayMap<SparseArray<ShapeBase>> groupedShapes = new FloatArrayMap();
    private StyleDiffer context;
    private UniqueSet<String> bookmarkNames;
    /**
     * Source bookmark name to its new name, kept from the renamed start until its end is copied.
     */
    private HashMap<String, String> renamedBookmarks = new HashMap();
    /**
     * Duplicate _GoBack starts and ends, paired by position for removal.
     */
    private ArrayList<BookmarkStart> bookmarkStarts = new ArrayList();
    private ArrayList<BookmarkEnd> bookmarkEnds = new ArrayList();
    /**
     * Set at the start of each import and read while runs and paragraphs are copied.
     */
    private boolean copyDirectFormatting;
    private StyleResolver3 paragraphCopier;
}
