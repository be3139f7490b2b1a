package tika.words;

final class NodeNavigator extends BlockNode {
	@Override
	final int getPartType( )
		{ return 512; }

	@Override
	final int getOffset( ) throws Exception
	{
		// The border's next start is used when a border exists and the flow type is not 1.
		// Otherwise the cell height is used.
		TableCell parent = (TableCell)getContainer( );
		BorderSet border = parent.getBorder( );
		if (border != null &&
			((ChainRoot)parent.getOwner( )).getOwner2( ).getFlowType( ) != 1)
		{
			return border.getNextStart( );
		}

		return parent.getHeightValue( );
	}

	@Override
	final int getWidth( ) throws Exception
		{ return getContainer( ).getWidth( ); }
	
	@Override
	final BlockPart insertCopy( ) throws Exception
	{
		TableCell parent = (TableCell)getContainer( );
		TableCell correctCell;
		ChainRoot source;
		TableCell nextCell = parent.getNextCellOrRow( );

		// A new copy of the cell is inserted in two cases: for the last cell of main text when
		// endnotes are not suppressed, or for a first child. Otherwise the existing next cell or
		// row is reused.
		if ((source = ((ChainRoot)parent.getOwner( ))).getOwner2( ).getBlockKind( ) == 0 &&
				parent.getNextSibling( ) == null && !source.getOwner2( ).getSuppressEndnotes( ))
		{
			correctCell = (TableCell)parent.insertCopy( );
		}
		else if (parent.isFirstChild( ))
		{
			correctCell = (TableCell)parent.insertCopy( );
		}
		else
		{
			correctCell = nextCell;
		}

		return ((StoryPartBase)getOwner( )).appendStory( correctCell, true );
	}

	@Override
	final protected int getPrimaryType( )
		{ return 15; }

	@Override
	final protected int getAltType( )
		{ return 16; }

	@Override
	final protected int getSecondaryType( )
		{ return 17; }

	@Override
	final protected boolean usesSpecialWidth( )
	{
		BlockPart previous;
		// queried only; the result is not used
		if((previous = (BlockPart)getPrevSibling( )) != null &&
			previous.isEmpty( ))
		{
		}

		// Special width applies only when a previous sibling exists on the same page layout.
		if ((previous = (BlockPart)getPrevSibling( )) == null ||
			getContainer( ).getOwner( ).getPageLayout( ) != previous.getContainer( ).getOwner( ).getPageLayout( ))
		{
			return false;
		}

		return true;
	}
}
