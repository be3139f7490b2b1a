package tika.words;

/**
 An interface for getting new instances of ITextShaper objects.
*/
public interface ITextShaperFactory
{
	/** 
	 Gets a text shaper.
	 @param familystyle Font family name.
	 @param size Font size.
	 @return Text shaper.
	*/
	public ITextShaper getTextShaper(String familystyle, int size);

	/** 
	 Gets a text shaper.
	 @param family Font family name.
	 @param faceName Font data.
	 @param leaveOpen Additional parameter.
	 @return Text shaper.
	*/
	public ITextShaper getTextShaper(String family, byte[] faceName, int leaveOpen);
}
