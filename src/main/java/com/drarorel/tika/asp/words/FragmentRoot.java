package com.drarorel.tika.asp.words;

/**
 * The root of the tree of an HTML fragment.
 */
final class FragmentRoot extends Element
{
	FragmentRoot()
	{
		super("#fragment-root");
	}

	/**
	 * Writes only the children; the placeholder root name never reaches the output.
	 */
	@Override
	final void write(HtmlDocumentWriter writer)
	{
		for (HtmlOutputNode child : getChildNodes())
		{
			child.write(writer);
		}
	}
}
