/*
 * Serialises a document's page layout as XML: a layout root, then one element per page with a
 * 1-based index, and inside each page one empty element with a rect attribute for each tagged part
 * that a depth-first walk finds. write has to run first, because it creates the XmlWriter that the
 * other methods share. Pages are reached from the main story's first child by following
 * getPrevious.
 */
package com.drarorel.tika.asp.words;

final class LayoutWriter {
	
	LayoutWriter(DocumentLayout doc)
	{
		document = doc;
	}
	
	final void write(com.drarorel.tika.asp.words.internal.InputSource streamRef) throws Exception
	{
		// A null stream writes nothing and leaves the writer unset.
		if (streamRef == (null))
		{
			return ;
		}

		writer = new com.drarorel.tika.asp.words.internal.XmlWriter( streamRef, false);
		writer.startInlineElement( "layout");
		
		int index = 1;
		MainTextStory story = document.getMainStory();
		ParagraphEntity page = (ParagraphEntity)story.getFirstChild();
		while (page != (null))
		{
			writePage( page, index++);
			page = (ParagraphEntity)page.getPrevious();
		}
		
		writer.endDocument();
		return ;
	}

	private void writeRect(DocumentPart node) throws Exception
	{
		// The rect is built from the node's length and packed size, adjusted for header and footer
		// stories, and then written as x,y,width,height.
		com.drarorel.tika.asp.words.internal.Rect rect = new com.drarorel.tika.asp.words.internal.Rect( node.getLength_Long(), node.getPackedSize());
		rect = adjustRect( node, rect);
		com.drarorel.tika.asp.words.internal.RectF bound = com.drarorel.tika.asp.words.internal.NodeUtils.toRectF( rect);
		
		String rectInfo = com.drarorel.tika.asp.words.internal.MessageFormatter.format( "{0},{1},{2},{3}", 
			bound.getX(), bound.getY(), 
			bound.getWidth(), bound.getHeight());
		writer.writeAttribute( "rect", rectInfo);
		return ;
	}

	private static com.drarorel.tika.asp.words.internal.Rect adjustRect(DocumentPart node, com.drarorel.tika.asp.words.internal.Rect rect) throws Exception
	{
		StoryEntity para = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast( node, StoryEntity.class);
		if (para == (null))
		{
			return (rect);
		}

		ParagraphEntity page = (ParagraphEntity)para.getContainer();
		com.drarorel.tika.asp.words.internal.Rect result;
		// A header is stretched down to the top of the page's first child. Example: header top
		// 36000 with body top 72000 gives height 36000.
		if (para.isHeader())
		{
			ContainerEntity body = (ContainerEntity)page.getFirstChild();

			int left = rect.getLeft();
			int top = rect.getTop();
			int width = rect.getWidth();
			int height = body.getTop() - rect.getTop();
			result = new com.drarorel.tika.asp.words.internal.Rect( left, top, width, height);
		}
		else
		{
			// Other stories start at the top of the content area and grow by the gap above them,
			// clamped at 0. Example: content top 72000, story top 750000 and height 20000 give top
			// 72000 and height 698000.
			int top = page.getContentArea().getTop();
			int height = Math.max( 0, para.getTop() - page.getContentArea().getTop());
			result = new com.drarorel.tika.asp.words.internal.Rect( rect.getLeft(), top, 
				rect.getWidth(), para.getHeight() + height);
		}

		return (result);
	}

	private void writePage(ParagraphEntity page, int index) throws Exception
	{
		ContainerEntity frame;
		String tag = getTagName( page);
		writer.writeStartElement( tag);
		
		String val = Integer.toString( index);
		writer.writeAttribute( "index", val);
		// Output order is fixed: the first story, then each child frame followed by its footnote
		// and endnote parts, then the second story.
		writeNode( page.getFirstStory());

		frame = (ContainerEntity)page.getFirstChild();
		while (frame != (null))
		{
			writeNode( frame);
			writeNode( frame.getFootnotePart());
			writeNode( frame.getEndnotePart());

			frame = (ContainerEntity)frame.getNextSibling();
		}

		writeNode( page.getSecondStory());

		writer.endElement();
		return ;
	}

	private void writeNode(DocumentPart node) throws Exception
	{
		if (node == (null))
		{
			return ;
		}

		// Each tagged node becomes an empty element that is closed before its children are
		// written, so part elements sit side by side under the page instead of nesting. Untagged
		// containers add no element but are still walked into.
		String tag = getTagName( node);
		if ( null != tag)
		{
			writer.writeStartElement( tag);
			writeRect( node);
			writer.endElement();
		}

		ContainerNode container = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast( node, ContainerNode.class);
		if (container != (null))
		{
			DocumentPart child = container.getFirstChild();
			while (child != (null))
			{
				writeNode( child);
				child = child.getNextSibling();
			}
		}

		return ;
	}

	private static String getTagName(DocumentPart node)
	{
		String tag = (null);

		int type = node.getPartType();

		// Only part types 1, 8, 64 (ShapeEntity only) and 1024 get a tag. Type 1024 is a header or a
		// footer depending on isHeader.
		switch (type) {
			case 1:
				tag = "page";
				break;

			case 64:
				if (node instanceof ShapeEntity) {
					tag = "shape";
				}
				break;

			case 1024:
				{
					StoryEntity para = (StoryEntity)node;
					if (para.isHeader()) {
						tag = "header";
					} else {
						tag = "footer";
					}
				}
				break;

			case 8:
				tag = "row";
				break;

			default:
				
				break;
		}

		return (tag);
	}

	private DocumentLayout document;
	private com.drarorel.tika.asp.words.internal.XmlWriter writer;
}
