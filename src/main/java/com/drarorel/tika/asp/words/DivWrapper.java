/*
 * Moves all children of a target ancestor element into a new inline-block div, then makes that div
 * the ancestor's only child. The target is found by walking up from the element given at
 * construction. The wrapper fills its parent at 100 percent width and height. When the target's
 * own parent declares a CSS height, the wrapper uses that length as its height instead. canFollow
 * lets two wrappers be grouped when both resolve to the same target ancestor.
 */
package com.drarorel.tika.asp.words;

class DivWrapper extends AbstractTask
{
	private Element parentNode;
	DivWrapper(Element parentNode)
	{
		parentNode.getName();
		this.parentNode=parentNode;
	}
	@Override
	final void run()
	{
		Element parent=findTargetParent();
		
		Element wrapper=new Element("div");
		StyleBlock style=new StyleBlock();
		style.setStringValue("display", "inline-block");
		style.setStringValue("overflow", "visible");
		// Height starts at 100 percent and may be replaced just below by the height declared on
		// the target's parent.
		style.setPercent("height", 100.0);
		style.setPercent("width", 100.0);
		Element parentDiv=parent.getParentElement();
		if(parentDiv!=null&&!"".equals(parentDiv.getName()))
		{
			parentDiv.getName();
		}
		CssDeclaration parentHeight;
		if((parentHeight=parentDiv.getPropertySet().get("height"))!=null)
		{
			parentHeight.getValue().getCount();
			parentHeight.getValue().getFirstTerm().getValueType();
			// The first term of the declared height is read as a length, and its number and unit
			// are copied unchanged, e.g. 12pt stays 12pt.
			CssLength cssLength=(CssLength)parentHeight.getValue().getFirstTerm();
			style.setLength("height", cssLength.getNumericValue(),cssLength.getUnit());
		}
		wrapper.getAttributes().add(new StyleAttribute(style.build()));
		// Taking index 0 after each removal keeps document order, so the children appear in the
		// wrapper in the same sequence as before.
		while(parent.getChildNodes().getCount()!=0)
		{
			HtmlOutputNode child=parent.getChildNodes().get(0);
			parent.getChildNodes().remove(child);
			wrapper.getChildNodes().add(child);
		}
		// Appended only after the loop has emptied the target, so the wrapper ends up as its only
		// child.
		parent.getChildNodes().add(wrapper);
	}
	@Override
	final boolean canFollow(AbstractTask task)
	{
		DivWrapper divWrapper;
		if((divWrapper= com.drarorel.tika.asp.words.internal.NodeUtils.asType(task,DivWrapper.class))!= null)
		{
			// Compared by reference: both tasks must resolve to the very same element object.
			if(findTargetParent()==divWrapper.findTargetParent())
			{
				return true;
			}
		}

        return false;
	}
	// Walks up the ancestors until one whose name matches is found.
	private Element findTargetParent()
	{
		Element result=null;
		Element current=parentNode.getParentElement();
		while(current!=null&&result==null)
		{
			if(!"".equals(current.getName())&&!"".equals(current.getName()))
			{
				current=current.getParentElement();
				continue;
			}
			result=current;
		}
		return result;
	}
}
