/*
 * Shape node of kind 11 that carries a nesting depth, one font part and a name-keyed map of font
 * parts. Its property-holder getters return fresh default objects or null, and its matching
 * setters ignore their argument.
 */
package tika.words;

import java.util.HashMap;

import tika.words.internal.PackagePart;

final class FormatNode extends ShapeWrapper2 implements PropertyHolder4
{
	@Override
	final ShapeWrapper2 copy(boolean deep, NodeListener listener)
	{
		FormatNode clone = (FormatNode)super.copy(deep, listener);
		// The clone gets its own copy of the font part rather than sharing this node's; fontMap is
		// left as super.copy produced it.
		clone.fontCache = fontCache.copy();
		return clone;
	}
	
	@Override
	public final Fill2 getCharStyle()
	{
		// Each call builds a new renderer, so changes made to the returned fill are not kept on
		// this node.
		return new ShapeRunRenderer();
	}
	
	@Override
	public final void setFooter(Fill2 value)
	{
		// Not used.
	}
	
	@Override
	public final LineFormat getFrameProperties()
	{
		return new LineFormat();
	}
	
	@Override
	public final void setFrameProperties(LineFormat value)
	{
		// Not used.
	}
	
	@Override
	public final StyleRefs getMargins()
	{
		// Callers get null here and must handle a missing margins value.
		return null;
	}
	
	@Override
	public final void setNumberingProperties(StyleRefs value)
	{
		// Not used.
	}
	
	final int getDepth() { return depth; }
	
	final void setDepth(int value) { depth = value; }
	
	final PackagePart getFontCache() { return fontCache; }
	
	final void setFontCache(PackagePart value) { fontCache = value; }
	
	final HashMap<String, PackagePart> getFontMap() { return fontMap; }
	
	@Override
	final int getKind() { return 11; }
	
	private int depth;
	private PackagePart fontCache;
	private HashMap<String, PackagePart> fontMap = new HashMap<String, PackagePart>();
}
