package tika.words;

import tika.words.internal.CollectionUtil;

final class FieldStateHandler extends Element3 {
	@Override
	final boolean matchesAt( String text, int offset )
	{
		return offset == text.length( );
	}

	/**
	 * Returns true only in the marked paths; every break ends in false.
	 */
	@Override
	final boolean dispatch( Element3 sender )
	{
		AngleBracketParser parser;
		ElementContainer vp;

		switch (sender.getType( ))
		{
			case 16:
				// With no open type-16 parser, markers are activated instead of closing one.
				if ((parser = (AngleBracketParser)findLastWithFlag( (byte) 16, true )) == null)
				{
					activateMarkers( (byte) 16 );
					break;
				}

				parser.close( );
				Element3 container = parser.getContainer( );
				if (container.getType( ) == 16 && container.isActive( ))
				{
					parser.closeAll( );
					break;
				}
				else
				{
					if ((container.getType( ) == 22 ||
						 container.getType( ) == 23) &&
						container.getAction( ) != 3)
					{
						parser.closeAll( );
						break;
					}

					// Reached when the container is neither an active type 16 nor a type 22 or 23
					// with an action other than 3.
					return true;
				}
			case 11:
				TextNodeBuilder builder;
				if ((vp = findFirstWithFlag( (byte) 16, false )) != null)
				{
					TabSpaceHandler tabHandler;

					// A trailing TabSpaceHandler takes the sender's body, and handling stops with
					// true.
					if ((tabHandler = CollectionUtil.cast( vp.getLast( ), TabSpaceHandler.class )) != null)
					{
						CollectionUtil.add( tabHandler.getTextList( ), sender.getBody( ) );
						activateMarkers( (byte) 16 );
						return true;
					}
					else if ((builder = (TextNodeBuilder)vp.findChildByType( (byte) 12 )) != null)
					{
						builder.close( );
					}

					toggleMarkers( (byte) 16 );
				}
				break;
			case 15:

				if (getContainer( ).getType( ) == 12 &&
					RuleLineToken.isSimple( (TextNodeBuilder)getContainer( ) ))
				{
					sender.setAction( 0 );
				}
				break;
			case 19:
				TextNodeBuilder textBuilder;

				TableColumnSet comparer;

				if (getContainer( ).getType( ) != 12)
					break;
				textBuilder = (TextNodeBuilder)getContainer( );

				if ((comparer = (TableColumnSet)sender).contains(textBuilder))
				{
					sender.setAction( 0 );
					break;
				}

				if (!textBuilder.hasMarker())
				{
					break;
				}
				
				parser = (AngleBracketParser)textBuilder.findFirstOfType( (byte) 16 );
				int stackIndex = textBuilder.getTextList( ).size( ) - 1;
				// Nothing is split off while the parser is active or when one entry (index 0) or
				// none (index -1) remains.
				if (parser.isActive( ) || stackIndex <= 0)
				{
					break;
				}

				parser.closeAll( );

				// Moves the last text entry into a new builder, then opens one new parser for each
				// nested marker level.
				vp = textBuilder.findLastWithFlag( (byte) 16, false ).getContainer( );
				(builder = new TextNodeBuilder( )).matchesAt( (String)textBuilder.getTextList( ).get( stackIndex ), 0 );
				vp.addChild( builder ).close( );
				textBuilder.getTextList( ).remove( stackIndex );

				for (ElementContainer marker = parser; marker != null; marker = marker.findFirstWithFlag( (byte) 16, false ))
					vp = (ElementContainer)vp.addChild(new AngleBracketParser( ));
				break;
			default:
				toggleMarkers( (byte) 16 );
				if ((vp = findLastWithFlag( (byte) 16, false )) != null)
					vp.closeNonMatching( (byte) 12 );
				break;
		}

		return false;
	}

	@Override
	final byte getType( )
		{ return 11; }

	@Override
	final int getWidth( )
		{ return 0; }
	
	@Override
	protected final boolean isSpace (char c)
		{ return false; }
}
