package tika.words;

import tika.words.internal.DisposableNode;

/**
 An interface for plugging a custom text shaping library into the API.
*/
public interface ITextShaper extends DisposableNode
{
	/** 
	 Shapes the given text.
	 @param textToShape Array of strings to shape.
	 @param length Count of text items to shape.
	 @param markupLanguage Markup language.
	 @param embedLevels Embedding levels.
	 @return Text shaping results.
	*/
	public Cluster[][] shapeText(String[] textToShape, int length, int markupLanguage, int... embedLevels);
}
