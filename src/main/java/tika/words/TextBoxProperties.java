/*
 * Read-only text box settings: wrap mode, layout flow and markup language codes, a vertical-flow
 * flag and a float horizontal margin.
 */
package tika.words;

/**
* Text box properties of a shape.
**/
interface TextBoxProperties
{
	public abstract int getTextBoxWrapMode_ITextBox();
	public abstract int getTextboxLayoutFlow_ITextBox();
	public abstract boolean hasVerticalTextFlow_ITextBox();
	public abstract byte getMarkupLanguage_ITextBox();
	public abstract float getHorizontalMargins_ITextBox();
}
