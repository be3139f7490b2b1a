package tika.words;

/**
 * Represents a custom font source that uses a file to store fonts.
 */
public class FileFontSource extends FontSourceBase implements tika.words.internal.FontSource
{
	/**
	 * Initializes a new instance of this class.
	 */
	public FileFontSource(String filePath)
	{
		// No priority is given here, so the superclass's no-argument constructor supplies it.
		m_FilePath = filePath;			
	}
	/**
	 * Initializes a new instance of this class with specified priority.
	 */
	public FileFontSource(String filePath, int priority)
	{
		super(priority);
		m_FilePath = filePath;
	}
	/**
	 * Gets path to a file with fonts.
	 */
	public String getFilePath()
	{
		return m_FilePath;
	}
		
	/**
	 * Returns the type of this font source.
	 */
	@Override
	public int getType()
	{
		return 0;
	}

	private String m_FilePath;

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Iterable<tika.words.internal.FontData> getFontDataInternal()
	{
		// Each call yields a new single-element sequence for the path. The path is not checked
		// here.
		tika.words.internal.FontData[] array = {new tika.words.internal.FontFile(m_FilePath)};
		return tika.words.internal.ArrayUtil2.asIterable(array);
	}	
}
