package tika.words;

import tika.words.internal.XpsWriter;

/**
 * Only save formats 41 and 46 are accepted, and 46 switches the writer to package output.
 */
public class XpsSaveOptions extends FixedPageSaveOptions {

	public XpsSaveOptions( )
	{
		this( 41 );
	}

	public XpsSaveOptions( int saveFormat )
	{
		super();

		setFormat( saveFormat );
	}

	@Override
	public int getSaveFormat( )
	{
		return saveFormat;
	}

	@Override
	public void setSaveFormat( int value )
	{
		setFormat( value );
	}

	/**
	 * The constructor and the setter both use this. An unsupported format throws
	 * IllegalArgumentException before the stored value is touched.
	 */
	private void setFormat( int saveFormat )
	{
		switch ( saveFormat )
		{
			case 41:
			case 46:
				this.saveFormat = saveFormat;
				break;
			default:
				throw new IllegalArgumentException( "An invalid SaveFormat for this options type was chosen." );
		}
	}
	
	public OutlineOptions getOutlineOptions( )
	{
		return outlineOptions;
	}

	@Override
	final boolean getCreateOutlinesForHeadingsInTables( )
	{
		return getOutlineOptions( ).getCreateOutlinesForHeadingsInTables( );
	}
	
	public boolean getUseBookFoldPrintingSettings( )
	{
		return useBookFoldPrintingSettings;
	}

	public void setUseBookFoldPrintingSettings( boolean value )
	{
		useBookFoldPrintingSettings = value;
	}

	final XpsWriter createDocumentWriter( Document document )
	{
		XpsWriter writer = new XpsWriter( document.getDocumentProperties( ) );
		writer.setOutlineSettings(outlineOptions.getSettings( ));
		writer.setRenderingOptions( getMetafileRenderingOptions( ).createOptions( document, getOptimizeOutput( ) ) );

		// Format 46 turns package output on; 41 leaves it off.
		writer.setPackageOutput( getSaveFormat( ) == 46 );
		writer.setWarningCallback( new WarningCallbackAdapter( document.getWarningCallback( ) ) );
		writer.setJpegQuality( getJpegQuality( ) );

		return writer;
	}

	private int saveFormat;
	private boolean useBookFoldPrintingSettings;
	private OutlineOptions outlineOptions = new OutlineOptions( );
}
