/*
 * Holds an element's text in one of three forms: a plain string from setText, a ContentBlock of
 * paragraph styles, or a TagTable of cells in runProps. setContent sets contentType to 1, while
 * setText and a non-null setExtra set it to 0. getText prefers the block and joins its TextElement
 * texts; without a block it falls back to buildText, which joins the cell texts and caches the
 * result. Font-size queries look only at the block's first paragraph.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class Document2 extends AbstractExtensible implements Cloneable
{
	final Document2 copy()
	{
		// The clone shares every field with this object; the steps below replace each mutable
		// part, so edits to the copy do not reach the original, while the immutable strings stay
		// shared.
		Document2 result = (Document2)memberwiseClone();
		
		if (runProps != null)
			result.runProps = runProps.copy();
		if (content != null)
			result.content = content.copy();
		if (extra != null)
			result.extra = extra.copy();
		result.setExtensions(copyExtensions());
		return result;
	}
	
	final String getText()
	{
		if (content == null)
			return buildText();
	    else
	    {
	    	StringBuilder sb = new StringBuilder();
	    	
	    	for (ParagraphStyle nd : content.getChildren())
	    	{
	    		for (StyleEntry kid : nd.getStyles())
	  			{
	    			// Entries that are not TextElement come back null and add nothing, so styles
	    			// without text are skipped.
	    			TextElement re = CollectionUtil.castTo(kid, TextElement.class);
	    			if (re != null)
	    				CollectionUtil.append(sb, re.getText());
	  			}
	    	}
	    	
	    	return sb.toString();
		}//else
	}
	
	final float getFontSize()
	{
		// NaN means no size: it is returned when there is no first paragraph or its properties
		// report no font size.
		float r = Float.NaN;
		if (this.getFirstNode() != null)
		{
			if (this.getFirstNode().getProperties().hasFontSize())
			{
				int v = this.getFirstNode().getProperties().getFontKey().getHighlightColor().getValue();
				r = (float)v;
			}
		}
		return r;
	}
	
	final int getContentType()
	{
		return contentType;
	}
	
	final TagTable getRunProps()
	{
		return runProps;
	}
	
	final void setRunProps(TagTable value)
	{
		runProps = value;
	}
	
	final String buildText()
	{
		// A non-empty cached value is returned as is, and setRunProps does not clear it.
		if (!StringUtil.isNullOrEmpty(textCache))
			return textCache;
		if (runProps == null)
			return textCache;
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < runProps.getCells().count(); i++)
		{
			CellValue ce = runProps.getCells().getCell(i);
			if (ce != null)
			{
				CollectionUtil.append(sb, ce.getText());
				// Every non-null cell is followed by a space, so cells "a" and "b" give "a b "
				// before normalization.
				CollectionUtil.append(sb, " ");
			}
		}
		textCache = MessageFormatter.normalize(sb.toString());
		return textCache;
	}
	
	final void setText(String value)
	{
		contentType = 0;
		rawText = value;
		textCache = value;
		// Dropping runProps stops buildText from rebuilding from old cells when value is empty and
		// so fails the cache check.
		runProps = null;
	}
	
	final String getRawText()
	{
		return rawText;
	}
	
	final ContentBlock getContent()
	{
		return content;
	}
	
	final void setContent(ContentBlock value)
	{
		contentType = 1;
		content = value;
	}
	
	final DirectedText getExtra()
	{
		return extra;
	}
	
	final void setExtra(DirectedText value)
	{
		extra = value;
		if (extra != null)
			contentType = 0;
	}
		
	final boolean hasFontSize()
	{
		if (this.getFirstNode() != null)
			if (this.getFirstNode().getProperties().hasFontSize())
				return true;
			
		return false;
	}
	
	private ParagraphStyle getFirstNode()
	{
		if (content != null)
		{
			if (content.getChildren().get(0) != null)
			{
				return content.getChildren().get(0);
			}
		}
		return null;
	}

	
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException cnse)
		{
			throw new IllegalStateException(cnse);
		}
	}
	
	private int contentType = 0;
	private TagTable runProps;
	private String textCache;
	private String rawText;
	private ContentBlock content;
	private DirectedText extra;
}
