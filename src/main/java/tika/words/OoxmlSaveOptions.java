/*
 * Holds the options for saving OOXML documents: a save format limited to codes 20 to 27, an
 * optional password, a compliance level, legacy control character handling and a compression
 * level. Compliance is kept as an internal value from 0 to 2, and the class records whether it was
 * ever set explicitly, so later code can tell a chosen ECMA_376_2006 from the default. The four
 * package-private flags are always true, since no code here changes them.
 */
package tika.words;

/** 
	SaveOption type that determines the save format of OOXML 
	(ex, docx) documents and behavior of the save process.
	*/
public class OoxmlSaveOptions extends SaveOptions 
{

	/**
	 * Becomes true on the first successful setCompliance call and never goes back; the default of
	 * 0 leaves it false.
	 */
	private boolean complianceSet;
	private int saveFormat;

	/** 
	Creates an instance of this class with format Docx.
	*/
	public OoxmlSaveOptions()
	{
		// Defaults to save format code 20, which setSaveFormatValue accepts.
		this(20); 
	}

	/** 
	Creates an instance of this class with specified format. Format 
	should be OOXML (i.e. docx, dotx, docm, dotm) otherwise the exception
	will be thrown.
	@param saveFormat SaveFormat value.
	*/
	public OoxmlSaveOptions(int saveFormat)
	{
		setSaveFormatValue(saveFormat);
	}

	/** 
	The format in which the document will be saved if this instance of
	SaveOptions is passed to the Save method.
	*/
	@Override
	public int getSaveFormat()
	{ 
		return saveFormat; 
	}
	@Override
	public void setSaveFormat(int value) 
	{ 
		setSaveFormatValue(value); 
	}

	/**
	 * Shared by the constructor and the setter, so both reject any code outside 20 to 27 with
	 * IllegalArgumentException; the setter leaves the previous format unchanged.
	 */
	private void setSaveFormatValue(int saveFormat)
	{
		switch (saveFormat)
		{
			case 20: 
			case 21: 
			case 22: 
			case 23: 
			case 24: 				
			case 25: 
			case 26:
			case 27:
				this.saveFormat = saveFormat;
				break;
			default:
				throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
		}
	}

	/** 
	The password to encrypt a saved document with.
	*/
	public String getPassword()
	{
		return password;
	}
	public void setPassword(String value)
	{
		password = value;
	}

	/** 
	Gets or sets the Open Office XML (OOXML) compliance level that should be used
	when saving a WordprocessingML document.

	<p>Default value is {@link OoxmlCompliance#ECMA_376_2006}.</p>
	*/
	public int getCompliance()
	{
		// Maps the internal value back to the public constant; the two numberings coincide, but
		// the switch keeps them independent.
		switch (compliance)
		{
			case 0: 
				return OoxmlCompliance.ECMA_376_2006;
			case 1: 
				return OoxmlCompliance.ISO_29500_2008_TRANSITIONAL;
			case 2: 
				return OoxmlCompliance.ISO_29500_2008_STRICT;
		}

		throw new IllegalStateException("Unknown OOXML version value.");
	}

	public void setCompliance(int value)
	{
		// Unknown values throw IllegalStateException and leave both the compliance value and the
		// set flag untouched.
		switch (value)
		{
			case OoxmlCompliance.ECMA_376_2006:
				setComplianceValue(0);
				break;
			case OoxmlCompliance.ISO_29500_2008_TRANSITIONAL:
				setComplianceValue(1);
				break;
			case OoxmlCompliance.ISO_29500_2008_STRICT:
				setComplianceValue(2);
				break;
			default:
				throw new IllegalStateException("Unknown OOXML version value.");
		}
	}

	/** 
	Gets or sets flag that specifies whether legacy control characters are kept.

	<p>Default value is false.</p>
	*/
	public boolean getKeepLegacyControlChars()
	{
		return keepControlChars;
	}

	public void setKeepLegacyControlChars(boolean value)
	{
		keepControlChars = value;
	}

	/** 
	Gets or sets the level of package compression.
	Default value is 0.
	*/
	public int getCompressionLevel()
	{
		return compressionLevel;
	}

	/** 
	Gets or sets the level of package compression.
	*/
	public void setCompressionLevel(int value)
	{
		// Stored without a range check.
		compressionLevel = value;
	}

	private int compliance = 0;
	/**
	 * Always true, because nothing in this class assigns them after initialization.
	 */
	private boolean flagH = true, flagG = true, flagF = true, flagE = true; 
	private boolean keepControlChars = false;

	private int compressionLevel = 0;
	private String password;

	final int getComplianceValue()
	{
		return compliance; 
	}
	private void setComplianceValue(int complianceValue)
	{
		compliance = complianceValue; complianceSet = true;
	}

	final boolean isFlagH()
	{
		return flagH;
	}
	final boolean isFlagG()
	{
		return flagG;
	}
	final boolean isFlagF()
	{
		return flagF;
	}
	final boolean isFlagE()
	{
		return flagE;
	}

	final boolean isComplianceSet()
	{
		return complianceSet;
	}
}
