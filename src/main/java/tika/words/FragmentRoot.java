package tika.words;

/**
 * HTML片段的树结构的根。
 */
final class FragmentRoot extends ElementNode5
{
	FragmentRoot()
	{
		super("#fragment-root");
	}

	/**
	 * Writes only the children; the placeholder root name never reaches the output.
	 */
	@Override
	final void write(PrettyHtmlWriter writer) throws Exception
	{
		for (Node3 child : getChildNodes())
		{
			child.write(writer);
		}
	}
}
