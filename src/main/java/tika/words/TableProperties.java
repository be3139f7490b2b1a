/*
 * Carries a table style's settings (indent, preferred width, autofit flag, style name, title and
 * description) plus a border context that is created with the object and exposed only through a
 * getter.
 */
package tika.words;

/**
 * 表格样式属性
 */
class TableProperties extends FamilyStyle
{
	private int indent;
	private StyleContext3 borders = new StyleContext3();
	private PreferredWidth preferredWidth;
	String title;
	String description;
	private String styleName;
	private boolean allowAutoFit = false;
	
	/**
	 * Preferred width starts as PreferredWidth.AUTO and autofit as false, so a style that sets
	 * neither keeps these values.
	 */
	TableProperties()
	{
		preferredWidth = PreferredWidth.AUTO;
	}
	

	final String getStyleName()
	{
	     return styleName;
	}
	final void setStyleName( String value)
	{
	     styleName = value;
	}
	final int getIndent()
	{
	     return indent;
	}
	final void setIndent( int value)
	{
	     indent = value;
	}

	final boolean isAllowAutoFit()
	{
	     return allowAutoFit;
	}
	final void setAllowAutoFit( boolean value)
	{
	     allowAutoFit = value;
	}

	final PreferredWidth getPreferredWidth()
	{
	     return preferredWidth;
	}
	final void setPreferredWidth( PreferredWidth value)
	{
	     preferredWidth = value;
	}
	
	final StyleContext3 getBorders()
    {
        return borders;
    }

}
