/*
 * Copies nodes from one document into another and adjusts styles, lists, identifiers, shapes and
 * bookmark names so the copies fit the destination. The constructor takes an ImportContext that
 * holds both documents and the import mode, copies a missing theme and the font infos, and builds
 * a formatting rebuilder on the same context. Each import call clones the tree node by node
 * through importSingleNode and importChildNodes, and copyNodeProperties then fixes up each copy by
 * its type. Shapes met along the way are only collected; finishImport renumbers and regroups them
 * once the whole tree has been copied, and the shape maps are emptied after every call. The used
 * bookmark names and pending renames stay on the instance across calls, while the "_GoBack"
 * bookmark lists are emptied at the end of each call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One instance keeps state between import calls: the cache of used bookmark names and any bookmark
 * renames whose end has not been seen yet. formatRequiresCopy, the shape maps and the GoBack lists
 * only hold data for the current call.
 */
public class NodeImporter {
	
	/**
	 * Creates a NodeImporter that imports nodes from the source document into the destination document.
	 * 
	 * @param srcDoc - source document
	 * @param dstDoc - destination document
	 * @param importFormatMode - how the formatting of imported nodes is handled
	 */
	public NodeImporter( DocumentBase srcDoc, DocumentBase dstDoc, int importFormatMode ) {
		// Builds a fresh ImportContext for the two documents and hands it to the package-private
		// constructor, which does the checks and setup.
		this ( srcDoc, dstDoc, new ImportContext( srcDoc, dstDoc, importFormatMode ));
	}

	public NodeImporter( DocumentBase srcDoc, DocumentBase dstDoc, int importFormatMode,
	    ImportFormatOptions importFormatOptions) {
		this (srcDoc, dstDoc, new ImportContext( srcDoc, dstDoc, importFormatMode, importFormatOptions ));
	}

	/**
	 * The context must be built for the same two documents, because every later step reads the
	 * source and destination from the context rather than from these parameters.
	 */
	NodeImporter ( DocumentBase srcDoc, DocumentBase dstDoc, ImportContext merger ) {
		if ( srcDoc == null )
			throw new NullPointerException( "srcDoc" );

		if ( dstDoc == null )
			throw new NullPointerException( "dstDoc" );

		context = merger;
		// The context has to be stored first, since copyDocumentSettings reads both documents from
		// it.
		copyDocumentSettings();
		// Copy font info collection.
		dstDoc.getFontInfos( ).addFonts( srcDoc.getFontInfos( ) );
		formattingRebuilder = new ImportFormattingRebuilder( context );
	}
	
	/**
	 * Imports the specified node from an external document to the destination document.
	 *
	 * @param srcNode
	 *            The node to import.
	 * @param isImportChildren
	 *            True to import children; False otherwise.
	 * 
	 * @return The node that was imported.
	 */
	public Node importNode( Node srcNode, boolean isImportChildren ) {
		// No listener is passed, so cloning runs without a NodePairListener.
		return importNodeInternal( srcNode, isImportChildren, null);
	}
	
	/**
	 * The current node is set before anything else because isTrackable compares paragraphs against
	 * it while properties are copied. Any exception, including the NullPointerException for a null
	 * node, reaches the caller wrapped in a RuntimeException.
	 */
	final Node importNodeInternal( Node node, boolean includeChildren, NodePairListener options ) {
		try {
			context.setCurrentNode( node );
			// This is true only in KEEP_SOURCE_FORMATTING mode and only when some style used by
			// the node differs from its destination match; for example, if the node uses a source
			// heading style whose font differs from the destination heading, runs and paragraphs
			// are later passed to the formatting rebuilder.
			formatRequiresCopy = context.getImportMode( ) == ImportFormatMode.KEEP_SOURCE_FORMATTING && !hasSameStyles( node );
			Node importedNode = importSingleNode( node, includeChildren, options );
			// Shape ids and groups are fixed only after the whole tree is copied, so references to
			// shapes that appear later in the tree can still be found in the maps.
			finishImport();
			removeGoBackBookmarks();
			return importedNode;			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Moves every shape imported in this call into a fresh id range above the destination's next
	 * unique id and rewrites the outline references between them. With a rounded base R, a shape
	 * with id 5 that refers to shape 7 ends up with id R+5 and a reference to R+7.
	 */
	private void updateShapeIds() {
		// Nothing was registered, so the destination's id counter is left untouched.
		if ( shapeById.getCount() == 0 )
			return;		
		DocumentBase doc = context.getTargetDocument( );
		int lastId = doc.nextUniqueId( );
		// Rounding up to a block start keeps the shifted ids clear of every id already handed out
		// in the destination.
		int roundedLastId = DocumentBase.roundUpToBlock( lastId );
		int maxId = roundedLastId;		
		// The map keys stay the ids the shapes had before shifting, so looking up an outline
		// reference by its old value still works after the referenced shape has been renumbered.
		for ( ShapeBase shape : shapeById.values( ) ) {
			// Assign new Id to this shape so it cannot clash with Ids of any existing shape in this document.
			shape.setId( shape.getId( ) + roundedLastId );
			maxId = Math.max( maxId, shape.getId( ) );
			// Update id references of the shape.
			if (shape.getOutlineAttr( ) != 0) {
				// A reference to a shape that was not imported in this call is cleared to 0 rather
				// than shifted.
				if (shapeById.get( shape.getOutlineAttr( ) ) == null) {
					shape.setOutlineAttr( 0 );
					continue;
				}
				shape.setOutlineAttr( shape.getOutlineAttr( ) + roundedLastId );
				// maxId tracks the largest id written, so the counter set below lies past every
				// shifted id and reference.
				maxId = Math.max( maxId, shape.getOutlineAttr( ) );	
			}
		}
		// Set the next Id counter of the document.
		context.getTargetDocument( ).setUniqueIdCounter( maxId + 1 );
	}

	/**
	 * Gives each pending shape a new value under key 0x101c and links it with the group registered
	 * under its OffsetX value. Groups whose owning shape is processed are removed from
	 * shapeGroups, so the closing loop only detaches groups that no imported pending shape
	 * claimed.
	 */
	private void updateShapeGroups() {
		for (ShapeBase shape : pendingGroupShapes.values( ) ) {
			PropertySource shapeAttrs = shape.getShapeAttrs( );
			DocumentBase document = context.getTargetDocument( );
			// A pending shape's OffsetX is matched against the keys of shapeGroups, which are the
			// OffsetY values of the member shapes.
			IntKeyMap<ShapeBase> group = shapeGroups.get( shape.getOffsetX( ) );
			int shapeId = document.nextListId( );
			if (group != null) {
				// When a group exists, the id is taken through allocateIdInBlock with the member
				// count as the block size.
				shapeId = document.allocateIdInBlock( shapeId, group.getCount( ) );
			}
			shapeAttrs.set( 0x101c, shapeId );
			// The original OffsetX is kept here because it may be replaced below and is still
			// needed to remove the group entry.
			int refId = shape.getOffsetX( );
			// Clear the group reference when no group was registered for it.
			if (group == null && shapeAttrs.get( 0x008A ) != null) {
				shape.setOffsetX( 0 );
				shapeAttrs.set( 0x008A, 0 );
			}
			if ((shape.getOffsetX( ) > 0) && (group != null)) {
				// The old reference value is replaced with a freshly drawn id when the shape keeps
				// its group.
				shape.setOffsetX( document.nextSdtId( ) );
			}
			if (group != null) {
				assignShapeGroupFlags( shape, group );
				if ( refId > 0 )	
					shapeGroups.remove( refId );
			}
		}
		// Groups still present here had no pending shape in this import, so their members lose
		// their group links.
		for (IntKeyMap<ShapeBase> group : shapeGroups.values( ) ) {
			clearShapeGroupFlags( group );	
		}
	}

	/**
	 * Detaches every member of the group: OffsetY and OffsetZ become 0, key 0x008A is cleared and
	 * key 0x101C gets a fresh unique id.
	 */
	private void clearShapeGroupFlags( IntKeyMap<ShapeBase> group){
		for (int i = 0; i < group.getCount( ); i++) {
			ShapeBase shape = group.getValueAt( i );
			// Clear the group references of the shape and reset the related properties.
			shape.setOffsetY( 0 );
			shape.setOffsetZ( 0 );
			shape.getShapeAttrs( ).set( 0x008A, 0 );
			shape.getShapeAttrs( ).set( 0x101C, context.getTargetDocument( ).nextUniqueId( ) );
		}
	}

	/**
	 * Chains the group: the owning shape's key 0x008A holds the first id, each member's key 0x101C
	 * holds the current id, and every member but the last gets a newly drawn id under 0x008A for
	 * the next member. With two members at OffsetZ 1 and 3, the second fails the check (3 > 2), so
	 * OffsetY, OffsetZ and the owner's 0x008A become 0, and no further ids are drawn.
	 */
	private void assignShapeGroupFlags( ShapeBase shape, IntKeyMap<ShapeBase> group ){
		int count = group.getCount( );
		int defaultGroupId = shape.getOffsetX( );
		int groupId = context.getTargetDocument( ).nextUniqueId( );
		shape.getShapeAttrs( ).set( 0x008A, groupId );
		for (int i = 0; i < count; i++) {
			ShapeBase groupShape = group.getValueAt( i );
			// Set the group references for each shape of the group.
			// If a shape is out of sequence, the references of the group are reset.
			if (groupShape.getOffsetZ( ) > i + 1) {
				defaultGroupId = 0;
				groupShape.setOffsetZ( 0 );
				shape.getShapeAttrs( ).set( 0x008A, 0 );
			}
			groupShape.setOffsetY( defaultGroupId );
			groupShape.getShapeAttrs( ).set( 0x101C, groupId );
			if (i < count - 1) {
				// Once the chain has been broken, defaultGroupId is 0 and no more ids are drawn
				// for the remaining links.
				groupId = defaultGroupId > 0 ? context.getTargetDocument( ).nextUniqueId( ) : 0;
				groupShape.getShapeAttrs( ).set( 0x008A, groupId );
			}
		}
	}
	
	/**
	 * Removes the renamed "_GoBack" bookmark starts and ends, pairing them by position. If their
	 * counts differ, none are removed, but both lists are still emptied, so the next call does not
	 * see them.
	 */
	private void removeGoBackBookmarks() {
		if (goBackStarts.size( ) == goBackEnds.size( ) ) {
			for (int i = 0; i < goBackStarts.size( ); i++) {
				BookmarkStart goBackStart = goBackStarts.get( i );
				BookmarkEnd goBackEnd = goBackEnds.get( i );
				goBackStart.remove( );
				goBackEnd.remove( );
			}
		}
		goBackStarts.clear( );
		goBackEnds.clear( );
	}
	
	/**
	 * Clones the node without its children and then imports each child separately, so every
	 * descendant goes through copyNodeProperties too. A node's own properties are copied after its
	 * children.
	 */
	private Node importSingleNode( Node node, boolean includeChildren, NodePairListener options ) throws Exception{
		if ( node == null )
			throw new NullPointerException( "srcNode" );
		
		// The listener is passed on to the clone call at every level of the tree.
		Node dstNode = node.deepCloneWith( false, options );
		// Set the document of the imported node to the destination document.
		dstNode.setDocument( context.getTargetDocument( ));

		// Only the top call can turn off children; importChildNodes always passes true for deeper
		// levels.
		if ( includeChildren && node.isComposite( ) )
			importChildNodes( (CompositeNode) node, (CompositeNode) dstNode, options );
		copyNodeProperties( node, dstNode );
		dstNode.getDocument( );
		context.getTargetDocument( );
		dstNode.getParentNode( );
		return dstNode;
	}

	/**
	 * Works like importNodeInternal but copies the children of srcContainer into an existing
	 * destination parent. Unlike importNodeInternal, it lets exceptions pass through unwrapped.
	 */
	final void importChildren(CompositeNode srcContainer, CompositeNode dstParent) throws Exception {
		context.setCurrentNode( srcContainer );
		formatRequiresCopy = context.getImportMode( ) == ImportFormatMode.KEEP_SOURCE_FORMATTING && !hasSameStyles( srcContainer );
		importChildNodes( srcContainer, dstParent , null );
		finishImport();
		removeGoBackBookmarks();
	}
	
	/**
	 * Gives the paragraph a list id that is valid in the target, then may merge the indents of the
	 * source list's level 0 into the paragraph attributes. A list id of 0 means the paragraph is
	 * not in a list, and nothing is done.
	 */
	static void copyListFormat( ParagraphAttrCollection srcParaAttrs, ParagraphAttrCollection dstParaAttrs, ImportContext merger ) {
		int listId = srcParaAttrs.getListId( );
		if ( listId == 0 )
			return;
		// When both documents are the same, the list id is kept as it is and the indent step is
		// skipped.
		boolean isOriginalDoc = (merger.getTargetDocument( ) == merger.getSourceDocument( ) );
		// For another document, copyListFrom returns the destination list id for the source list.
		dstParaAttrs.set( 0x460, isOriginalDoc ? listId: merger.getTargetLists( ).copyListFrom( merger, listId ));
		List srcList = merger.getSourceLists( ).getListByListId( listId );
		// Source list may be null.
		if ( srcList == null )
			return;
		// The indent step is also skipped when getParagraphStyles of the context holds the list's
		// definition id.
		if ( isOriginalDoc || merger.getParagraphStyles( ).containsKey( srcList.getListDefinitionId( ) ) )
			return;
		ListCollection targetLists = merger.getTargetLists( );
		ListLevel dstListLevel = targetLists.getParagraphListLevel( dstParaAttrs, 0 );
		ListCollection sourceLists = merger.getSourceLists( );
		ListLevel srcListLevel = sourceLists.getParagraphListLevel( srcParaAttrs, 0 );
		// The source level's paragraph attributes are cloned, merged with the destination level's,
		// and then copied onto the paragraph through an IndentValueSetter built from the two
		// levels.
		IndentValueSetter paraAttrsPair = new IndentValueSetter(srcListLevel.getParagraphAttrs(), dstListLevel.getParagraphAttrs());
		ParagraphAttrCollection paraAttrs = (ParagraphAttrCollection) srcListLevel.getParagraphAttrs( ).deepClone( );
		paraAttrs.mergeFrom( dstListLevel.getParagraphAttrs( ) );
		paraAttrs.copyAttrsWith(dstParaAttrs, paraAttrsPair);
	}
	
	/**
	 * Updates the identifiers of the imported shapes and clears the shapes registered during the import.
	 */
	private void finishImport() {
		// Ids are renumbered before groups are processed, and the three shape maps are then
		// emptied so the next call starts with nothing registered.
		updateShapeIds( );
		updateShapeGroups( );
		shapeById.clear( );
		pendingGroupShapes.clear( );
		shapeGroups.clear( );
	}
	
	/**
	 * Both containers must already belong to the context's documents; a container from another
	 * document raises IllegalArgumentException before any child is copied.
	 */
	private void importChildNodes( CompositeNode srcContainer, CompositeNode dstParent, NodePairListener options ) throws Exception {
		if (srcContainer == null)
			throw new NullPointerException( "srcContainer" );
		
		if (srcContainer.getDocument( ) != context.getSourceDocument( ))
			throw new IllegalArgumentException( "srcContainer should belong to the source document." );
		
		if (dstParent == null)
			throw new NullPointerException( "dstContainer" );
		
		if (dstParent.getDocument( ) != context.getTargetDocument( ))
			throw new IllegalArgumentException( "dstContainer should belong to the destination document." );
		
		// Children are appended in source order, and each child's whole subtree is imported.
		for (Node childNode = srcContainer.getFirstChild( ); childNode != null; childNode = childNode.getNextSibling( ) )
			dstParent.appendChild( importSingleNode( childNode, true, options ) );
	}
	
	/**
	 * Dispatches on the first matching type, so a ShapeBase is never treated as a MarkerNode and a
	 * MarkerNode is never treated as a Paragraph. Rows and cells are fixed on the copy only. Any
	 * IdHolder also gets its ids mapped, whatever branch ran before.
	 */
	private void copyNodeProperties(Node srcNode, Node dstNode) throws Exception{
		if ( srcNode instanceof ShapeBase )
			copyShapeProperties( srcNode, dstNode );

		else if ( srcNode instanceof MarkerNode )
			copyRunProperties( (MarkerNode) srcNode, (MarkerNode) dstNode );		
		else if ( srcNode instanceof Paragraph )
			copyParagraphProperties( (Paragraph) srcNode, (Paragraph) dstNode );
		else if ( srcNode instanceof Row )
			copyRowProperties( dstNode );
		else if ( srcNode instanceof Cell )
			copyCellProperties( dstNode );
		else if ( srcNode instanceof StructuredDocumentTag )
			copySdt( (StructuredDocumentTag) srcNode, (StructuredDocumentTag)dstNode );
		else if ( (srcNode instanceof StructuredDocumentTagRangeStart) || (srcNode instanceof StructuredDocumentTagRangeEnd) )
			copySdtRange(srcNode, dstNode);
		else if ( srcNode instanceof BookmarkStart )
			copyBookmarkStart( (BookmarkStart)srcNode, (BookmarkStart) dstNode );
		else if (srcNode instanceof BookmarkEnd)
			copyBookmarkEnd((BookmarkEnd)srcNode, (BookmarkEnd)dstNode);
		
		// Map the identifiers of the imported node into the destination document.
		if ( srcNode instanceof IdHolder )
			copyIdMapping( (IdHolder)srcNode, (IdHolder)dstNode );
	}
	
	/**
	 * Shapes with markup language 0 get their style handled; other Shape copies are recorded by
	 * their id for renumbering. The first shape with a given id is kept, and later ones with the
	 * same id are not recorded.
	 */
	private void copyShapeProperties(Node srcNode, Node dstNode){
		if (((ShapeBase)srcNode).getMarkupLanguage( ) == 0)
			copyShapeStyle((ShapeBase)srcNode, (ShapeBase)dstNode);
		else {
			if (srcNode instanceof Shape) {
				// Store references to the imported shapes in order to update their identifiers.
				int refId = ((Shape)dstNode).getId( );
				if (shapeById.get( refId ) == null)
					shapeById.add( refId, (ShapeBase)dstNode );
			}
		}
    }
	
	/**
	 * In KEEP_SOURCE_FORMATTING mode the cell's own format is fixed up; in any other mode the
	 * theme is applied to the cell.
	 */
	private void copyCellProperties(Node srcNode){
		if ( context.getImportMode( ) == ImportFormatMode.KEEP_SOURCE_FORMATTING ) {
			NodeUtils.fixCellFormat( (Cell)srcNode );
		} else {
			TableHelper.applyThemeToCell( (Cell)srcNode );
		}
    }
	
	/**
	 * The argument is the destination row; its style reference is remapped before the format or
	 * theme step runs.
	 */
	private void copyRowProperties(Node srcNode){
		Row srcRow = (Row)srcNode;

		Style rowStyle = getRowStyle( srcRow );
		// Key 0xFA5 now holds the index of the destination style that matches the source row
		// style.
		srcRow.getRowProperties( ).setLocal( 0xFA5, rowStyle.getIndex( ) );

		if ( context.getImportMode( ) == ImportFormatMode.KEEP_SOURCE_FORMATTING ) {
			NodeUtils.fixRowFormat( (Row)srcNode );
		} else {
			TableHelper.applyThemeToRow( (Row)srcNode );
		}
	}
	
	/**
	 * Handles shape kinds 8 and 9 that have child shapes by clearing their alternate-content node.
	 * In KEEP_SOURCE_FORMATTING mode, kinds 6 and 13 get a copy of the source theme when they have
	 * none. Kind 8 is registered for group renumbering.
	 */
	private void copyShapeStyle( ShapeBase source, ShapeBase target ) {
		// For these shape kinds the link info of the copied shape is cleared.
		int shapeType = source.getShapeData( ).getShapeKind( );
		if ((shapeType == 9 || shapeType == 8)
			&& target.getFirstChildShape( ) != null) {
			target.getRunAttrs( ).getAlternateContent( ).setNode( null );
		}

        switch (target.getShapeData( ).getShapeKind( )) {
	        case 6:
	        case 13:
	            if (context.getImportMode( ) == ImportFormatMode.KEEP_SOURCE_FORMATTING) {
	                // The cast relies on kinds 6 and 13 carrying DmlChartSpace shape data.
	                final DmlChartSpace HtmlToken = (DmlChartSpace)target.getShapeData( ); 
	                if (HtmlToken.getTheme( ) == null && source.getDocument( ).getThemeOrNull( ) != null)
	                    HtmlToken.setTheme( source.getDocument( ).getThemeOrNull( ).copy( ) );
	            }
	            break;
	            
	        case 8:
	            registerShape( target );
	            break;
        }
	}
	
	/**
	 * A shape with OffsetY above 0 joins a group, and one with OffsetX above 0 becomes pending; a
	 * shape can be both.
	 */
	private void registerShape(ShapeBase shape) {
		// Store references to the imported group shapes in order to update their group identifiers.
		if ( shape.getOffsetY( ) > 0 )
			registerShapeGroup( shape );
		if ( shape.getOffsetX( ) > 0 )
			pendingGroupShapes.add( shape.getOffsetX( ), shape );
	}
	
	/**
	 * Groups are keyed by OffsetY and created on first use; members are stored under their
	 * OffsetZ.
	 */
	private void registerShapeGroup(ShapeBase shape) {
		int groupId = shape.getOffsetY( );
		if (!shapeGroups.containsKey( groupId ))
			shapeGroups.set( groupId, new IntKeyMap<ShapeBase>( ) );

		IntKeyMap<ShapeBase> group = shapeGroups.get( groupId );
		group.set(  shape.getOffsetZ( ), shape );
	}
	
	/**
	 * Remaps the run's style reference under key 50, in the direct attributes and in the revision
	 * attributes when present. The run goes to the formatting rebuilder only when formatting must
	 * be copied and its paragraph is trackable.
	 */
	private void copyRunProperties( MarkerNode srcNode, MarkerNode dstNode ) throws Exception {
		RunAttrCollection srcRunAttrs = srcNode.getRunPr_IInline( );
		RunAttrCollection dstRunAttrs = dstNode.getRunPr_IInline( );
		copyStyleAttribute( srcRunAttrs, dstRunAttrs, 50 );
		if (srcNode.getRunPr_IInline( ).hasAttrCollection( ))
			copyStyleAttribute( srcRunAttrs.getAttrCollection( ).getRevisionProps( ),
			    dstRunAttrs.getAttrCollection( ).getRevisionProps( ), 50);
		if ( formatRequiresCopy && isTrackedRun( srcNode ) )
			formattingRebuilder.copyRun( srcNode, dstNode );
	}
	
	/**
	 * Remaps the paragraph style (key 1000), list and paragraph-mark run style (key 50) for both
	 * direct and revision attributes. Missing built-in styles are copied into the destination
	 * first.
	 */
	private void copyParagraphProperties(Paragraph srcNode, Paragraph dstNode){
		// The merged numbering id is set only for list items and only while the context holds no
		// table styles.
		if ( srcNode.isListItem( ) && context.getTableStyles( ).getCount( ) == 0 )
			context.setNumberingId( getMergedListId( srcNode ));
		// Style index 0 is left out, so only paragraphs with a non-default style trigger the
		// built-in style copy.
		boolean hasActualParaStyle = srcNode.getParagraphProperties().hasAttrCollection( )
				&& srcNode.getParagraphProperties().getStyleIndex( ) != 0;
		if ( hasActualParaStyle )
			copyParagraphStyles( srcNode);
		ParagraphAttrCollection srcParaAttr = srcNode.getParagraphProperties();
		ParagraphAttrCollection dstParaAttr = dstNode.getParagraphProperties();
		copyStyleAttribute( srcParaAttr, dstParaAttr, 1000 );
		copyListFormatting( srcParaAttr, dstParaAttr );
		if ( srcParaAttr.hasAttrCollection( )) {
			WordAttrCollection srcWordAttr = srcParaAttr.getAttrCollection( ).getRevisionProps( );
			WordAttrCollection dstWordAttr = dstParaAttr.getAttrCollection( ).getRevisionProps( );
			copyStyleAttribute( srcWordAttr, dstWordAttr, 1000 );
			copyListFormatting( (ParagraphAttrCollection)srcWordAttr, (ParagraphAttrCollection)dstWordAttr );
		}
		RunAttrCollection srcRunAttrs = srcNode.getParagraphBreakRunProperties();
		RunAttrCollection dstRunAttrs = dstNode.getParagraphBreakRunProperties();
		copyStyleAttribute( srcRunAttrs, dstRunAttrs, 50 );
		if ( srcRunAttrs.hasAttrCollection( ) )	{						
			WordAttrCollection srcWordAttrs = srcRunAttrs.getAttrCollection( ).getRevisionProps( );
			WordAttrCollection dstWordAttrs = dstRunAttrs.getAttrCollection( ).getRevisionProps( );
			copyStyleAttribute( srcWordAttrs, dstWordAttrs, 50 );
		}
		// When destination styles are used, the paragraph mark attributes are adjusted against the run attributes
		// of the source paragraph style.
		if ( context.getImportMode( ) == ImportFormatMode.USE_DESTINATION_STYLES )
			dstRunAttrs.removeEqualTo( srcNode.getParagraphStyle(0).getRunProps( ) );
		// This runs last, after all style and list references on the copy have been remapped.
		if ( formatRequiresCopy && isTrackable( srcNode ) )
			formattingRebuilder.copyParagraph( srcNode, dstNode );
	}
	
	/**
	 * Keeps SDT ids consistent across documents, remaps the SDT's run and end-character styles,
	 * and brings along its placeholder building block and custom XML parts.
	 */
	private void copySdt(StructuredDocumentTag srcNode, StructuredDocumentTag dstNode) throws Exception{
		// Keep the source SDT id when the nodes belong to different documents.
		if (srcNode.getDocument( ) != dstNode.getDocument( ))
			dstNode.setId( srcNode.getId( ));
		// Keep mapping for copied SDT's.
		if ( !context.getThemeStyles( ).containsKey( srcNode.getId( ) ) )
			context.getThemeStyles( ).put( srcNode.getId( ), dstNode.getId( ));
		// Copy style attribute.
		if ( srcNode.getRunAttrs( ).getCount( ) != 0 )
			copyStyleAttribute( srcNode.getRunAttrs( ), dstNode.getRunAttrs( ), 50 );
		// Copy the style of the End tag.
		if (srcNode.getEndCharacterAttrs( ).getCount( ) != 0 )
			copyStyleAttribute( srcNode.getEndCharacterAttrs( ), dstNode.getEndCharacterAttrs( ), 50 );
		// Imports the placeholder block into the destination's glossary when needed.
		importBuildingBlock( dstNode, dstNode.getPlaceholder( ));
		// Copy all custom Xml parts if available.
		copyCustomXmlParts( dstNode );
    }
	
	/**
	 * Handles both ends of a range SDT. The start records the mapping from source id to new id,
	 * and the end reads it, so a range start imported before its end gets a matching end id.
	 */
	private void copySdtRange(Node srcNode, Node dstNode) {
		if (srcNode.getNodeType( ) == NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_START) {
			StructuredDocumentTagRangeStart srcSdtStart = (StructuredDocumentTagRangeStart) srcNode;
			StructuredDocumentTagRangeStart dstSdtStart = (StructuredDocumentTagRangeStart) dstNode;
			// Give the range start its own copy of the Sdt.
			dstSdtStart.setSdt((StructuredDocumentTag) srcSdtStart.getSdt( ).deepClone( false ));
			dstSdtStart.setId( dstSdtStart.getSdt( ).getId( ) );

			// Keep mapping for copied SDT's.
			context.getThemeStyles( ).put(  srcSdtStart.getId( ), dstSdtStart.getId( ) );
			copyCustomXmlParts( dstSdtStart.getSdt( ) );
		} else {
			StructuredDocumentTagRangeEnd srcSdtEnd = (StructuredDocumentTagRangeEnd)srcNode;
			StructuredDocumentTagRangeEnd dstSdtEnd = (StructuredDocumentTagRangeEnd)dstNode;
			// If the SDT id has been mapped, then use the mapped ID.
			dstSdtEnd.setIdInternal( context.getThemeStyles( ).containsKey( srcSdtEnd.getId( ) )
								? context.getThemeStyles( ).get( srcSdtEnd.getId( )): srcSdtEnd.getId( ) );
		}
	}
	
	/**
	 * Nothing happens without a placeholder. Otherwise the destination glossary is created if
	 * missing, the block is imported when needed, and the SDT's glossary entry is updated either
	 * way.
	 */
	private static void importBuildingBlock( StructuredDocumentTag sdt, BuildingBlock block ) throws Exception {
		if ( block == null )
			return;
		
		GlossaryDocument dstGlossaryDoc = getOrCreateGlossaryDocument( sdt.getDocument( ) );
		
		if ( needsBuildingBlockImport( dstGlossaryDoc, block ) ) {
			// Import a copy of the building block.
			BuildingBlock importedBlock = (BuildingBlock) dstGlossaryDoc.importNode( block, true );
			dstGlossaryDoc.appendChild( importedBlock );
		}
		sdt.updateGlossaryEntry( true );
	}
	
	/**
	 * Skips a block that already lives in the destination glossary. For type 2 blocks, it also
	 * skips one whose guid already appears there or whose name is a default placeholder name.
	 * Every other block is imported.
	 */
	private static boolean needsBuildingBlockImport( GlossaryDocument dstGlossaryDoc, BuildingBlock srcBlock ) {
		if ( srcBlock.getDocument( ) == dstGlossaryDoc )
			return false;
		
		if ( srcBlock.getType( ) == 2 ) {
			// Skip if the destination glossary doc already contains an entry with the same guid.
			for ( BuildingBlock dstBlock : dstGlossaryDoc.getBuildingBlocks( ) ) {
				if ( ClassId.areEqual( srcBlock.getGuidValue( ), dstBlock.getGuidValue( ) ) )
					return false;
			}
			if ( PlaceholderBlockResolver.isDefaultPlaceholderName( srcBlock.getName( ) ) )
				return false;
		}
		return true;
	}

	/**
	 * Does nothing unless the SDT has an XML mapping whose store item is missing from the
	 * destination. In that case, every source part missing by id is cloned into the destination,
	 * not only the mapped one.
	 */
	private void copyCustomXmlParts( StructuredDocumentTag dstNode ) {
		if (dstNode.getXmlMapping( ).isEmpty( ))
			return;

		CustomXmlPartCollection dstParts = context.getTargetDocument( ).getMainDocumentOrGlossary( ).getCustomXmlParts( );
		if (containsCustomXmlPart( dstParts, dstNode.getXmlMapping( ).getStoreItemId( ) ))
			return;

		CustomXmlPartCollection srcParts = context.getSourceDocument( ).getMainDocumentOrGlossary( ).getCustomXmlParts( );
		for (CustomXmlPart part : srcParts) {
			if (!containsCustomXmlPart( dstParts, part.getId( ) ))
				dstParts.add( part.deepClone( ));
		}
	}

	/**
	 * Linear search by id using MessageFormatter.areEqual; an empty collection yields false.
	 */
	private static boolean containsCustomXmlPart( CustomXmlPartCollection parts, String id ) {
		for (CustomXmlPart currentPart : parts) {
			if (MessageFormatter.areEqual( currentPart.getId( ), id ))
				return true;
		}
		return false;
	}
	
	/**
	 * A glossary document is used as it is. Any other document is treated as a Document, and its
	 * glossary is created and attached when absent.
	 */
	private static GlossaryDocument getOrCreateGlossaryDocument( DocumentBase doc ) {
		GlossaryDocument dstGlossaryDoc = (doc.getNodeType( ) == NodeType.GLOSSARY_DOCUMENT)
				? (GlossaryDocument)doc	: ((Document)doc).getGlossaryDocument( );

		if (dstGlossaryDoc == null) {
			((Document)doc).setGlossaryDocument( new GlossaryDocument( ));
			dstGlossaryDoc = ((Document)doc).getGlossaryDocument( );
		}
		return dstGlossaryDoc;
	}
	
	/**
	 * Maps node ids through a table shared across the whole import, so source nodes with the same
	 * id get the same new id. For example, a start and end pair sharing source id 4 both receive
	 * the one id drawn from nextRevisionId.
	 */
	private void copyIdMapping(IdHolder srcNode, IdHolder dstNode) {
		// Reuse the mapped identifier if there is one; otherwise allocate a new one.
		IntMap numberingStyles = context.getNumberingStyles( );
		int nodeId = numberingStyles.get( srcNode.getIdInternal( ) );
		if ( IntMap.isMissing( nodeId ) ) {
			nodeId = context.getTargetDocument( ).nextRevisionId( );
			numberingStyles.set( srcNode.getIdInternal( ),nodeId );
		}
		dstNode.setIdInternal( nodeId );
		
		// The parent id is looked up without allocating, so it maps correctly only when the parent
		// id was already placed in the table; -1 means no parent and is left alone.
		if (srcNode.getParentIdInternal( ) != -1)
			dstNode.setParentIdInternal( numberingStyles.get( srcNode.getParentIdInternal( ) ));
	}
	
	/**
	 * Applies only when both documents are full Documents. A source theme is copied only into a
	 * destination that has none, and an existing destination theme is never replaced.
	 */
	private void copyDocumentSettings(){
		final Document srcDoc = com.drarorel.tika.asp.words.internal.NodeUtils.tryCast(context.getSourceDocument( ), Document.class);
		if (srcDoc == null)
			return;
		final Document dstDoc = com.drarorel.tika.asp.words.internal.NodeUtils.tryCast(context.getTargetDocument( ), Document.class);
		if (dstDoc == null)
			return;
		if (srcDoc.getThemeOrNull( ) != null && dstDoc.getThemeOrNull( ) == null) {
			dstDoc.assignTheme( srcDoc.getThemeOrNull( ).copy( ));
		}
	}
	
	/**
	 * A name already used in the destination is replaced with a unique one, and the rename is
	 * recorded for the matching end. Every name kept or created is added to the used set, so later
	 * bookmarks in the same or later calls avoid it.
	 */
	private void copyBookmarkStart(BookmarkStart srcNode, BookmarkStart dstNode) {
		// Deal with duplicate bookmark names.
		String sourceName = srcNode.getName( );
		if ( getUsedBookmarkNames( ).contains( sourceName ) ) {
			// Only renamed "_GoBack" starts are queued, so a "_GoBack" start with a free name
			// stays in the document.
			if ( "_GoBack".equals( srcNode.getName( ) ) )
				com.drarorel.tika.asp.words.internal.NodeUtils.addTo( goBackStarts, dstNode );
			
			String newName = makeUniqueBookmarkName( sourceName );
			getUsedBookmarkNames( ).add( newName );
			renamedBookmarks.put( sourceName, newName );
			dstNode.setNameChecked( newName );
		} else {
			getUsedBookmarkNames( ).add( sourceName );
		}
	}
	
	/**
	 * Applies the rename recorded by the matching start, then drops the entry, so each rename is
	 * used by at most one end. An end seen before its start keeps its name.
	 */
	private void copyBookmarkEnd(BookmarkEnd srcNode, BookmarkEnd dstNode) {
		String newName = com.drarorel.tika.asp.words.internal.NodeUtils.getOrNull( renamedBookmarks, srcNode.getName( ));
		if (newName != null) {
			if ("_GoBack".equals( srcNode.getName( ) ))
				com.drarorel.tika.asp.words.internal.NodeUtils.addTo( goBackEnds, dstNode );
			dstNode.updateName( newName );
			com.drarorel.tika.asp.words.internal.NodeUtils.removeKey( renamedBookmarks, srcNode.getName( ) );
		}
	}
	
	/**
	 * Tries suffixes from 0 upward. If "Intro" and "Intro_0" are taken, the result is "Intro_1".
	 */
	private String makeUniqueBookmarkName( String sourceName ) {
		for ( int index = 0; ; index++ ) {
			String newName = MessageFormatter.format( "{0}_{1}", sourceName, index );
			if ( !getUsedBookmarkNames( ).contains( newName ) )
				return newName;
		}
	}
	
	/**
	 * Gets the corresponding destination document style for the source row style.
	 */
	private Style getRowStyle( Row srcRow ){
		// The row's style index under key 0xFA5 is resolved in the source styles, with 11 as the
		// fallback, and imported into the target styles.
		final int styleIndex = (Integer)srcRow.getRowProperties( ).getValueOrDefault( 0xFA5 );
		final Style srcStyle = context.getSourceStyles( ).getByIndexOrFallback( styleIndex, 11 );
		return context.getTargetStyles( ).importStyleWith( context, srcStyle );
	}
	
	/**
	 * Imports the style referenced by the source attribute into the destination document and sets it on the target collection.
	 *
	 * @param sourceAttr The collection that contain style to import from.
	 * @param targetAttr The collection to apply the imported style.
	 */
	private void copyStyleAttribute(AttrCollection sourceAttr, AttrCollection targetAttr, int key) {
		// Get the associated style object from the source document.
		int styleIndex = (Integer)sourceAttr.getValueOrDefault( key );
		// A style that is missing or is the default style gets no local reference on the target;
		// its key is removed instead.
		Style srcStyle = context.getSourceStyles( ).getByIndex( styleIndex, false );
		// Quick return if the style does not exist or is just the default style.
		if (srcStyle == null || StyleHelper.isDefaultStyle( srcStyle ) ) {
			targetAttr.remove( key );
			return;
		}
		// Temporarily import with destination styles instead of keeping source formatting.
		int existingImportFormatMode = context.getImportMode( );
		// The original mode is put back at the end, so callers and later nodes still see the mode
		// they set.
		if ( context.getImportMode( ) == ImportFormatMode.KEEP_SOURCE_FORMATTING )
			context.setImportMode( ImportFormatMode.USE_DESTINATION_STYLES );
		Style dstStyle = context.getTargetStyles( ).importStyleWith( context, srcStyle );
		// If the imported style has style identifier 0, remove the attribute instead of setting it.
		if ( dstStyle.getStyleIdentifier( ) == 0 ) {
			targetAttr.remove( key );
		} else {
			// The reference is stored as a local value pointing to the destination style's index.
			targetAttr.setLocal( key, dstStyle.getIndex( ) );
		}
		context.setImportMode( existingImportFormatMode );
	}
	
	private void copyListFormatting( ParagraphAttrCollection srcParaAttr, ParagraphAttrCollection dstParaAttr ) {
		NodeImporter.copyListFormat( srcParaAttr, dstParaAttr, context );
	}
	
	/**
	 * Copies both the paragraph's current style (0) and its next style (1), as long as they are
	 * built-in and missing from the destination.
	 */
	private void copyParagraphStyles( Paragraph srcPara ) {
		Style srcCurrentStyle =  srcPara.getParagraphStyle(0);					
		copyBuiltInStyle( srcCurrentStyle );
		Style srcNextStyle = srcPara.getParagraphStyle(1);
		copyBuiltInStyle(srcNextStyle);				
	}
	
	/**
	 * Takes the source built-in style and imports it to the destination document if it does not already exist.
	 * @param srcStyle - Source built-in style to import.
	 */
	private void copyBuiltInStyle( Style srcStyle ) {
		// Only interested in copying built-in styles if they do not already exist.
		if ( !srcStyle.getBuiltIn( ) )
			return;
		// A built-in style already present by identifier or by name is left alone; otherwise the
		// destination's own built-in definition for that identifier is added as a copy.
		StyleCollection dstStyles = context.getTargetStyles( );
		Style dstStyle = findExistingStyle( dstStyles, srcStyle );
		if ( dstStyle != null )
			return;
		
		dstStyle = dstStyles.getBuiltInStyles( ).getByIdentifier( srcStyle.getStyleIdentifier( ), false );
		dstStyles.addCopy( dstStyle );
	}
		
	/**
	 * A run is trackable when its parent paragraph is; a run with no parent paragraph gives null
	 * and so false.
	 */
	private boolean isTrackedRun( MarkerNode srcNode ) {
		return isTrackable( srcNode.getParentParagraph_IInline( ) );
	}
	
	/**
	 * A paragraph is excluded when it is missing, in a glossary, or outside a story, and when it
	 * is a header or footer during a document or section import with IgnoreHeaderFooter set.
	 * Inside the imported node's own container, footnote, comment and excluded text box paragraphs
	 * are also excluded.
	 */
	private boolean isTrackable( Paragraph srcPara ) {
		if ( srcPara == null )
			return false;

		if ( srcPara.getDocument( ) instanceof GlossaryDocument )
			return false;

		Story parentStory = srcPara.getParentStory( );
		if ( parentStory == null )
			return false;

		// Header and footer exclusion applies only when the imported node is a whole document or
		// section.
		boolean isDocumentOrSection = (context.getCurrentNode( ).getNodeType( ) == NodeType.DOCUMENT) ||
			(context.getCurrentNode( ).getNodeType( ) == NodeType.SECTION);
		boolean isMainText = (parentStory.getStoryType( ) == StoryType.MAIN_TEXT);
		if ( isDocumentOrSection && !isMainText	&&	context.getFormatOptions( ).getIgnoreHeaderFooter( ) )
			return false;

		Node parentNode = srcPara.getParentNode( );
		if ( parentNode == null )
			return false;
		// Paragraphs in comments, footnotes and excluded text boxes of the imported node are skipped.
		if ( NodeUtils.isSameContainer( parentNode, context.getCurrentNode( ) ) ) {
			if (parentNode.getNodeType( ) == NodeType.FOOTNOTE)
				return false;
			if (parentNode.getNodeType( ) == NodeType.COMMENT)
				return false;
			if (srcPara.getOuterParentNode( ) instanceof Shape
				&& isExcludedTextBox( srcPara ))
				return false;
		}

		return true;
	}
	
	/**
	 * With IgnoreTextBoxes set, every text box paragraph is excluded. Otherwise only those whose
	 * outer parent is not a Shape with an offset are excluded.
	 */
	private boolean isExcludedTextBox(Paragraph srcPara){
		if (context.getFormatOptions( ).getIgnoreTextBoxes( ))
			return true;
		Shape parentShape = com.drarorel.tika.asp.words.internal.NodeUtils.tryCast( srcPara.getOuterParentNode( ), Shape.class );
		return (parentShape == null) || !parentShape.hasOffset( );
	}
	
	/**
	 * Reports whether every style used under the node already matches its destination counterpart.
	 * It returns false at the first mismatch in run properties, paragraph properties or associated
	 * list, or for a missing built-in style whose linked style index is not 12287. Missing user
	 * styles are ignored.
	 */
	private boolean hasSameStyles( Node node ) {
		StyleCollection srcStyles = context.getSourceStyles( );
		StyleCollection dstStyles = context.getTargetStyles( );
		// isComparingStyles is true when the default run or paragraph attributes of the two
		// documents differ.
		boolean isComparingStyles = !((srcStyles.getDefaultRunAttributes( ).equalsExcept( dstStyles.getDefaultRunAttributes( ), null ) )
			&& (srcStyles.getDefaultParagraphAttributes( ).equalsExcept( dstStyles.getDefaultParagraphAttributes( ), null ) ));

		ObjectSet<Integer> styleIds = collectStyleIds( node );
		for (Iterator iterator = styleIds.iterator( ); iterator.hasNext( ); ) {
			Integer styleIndex = (Integer)iterator.next( );
			Style srcStyle = srcStyles.getByIndex( styleIndex, false );
			if (srcStyle == null)
				continue;
			Style dstStyle = findExistingStyle( dstStyles, srcStyle );
			if (dstStyle == null) {
				if (srcStyle.getBuiltIn( ) && srcStyle.getLinkedStyleIndex( ) != 12287)
					return false;
				continue;
			}
			// Paragraph styles are compared with 33 and 65 instead of 32 and 64 when the document
			// defaults differ.
			int runStyleType = 32;
			int paraStyleType = 64;
			// Paragraph styles are compared differently when the document defaults differ.
			if ( isComparingStyles  && srcStyle.getType( ) == StyleType.PARAGRAPH ) {				
				runStyleType = 33;
				paraStyleType = 65;
			}				
			// Compare properties of the source style with the properties of the destination style.
			RunAttrCollection srcRunProps = srcStyle.buildRunProps( runStyleType);
			RunAttrCollection dstRunProps = dstStyle.buildRunProps( runStyleType);
			if ( !(srcRunProps.equalsExcept( dstRunProps, Style.unusedFlagsIndex ) ) )
				return false;

			if (srcStyle.getType( ) != StyleType.CHARACTER) {
				ParagraphAttrCollection srcParaProps = srcStyle.buildParaProps( paraStyleType );
				ParagraphAttrCollection dstParaProps = dstStyle.buildParaProps( paraStyleType );
				if ( !(srcParaProps.equalsExcept( dstParaProps, Style.unusedFlagsIndex )) )
					return false;

				// Compare the lists associated with the styles.
				if ( !needsNewList( srcStyle.getAssociatedList( ), dstStyle.getAssociatedList( ) ))
					return false;
			}
		}	
		return true;
	}
	
	/**
	 * Returns true when the two lists count as compatible: the same reference (including both
	 * null), different ids without KeepSourceNumbering, or a target definition that needs a
	 * numbering update. Exactly one null gives false; otherwise the result is list equality.
	 */
	private boolean needsNewList( List srcList, List dstList){
		if ( com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals( srcList, dstList )	)
			return true;

		if ( com.drarorel.tika.asp.words.internal.NodeUtils.isOneNull( srcList, dstList ) )
			return false;
		
		if ( srcList.getListId( ) != dstList.getListId( ) && !context.getFormatOptions( ).getKeepSourceNumbering( ) )
			return true;
		
		ListDefinition listDef = context.getTargetLists( ).findDefinitionById( srcList.getListDefinition( ).getListId( ) );
		if ( listDef != null 
					&& context.needsNumberingUpdate( listDef.getListId( )) )
			return true;
		return srcList.equals( dstList ) ;		
	}
	
	/**
	 * A marker node gets index 0 added as well, so the default style is compared too.
	 */
	private static ObjectSet<Integer> collectStyleIds( Node node ){
		ObjectSet<Integer> styleId = new ObjectSet<Integer>( );
		collectStyleIdsInto( node, styleId );
		if ( node instanceof MarkerNode )
			styleId.add( 0 );
		return styleId;
	}
	
	/**
	 * Collects style identifiers for paragraphs and inline nodes in a node recursively.
	 */
	private static void collectStyleIdsInto( Node node, ObjectSet<Integer> styleIds ){		
		// Children are visited before the node itself, so nested runs and paragraphs are collected
		// at any depth.
		if ( node.isComposite( ) ) {
			Iterator iterator = ((CompositeNode)node).iterator( );
			while ( iterator.hasNext( ) )
				collectStyleIdsInto( (Node)iterator.next( ), styleIds );			
		}	
		
		// Markers contribute their key 0x32 (50) values and paragraphs their key 0x3E8 (1000)
		// values, the same keys that copyStyleAttribute remaps.
		final MarkerNode markerNode = com.drarorel.tika.asp.words.internal.NodeUtils.tryCast( node, MarkerNode.class );
		if ( markerNode != null ) {
			addStyleId( styleIds, markerNode.getRunPr_IInline( ), 0x32 );
			return;
		}
		if (node.getNodeType( ) == NodeType.PARAGRAPH)
			addStyleId( styleIds, ((Paragraph) node).getParagraphProperties(), 0x3E8);
	}
	
	/**
	 * Reads the key twice, with second arguments 0 and 1, and adds both values.
	 */
	private static void addStyleId( ObjectSet<Integer> target, WordAttrCollection attrs, int key) {
		target.add( (Integer)attrs.getValueOrDefault( key, 0 ) );
		target.add( (Integer)attrs.getValueOrDefault( key, 1 ) );
	}
	
	/**
	 * Returns Long.MAX_VALUE unless the closest earlier non-blank sibling paragraph has a smaller
	 * indent sum. For example, 720 against 1440 returns this paragraph's list definition id. The
	 * earlier paragraph does not have to be a list item.
	 */
	private static long getMergedListId( Paragraph para ) {
		long mergedParaListId = Long.MAX_VALUE;
		Paragraph prevPara = findPreviousListParagraph( para );
		if ( prevPara != null	&&	getIndentSum( prevPara ) < getIndentSum( para ) )
			mergedParaListId = para.getListFormat( ).getList( ).getListDefinitionId( );
		return mergedParaListId;
	}
	
	private static int getIndentSum( ParaAttrSource paraAttrSource ) {
		// Adds the values fetched for keys 0x488 and 0x492; both are expected to be present as
		// Integer values.
		return ((Integer)paraAttrSource.fetchParaAttr( 0x488 )).intValue( ) + ((Integer)paraAttrSource.fetchParaAttr( 0x492 )).intValue( );
	}
	
	private static Paragraph findPreviousListParagraph( Paragraph para ) {
		for (Node sibling = para.getPreviousSibling( ); sibling != null; sibling = sibling.getPreviousSibling( ) ) {
			if (sibling.getNodeType( ) == NodeType.PARAGRAPH) {
				final Paragraph siblingPara = (Paragraph)sibling;
				if ( !isBlankParagraph( siblingPara ) )
					return siblingPara;
			}
		}
		return null;
	}
	
	/**
	 * A paragraph is blank when every child is an empty marker or a run whose text is not reported
	 * as non-blank; one run of spaces is blank, while a non-empty field or shape is not.
	 */
	private static boolean isBlankParagraph( Paragraph para ){
		Iterator iterator = para.getChildNodes( ).iterator( );
		while ( iterator.hasNext( ) ) {
			Node node = (Node)iterator.next( );
			if ( !NodeUtils.isEmptyMarker( node ) && node.getNodeType( ) != NodeType.RUN )
				return false;
			
			Run run = node.getNodeType( ) == NodeType.RUN ? (Run)node: null;
			if ( node.getNodeType( ) == NodeType.RUN 
					&& StringUtil2.isNotBlank( run.getText( ) ) )
				return false;
		}
		return true;
	}
	/**
	 * Gets the context being used during the import of nodes.
	 */
	final ImportContext getContext( ) { return context; }	
	/**
	 * Built on first use from every BookmarkStart in the destination tree, then only extended by
	 * the names this importer assigns.
	 */
	private ObjectSet<String> getUsedBookmarkNames( ) {
		if ( usedBookmarkNames == null ) {
			usedBookmarkNames = new ObjectSet<String>( );
			
			NodeCollection bookmarks = context.getTargetDocument( ).getChildNodes( NodeType.BOOKMARK_START, true );
			for ( BookmarkStart node : (NodeCollection<BookmarkStart>)bookmarks ) {
				usedBookmarkNames.add( node.getName( ) );
			}
		}
		return usedBookmarkNames;
	}
	
	private ImportContext context;
	/**
	 * Imported shapes keyed by the id they had before renumbering.
	 */
	private IdMap2<ShapeBase> shapeById = new IdMap2<ShapeBase>( );
	/**
	 * Shapes with a group reference, keyed by their OffsetX.
	 */
	private IdMap2<ShapeBase> pendingGroupShapes = new IdMap2<ShapeBase>( );
	/**
	 * Group members keyed first by OffsetY and then by OffsetZ.
	 */
	private IdMap2<IntKeyMap<ShapeBase>> shapeGroups = new IdMap2<IntKeyMap<ShapeBase>>( );
	private ObjectSet<String> usedBookmarkNames;
	/**
	 * Maps a renamed source bookmark name to its new name until the matching end is copied.
	 */
	private HashMap<String,String> renamedBookmarks = new HashMap<String, String>( );
	/**
	 * Renamed "_GoBack" starts and ends, paired by index in removeGoBackBookmarks.
	 */
	private ArrayList<BookmarkStart> goBackStarts = new ArrayList<BookmarkStart>( );
	private ArrayList<BookmarkEnd> goBackEnds = new ArrayList<BookmarkEnd>( );
	/**
	 * Recomputed at the start of each import call and read while runs and paragraphs are copied.
	 */
	private boolean formatRequiresCopy;
	private ImportFormattingRebuilder formattingRebuilder;

	/**
	 * The style of the collection that stands for the source style: a built-in style by its style
	 * identifier, a user style by its name.
	 */
	private static Style findExistingStyle( StyleCollection styles, Style style ) {
		// A built-in style is first looked up by identifier; if that fails, and for every user
		// style, the lookup falls back to the style's name.
		Style existingStyle;
		if ( style.getBuiltIn( ) && ( existingStyle = styles.getByIdentifier( style.getStyleIdentifier( ), false ) ) != null )
			return existingStyle;
		return styles.getByName( style.getName( ), false );
	}
}
