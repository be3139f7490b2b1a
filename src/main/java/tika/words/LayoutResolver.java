package tika.words;

final class LayoutResolver extends FieldPart {
	@Override
	final LayoutNode3 newInstance( )
		{ return new LayoutResolver( ); }
	
	/**
	 * Returns the node after startFrom. With no start, it begins from the last child of the
	 * target's type-3 story, or else from the first child under the chain head.
	 */
	static LayoutNode2 resolve( LayoutNode2 startFrom, TableCell target )
	{
		if (startFrom == null)
		{
			TableCell targetStory = findStoryByType(target, 3);
			// an empty story has no last child to start from
			if (targetStory != null && targetStory.getShading( ).isEmpty( ))
				return null;
			if (targetStory == null)
			{
				TextRunProperties runProps = target.getRoot( ).getChain( );
				FieldPart part = (FieldPart)runProps.getHead( );
				if (part == null)
					return null;

				switch (part.getHead( ).getLayoutType( ))
				{
					case 4:
						Binding binding = (Binding)part.getHead( );
						return (LayoutNode2)((ElementHolder)binding.getHead( )).getFirstChild( );
					case 32:
						return (LayoutNode2)part.getHead( ).getFirstChild( );
					default:
						throw new IllegalStateException( "Unexpected layout type." );
				}
			}
			else
			{
				startFrom = (LayoutNode2)targetStory.getShading( ).getLastChild( );
			}
		}

		LayoutNode2 lastChild = startFrom.getNext( );
		if (lastChild == null)
			return null;
		
		ChainRoot targetRoot, startRoot;
		// The next node may sit on another page layout while the target is in main text (block
		// kind 0). Then the node is returned only when both share one chain root; otherwise the
		// result is null.
		if(lastChild.getOwner( ).getPageLayout( ) != startFrom.getOwner( ).getPageLayout( ))
		{
			targetRoot = (ChainRoot)target.getOwner( );
			boolean mainText = targetRoot.getOwner2( ).getBlockKind( ) == 0;

			if (mainText)
			{
				targetRoot = (ChainRoot)target.getOwner( );

				TableCell tableCell = (TableCell)lastChild.findAncestorOfType( 2 );
				startRoot = (ChainRoot)tableCell.getOwner( );
				if (targetRoot != startRoot)
					return null;
			}
		}

		return lastChild;
	}
}
